/* Stand-in for the camera SDK's DelayedLensSwitchTask (vendor SDK, not served): the step that
 * VideoSurfaceRenderer posts 100 ms after a lens switch. */
package com.evlevio.smarthome.viewer.business.impl;

/** Hands the finished lens switch to the renderer's GL thread, where ZoomSwitchRunnable applies it. */
final class DelayedLensSwitchTask implements Runnable {
    final VideoSurfaceRenderer renderer;
    final int lensIndex;
    final boolean autoMove;

    DelayedLensSwitchTask(VideoSurfaceRenderer renderer, int lensIndex, boolean autoMove) {
        this.renderer = renderer;
        this.lensIndex = lensIndex;
        this.autoMove = autoMove;
    }

    @Override
    public void run() {
        renderer.glSurfaceView.queueEvent(new ZoomSwitchRunnable(this));
    }
}
