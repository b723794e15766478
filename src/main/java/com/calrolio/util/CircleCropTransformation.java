/*
 * Glide bitmap transformation that cuts the centred square out of the source and paints it as an
 * anti-aliased circle onto a square ARGB_8888 bitmap. That bitmap is taken from Glide's pool when
 * one fits and created otherwise.
 */
package com.calrolio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * 圆形裁剪的BitmapTransformation
 */
public class CircleCropTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation{

    public CircleCropTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested outWidth and outHeight are ignored; the result's side comes only from the
        // source's shorter edge.
        return cropCircle(pool, toTransform);
    }

    private static Bitmap cropCircle(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source){
        if(source == null) return null;
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square, e.g. a 300x200 source gives size 200, x 50, y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap input = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap output = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if(output == null){
            output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The radius is half the side, so the circle touches all four edges.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return output;
    }

    @Override
    public String getId() {
        // Returning the class name gives every instance the same id, so Glide treats them as one
        // transformation in its cache keys.
        return getClass().getName();
    }
}
