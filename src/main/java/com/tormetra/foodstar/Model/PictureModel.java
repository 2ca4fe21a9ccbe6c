package com.tormetra.foodstar.Model;

import android.graphics.Bitmap;

/**
 * A decoded picture and the rotation still to be applied to it. The rotation is 0 when it is
 * already baked into the bitmap.
 */
public class PictureModel {

    private Bitmap bitmap;
    private int rotationInDegrees;

    public PictureModel() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getRotationInDegrees() {
        return rotationInDegrees;
    }

    public void setRotationInDegrees(int rotationInDegrees) {
        this.rotationInDegrees = rotationInDegrees;
    }
}
