/* Stand-in for the camera SDK's VRHelper (vendor SDK, not served): runs VR changes on the GL
 * thread and holds the VR view's touch handler. */
package com.evlevio.smarthome.viewer.business.impl;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Queues work for the VR renderer's next frame and owns its touch handler. */
final class VRHelper {
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final TouchHandler touchHandler = new TouchHandler();

    VRHelper() {
    }

    void post(Runnable runnable) {
        pending.add(runnable);
    }

    /** Runs what was posted; called by the renderer on the GL thread. */
    void runPending() {
        Runnable runnable;
        while ((runnable = pending.poll()) != null) {
            runnable.run();
        }
    }

    TouchHandler getTouchHandler() {
        return touchHandler;
    }
}
