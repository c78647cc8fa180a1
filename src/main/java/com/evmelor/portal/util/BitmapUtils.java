/*
 * Scales a picture to a fixed size, and cuts the largest centred circle out of a picture as a
 * square bitmap with transparent corners. The two helpers are independent of each other.
 */
package com.evmelor.portal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Head photo helpers.
 */
public class BitmapUtils {

    /** The picture scaled to width x height. */
    public static Bitmap zoom(Bitmap source, int width, int height) {
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /** The largest centred circle of the picture, transparent around it. */
    public static Bitmap circleBitmap(Bitmap source) {
        // The circle's diameter is the shorter side, so a 300 x 200 picture gives a 200 x 200
        // output.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        // This shifts the picture so its centre lands on the output's centre. For 300 x 200, the
        // shader moves 50 left and 0 up, so columns 50 to 249 fill the circle.
        m.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        // Only pixels inside the circle are painted, and a new ARGB_8888 bitmap starts
        // transparent, so the corners stay clear.
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
