/*
 * Plain holder for one drawn element: a bitmap with its x, y position, scale, rotation and alpha,
 * plus three flags that all start false.
 */
package com.quanotra.model;

import android.graphics.Bitmap;

public class WallpaperElements {

    Bitmap b;
    int x;
    int y;
    float scale;
    int rotate;
    int alpha;
    boolean alphaTag;
    boolean rotateTag;
    boolean scaleTag;

    public WallpaperElements(Bitmap b, int x, int y, float scale, int rotate, int alpha)
    {
        this.b= b;
        this.x= x;
        this.y= y;
        this.scale= scale;
        this.rotate= rotate;
        this.alpha= alpha;
        alphaTag= false;
        scaleTag= false;
    }
}
