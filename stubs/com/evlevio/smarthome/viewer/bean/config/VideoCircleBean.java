/* Stand-in for the camera SDK's VideoCircleBean (vendor SDK, not served): the lens circle of a
 * fisheye stream. */
package com.evlevio.smarthome.viewer.bean.config;

/** Centre points, angle and radius of a fisheye picture's circle. */
public class VideoCircleBean {
    private int c1x;
    private int c1y;
    private int c2x;
    private int c2y;
    private double angle;
    private int radius;

    public int getC2y() {
        return c2y;
    }

    public double getAngle() {
        return angle;
    }

    public void setC1X(int c1x) {
        this.c1x = c1x;
    }

    public void setC1y(int c1y) {
        this.c1y = c1y;
    }

    public void setC2x(int c2x) {
        this.c2x = c2x;
    }

    public void setC2y(int c2y) {
        this.c2y = c2y;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
