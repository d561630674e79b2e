/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

/** A running SDK request; once cancelled it delivers nothing more. */
public interface ITask {
    void cancelRequest();
}
