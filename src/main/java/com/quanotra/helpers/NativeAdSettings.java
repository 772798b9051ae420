/*
 * Holds five int colour fields and two boolean flags that the screen showing a native ad fills in
 * and reads back. Nothing is checked, combined or derived here. Each getter returns what its
 * setter last stored. Until a setter is called, the colours read 0 and the flags read false, so a
 * caller that skips a setter gets those defaults.
 */
package com.quanotra.helpers;

/**
 * Colours and shape of a native ad's views, filled in by the screen that shows the ad.
 */
public class NativeAdSettings {

    private int bgdColor;
    private int titleColor;
    private int ctaTextColor;
    private int ctaBgdColor;
    private int ctaStrokeColor;
    private boolean stroke;
    private boolean radius;

    public int getBgdColor() {
        return bgdColor;
    }

    public void setBgdColor(int bgdColor) {
        this.bgdColor = bgdColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getCtaTextColor() {
        return ctaTextColor;
    }

    public void setCtaTextColor(int ctaTextColor) {
        this.ctaTextColor = ctaTextColor;
    }

    public int getCtaBgdColor() {
        return ctaBgdColor;
    }

    public void setCtaBgdColor(int ctaBgdColor) {
        this.ctaBgdColor = ctaBgdColor;
    }

    public int getCtaStrokeColor() {
        return ctaStrokeColor;
    }

    public void setCtaStrokeColor(int ctaStrokeColor) {
        this.ctaStrokeColor = ctaStrokeColor;
    }

    public boolean isStroke() {
        return stroke;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    public boolean isRadius() {
        return radius;
    }

    public void setRadius(boolean radius) {
        this.radius = radius;
    }
}
