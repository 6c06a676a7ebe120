// Stand-in for the Netless whiteboard's MemberState: the tool a member draws with (appliance), its colour (red, green,
// blue, 0-255) and width.
package com.herewhite.sdk.domain;

public class MemberState {
    private String currentApplianceName = Appliance.PENCIL;
    private int[] strokeColor = {0, 0, 0};
    private double strokeWidth = 2;

    public String getCurrentApplianceName() {
        return currentApplianceName;
    }

    public void setCurrentApplianceName(String currentApplianceName) {
        this.currentApplianceName = currentApplianceName;
    }

    public int[] getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int[] strokeColor) {
        this.strokeColor = strokeColor;
    }

    public double getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(double strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
