/* Stand-in for the camera SDK's HumanRegion (vendor SDK, not served): the box of a detected
 * person in a frame, in percent of the picture, filled in by the media library. */
package com.evlevio.smarthome.viewer.bean;

/** A person's box: x, y, width and height. */
public class HumanRegion {
    private int humanRegionX;
    private int humanRegionY;
    private int humanRegionW;
    private int humanRegionH;

    public int getHumanRegionX() {
        return humanRegionX;
    }

    public void setHumanRegionX(int humanRegionX) {
        this.humanRegionX = humanRegionX;
    }

    public int getHumanRegionY() {
        return humanRegionY;
    }

    public void setHumanRegionY(int humanRegionY) {
        this.humanRegionY = humanRegionY;
    }

    public int getHumanRegionW() {
        return humanRegionW;
    }

    public void setHumanRegionW(int humanRegionW) {
        this.humanRegionW = humanRegionW;
    }

    public int getHumanRegionH() {
        return humanRegionH;
    }

    public void setHumanRegionH(int humanRegionH) {
        this.humanRegionH = humanRegionH;
    }

    @Override
    public String toString() {
        return "HumanRegion{" + humanRegionX + "," + humanRegionY + "," + humanRegionW + "," + humanRegionH + "}";
    }
}
