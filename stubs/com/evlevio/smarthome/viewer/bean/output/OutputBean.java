/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.output;

/** An output of an alarm policy event: the IoT type it drives (1009 = buzzer) and its JSON parameters. */
public class OutputBean {
    private int ioTType;
    private String param;

    public int getIoTType() {
        return ioTType;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
