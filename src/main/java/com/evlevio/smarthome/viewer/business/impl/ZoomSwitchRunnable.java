/*
 * Runs after a confirmed lens switch: converts the digital scale for the new lens and returns
 * rendering from the frozen snapshot to live frames.
 */
package com.evlevio.smarthome.viewer.business.impl;

import java.nio.Buffer;

class ZoomSwitchRunnable implements Runnable {
    final DelayedLensSwitchTask task;

    ZoomSwitchRunnable(DelayedLensSwitchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        VideoSurfaceRenderer renderer = this.task.renderer;
        // Lens id 1 removes zoomRate - 1, e.g. 4 becomes 2 with zoomRate 3; other ids add it back,
        // 2 becomes 4. autoMove resets the scale to 1.
        if (this.task.lensIndex == 1) {
            renderer.lensSwitched = true;
            if (this.task.autoMove) {
                renderer.shaderScale = 1.0D;
            } else {
                renderer.shaderScale = renderer.shaderScale + 1.0D - renderer.zoomRate;
            }
        } else {
            renderer.lensSwitched = false;
            if (this.task.autoMove) {
                renderer.shaderScale = 1.0D;
            } else {
                renderer.shaderScale = renderer.shaderScale - 1.0D + renderer.zoomRate;
            }
        }

        if (renderer.shaderScale < 1.0D) {
            renderer.shaderScale = 1.0D;
        }

        // clear() only resets the buffers' positions; the next switch refills them.
        renderer.useCopiedFrames = false;
        ((Buffer) renderer.yBufferCopy).clear();
        ((Buffer) renderer.uBufferCopy).clear();
        ((Buffer) renderer.vBufferCopy).clear();
        ((Buffer) renderer.uvBufferCopy).clear();
    }
}
