/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

import com.evlevio.smarthome.viewer.constant.AIIoTTypeEnum;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/** A function built into the camera (motion detection, recording) with its properties as JSON. */
public class InnerIoTBean {
    private AIIoTTypeEnum ioTType;
    private long ioTId;
    private boolean openFlag;
    private String prop;

    public AIIoTTypeEnum getIoTType() {
        return ioTType;
    }

    public long getIoTId() {
        return ioTId;
    }

    public boolean getOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(boolean openFlag) {
        this.openFlag = openFlag;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    /**
     * The top-level properties as text; flags read as "1"/"0", nested objects as JSON. Empty when
     * the prop is not a JSON object.
     */
    public Map<String, String> getPropMap() {
        Map<String, String> map = new HashMap<>();
        try {
            JsonObject object = JsonParser.parseString(prop).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                    map.put(entry.getKey(), value.getAsBoolean() ? "1" : "0");
                } else if (value.isJsonPrimitive()) {
                    map.put(entry.getKey(), value.getAsString());
                } else {
                    map.put(entry.getKey(), value.toString());
                }
            }
        } catch (RuntimeException e) {
            // not an object: no properties
        }
        return map;
    }
}
