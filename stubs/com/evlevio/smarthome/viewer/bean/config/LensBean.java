/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** One lens of a camera; lensType is a CamLensTypeEnum number. */
public class LensBean {
    private int lensId;
    private int lensType;
    private double focalLength;
    private double minfocalLength;
    private double maxfocalLength;

    public int getLensType() {
        return lensType;
    }

    public int getLensId() {
        return lensId;
    }

    public double getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(double focalLength) {
        this.focalLength = focalLength;
    }

    /** Optical zoom range; equal (or 0) for a fixed lens. */
    public double getMinfocalLength() {
        return minfocalLength;
    }

    public double getMaxfocalLength() {
        return maxfocalLength;
    }
}
