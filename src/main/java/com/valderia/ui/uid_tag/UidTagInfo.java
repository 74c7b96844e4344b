/*
 * The look of the uid tag, from the open entry of the online parameter sdk_params.uid_tag: text
 * colour ("#RRGGBB"), text size in dp (0 = default), the margins from each edge (dp, or "n%" of
 * the screen; empty = not set) and the anchor point of the tag ("0.5" or "50%" of its own size).
 */
package com.valderia.ui.uid_tag;

public class UidTagInfo {
    private String color;
    private int textSize;
    private String marginLeft;
    private String marginRight;
    private String marginTop;
    private String marginBottom;
    private String pivotX;
    private String pivotY;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(String marginLeft) {
        this.marginLeft = marginLeft;
    }

    public String getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(String marginRight) {
        this.marginRight = marginRight;
    }

    public String getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(String marginTop) {
        this.marginTop = marginTop;
    }

    public String getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(String marginBottom) {
        this.marginBottom = marginBottom;
    }

    public String getPivotX() {
        return pivotX;
    }

    public void setPivotX(String pivotX) {
        this.pivotX = pivotX;
    }

    public String getPivotY() {
        return pivotY;
    }

    public void setPivotY(String pivotY) {
        this.pivotY = pivotY;
    }
}
