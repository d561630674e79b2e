/* Stand-in for the camera SDK's TouchHandler (vendor SDK, not served): the VR view's touch
 * handling. */
package com.evlevio.smarthome.viewer.business.impl;

import android.view.MotionEvent;

/** Turns the VR view's touches into a view angle (dragging) and clicks (a short tap). */
final class TouchHandler {
    private static final float TAP_SLOP = 10;

    private TouchListener touchListener;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    float yaw;
    float pitch;

    interface TouchListener {
        void onClick(MotionEvent event);
    }

    void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /** mode 0 is the plain drag-to-look mode. Returns whether the event was used. */
    boolean onTouchEvent(MotionEvent event, int mode) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                yaw += (event.getX() - lastX) / 5f;
                pitch = Math.max(-90, Math.min(90, pitch + (event.getY() - lastY) / 5f));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < TAP_SLOP && Math.abs(event.getY() - downY) < TAP_SLOP
                        && touchListener != null) {
                    touchListener.onClick(event);
                }
                return true;
            default:
                return false;
        }
    }
}
