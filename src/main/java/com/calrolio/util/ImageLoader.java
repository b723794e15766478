package com.calrolio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import e.z;

import java.io.File;
import java.io.InputStream;

public class ImageLoader {

    /**
     * The disk part may still be running on another thread when this returns. The memory part is
     * skipped when called off the main thread.
     */
    public static void clearGlideCache(final Context context) {
        clearDiskCache(context);
        clearMemory(context);
    }
    private static void clearDiskCache(final Context context) {
        try {
            if(context != null) {
                // Keeps this call off the main thread. From the main thread it runs on a new
                // thread; from any other thread it runs inline.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            com.bumptech.glide.l.b(context).l();
                        }
                    }).start();
                } else {
                    com.bumptech.glide.l.b(context).l();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void clearMemory(Context context){
        try {
            // Runs only on the main thread. From any other thread it does nothing and reports
            // nothing.
            if (context != null && Looper.myLooper() == Looper.getMainLooper()) {
                com.bumptech.glide.l.b(context).k();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void loadFile(Context context,File image,com.bumptech.glide.f.b.c_2 target){
        // Every loader does nothing for a null context, except loadRoundedImage.
        if(context != null){
            com.bumptech.glide.l.c(context).a(image).i().h().b(target);
        }
    }

    public static void loadResourceImage(Context context, int resourceImgId, int defHolderRes,int errorRes, ImageView imageView){
        if(context != null){
            com.bumptech.glide.l.c(context).a(Integer.valueOf(resourceImgId))
                    .i()
                    .c(defHolderRes)
                    .h()
                    .e(errorRes)
                    .a(imageView);
        }
    }

    public static void loadImage(Context context, String imgUrl, ImageView imageView){
        // A null or empty URL loads nothing and leaves the view's current image.
        if(context != null && !TextUtils.isEmpty(imgUrl)){
            com.bumptech.glide.l.c(context).a(imgUrl)
                    .i()
                    .a(com.bumptech.glide.load.b.c_2.ALL)
                    .h()
                    .a(imageView);
        }
    }

    public static void loadImageWithPlaceholder(Context context, String imgUrl, ImageView imageView, int defHolderRes,int errorRes){
        // Unlike loadImage, a null or empty URL is still passed on.
        if(context != null){
            com.bumptech.glide.l.c(context).a(imgUrl)
                    .i()
                    .c(defHolderRes)
                    .e(errorRes)
                    .a(com.bumptech.glide.load.b.c_2.ALL)
                    .h()
                    .a(imageView);
        }
    }


    public static void loadDrawableWithPlaceholder(Context context, String imgUrl, ImageView imageView, int defHolderRes, int errorRes){
        if(context != null){
            com.bumptech.glide.l.c(context).a(imgUrl)
                    .c(defHolderRes)
                    .e(errorRes)
                    .a(com.bumptech.glide.load.b.c_2.ALL)
                    .e()
                    .a(imageView);
        }
    }

    public static void loadImageWithErrorRes(Context context, String imgUrl, ImageView imageView,int errorRes){
        if(context != null){
            com.bumptech.glide.l.c(context).a(imgUrl)
                    .i()
                    .e(errorRes)
                    .a(com.bumptech.glide.load.b.c_2.ALL)
                    .h()
                    .a(imageView);
        }
    }

    /**
     * The cookie goes out as the "Cookie" request header, built anew on each call.
     */
    public static void loadImageWithCookie(Context context, String imgUrl, ImageView imageView, int defHolderRes,int errorRes,String cookie){
        if(context != null){
            com.bumptech.glide.load.c.d_2 glideUrl = new com.bumptech.glide.load.c.d_2(imgUrl,
                    new com.bumptech.glide.load.c.j.a_2().a("Cookie", cookie).a());
            com.bumptech.glide.l.c(context).a(glideUrl)
                    .i()
                    .c(defHolderRes)
                    .e(errorRes)
                    .a(com.bumptech.glide.load.b.c_2.NONE)
                    .a(true)
                    .h()
                    .a(imageView);
        }
    }

    public static void loadImageNoCache(Context context, String imgUrl, ImageView imageView, int defHolderRes, int errorRes){
        if(context != null){
            com.bumptech.glide.l.c(context).a(imgUrl)
                    .i()
                    .c(defHolderRes)
                    .e(errorRes)
                    .a(com.bumptech.glide.load.b.c_2.NONE)
                    .a(true)
                    .h()
                    .a(imageView);
        }
    }

    public static void loadImageNoCacheWithError(Context context, String imgUrl, ImageView imageView, int errorRes){
        if(context != null){
            com.bumptech.glide.l.c(context).a(imgUrl)
                    .i()
                    .e(errorRes)
                    .a(com.bumptech.glide.load.b.c_2.NONE)
                    .a(true)
                    .h()
                    .a(imageView);
        }
    }

    /**
     * Context is not checked for null here, unlike the other loaders, so callers must pass one.
     */
    public static void loadRoundedImage(Context context, String url, ImageView imageView,int defHolderRes,int errorRes){
        com.bumptech.glide.l.c(context).a(url)
                .i()
                .f()
                .a(new com.bumptech.glide.load.resource.bitmap.e_2[]{new CircleCropTransformation(context)})
                .c(defHolderRes)
                .e(errorRes)
                .h()
                .a(com.bumptech.glide.load.b.c_2.NONE)
                .a(imageView);
    }

    /**
     * The given client is handed over on every call, before the request is built.
     */
    public static void loadImageWithOkHttp(Context context, String imgUrl, ImageView imageView,z okHttpClient){
        if(context != null){
            com.bumptech.glide.l.b(context)
                    .a(com.bumptech.glide.load.c.d_2.class, InputStream.class,
                            new com.bumptech.glide.integration.okhttp3.b_2.a_2(okHttpClient));
            com.bumptech.glide.l.c(context).a(imgUrl)
                    .a(com.bumptech.glide.load.b.c_2.NONE)
                    .a(true)
                    .e()
                    .a(imageView);
        }
    }

    public static void loadBitmap(Context context, String imgUrl, int defHolderRes,int errorRes,com.bumptech.glide.f.b.c_2 target) {
        if(context != null){
            com.bumptech.glide.l.c(context)
                    .a(imgUrl)
                    .i()
                    .a(com.bumptech.glide.load.b.c_2.ALL)
                    .h()
                    .c(defHolderRes)
                    .e(errorRes)
                    .b(target);
        }
    }
    
   public static void loadBitmapTarget(Context context, String imgUrl, com.bumptech.glide.f.b.m<Bitmap> target) {
        if(context != null){
            com.bumptech.glide.l.c(context)
                    .a(imgUrl)
                    .i()
                    .a(com.bumptech.glide.load.b.c_2.ALL)
                    .h()
                    .b(target);
        }
    }
    
    public static void loadGifTarget(Context context, String imgUrl,
            com.bumptech.glide.f.b.j<com.bumptech.glide.load.resource.b.b_2> target) {
        if(context != null){
            com.bumptech.glide.l.c(context)
                    .a(imgUrl)
                    .a(com.bumptech.glide.load.b.c_2.ALL)
                    .e()
                    .b(target);
        }
    }

    public static void loadGifTargetWithPlaceholder(Context context, String imgUrl,
            com.bumptech.glide.f.b.j<com.bumptech.glide.load.resource.b.b_2> target, int defHolderRes,int errorRes){
        if(context != null){
            com.bumptech.glide.l.c(context)
                    .a(imgUrl)
                    .c(defHolderRes)
                    .e(errorRes)
                    .a(com.bumptech.glide.load.b.c_2.ALL)
                    .e()
                    .b(target);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void loadImageToTarget(Context context, String url, com.bumptech.glide.f.b.c_2 target) {
        if(context != null){
            com.bumptech.glide.l.c(context)
                    .a(url)
                    .i()
                    .i()
                    .a(com.bumptech.glide.load.b.c_2.NONE)
                    .h()
                    .b(target);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void loadImageWithHeader(Context context, String url, String header, com.bumptech.glide.f.b.c_2 target){
        if(context != null){
            com.bumptech.glide.l.c(context)
                    .a(url)
                    .i()
                    .a(new com.bumptech.glide.g.d_2(header))
                    .i()
                    .a(com.bumptech.glide.load.b.c_2.NONE)
                    .h()
                    .b(target);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void loadImageWithHeaderAndPlaceholder(Context context, String url, String header, com.bumptech.glide.f.b.c_2 target,int defHolderRes,int errorRes){
        if(context != null){
            com.bumptech.glide.l.c(context)
                    .a(url)
                    .i()
                    .c(defHolderRes)
                    .e(errorRes)
                    .a(new com.bumptech.glide.g.d_2(header))
                    .i()
                    .a(com.bumptech.glide.load.b.c_2.NONE)
                    .h()
                    .b(target);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void loadImageToTargetWithPlaceholder(Context context, String url, com.bumptech.glide.f.b.c_2 target,int defHolderRes,int errorRes) {
        if(context != null){
            com.bumptech.glide.l.c(context)
                    .a(url)
                    .i()
                    .c(defHolderRes)
                    .e(errorRes)
                    .i()
                    .a(com.bumptech.glide.load.b.c_2.NONE)
                    .h()
                    .b(target);
        }
    }

    public static void loadImageWithPlaceholderFade(Context context, String imgUrl, ImageView imageView){
        if(context != null){
            com.bumptech.glide.l.c(context).a(imgUrl)
                    .i()
                    .i()
                    .a(com.bumptech.glide.load.b.c_2.NONE)
                    .h()
                    .a(imageView);
        }
    }

    /**
     * RGB_565 takes 2 bytes per pixel and has no alpha, so a 1000x1000 image needs about 2 MB
     * instead of 4 MB. Returns null if the resource cannot be decoded.
     */
    public static Bitmap decodeResourceBitmap(Context context, int resId) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opts);
    }
}
