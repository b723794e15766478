/*
 * Static wrappers around Glide request chains that load images into an ImageView or a caller's
 * target, plus cache clearing and a raw resource decoder. Most loaders do nothing when the context
 * is null; loadRoundedImage and decodeResourceBitmap have no such check. The loaders differ only
 * in the options they add: placeholder and error drawables, bitmap-only decoding via asBitmap, and
 * disk caching of everything (ALL) or nothing (NONE). Some also skip the memory cache, and some
 * add a StringSignature that separates cache entries.
 */
package com.calrolio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    /**
     * Disk clearing is started first, then memory. From the main thread the disk part runs on a
     * new thread, so this returns before the disk cache is empty.
     */
    public static void clearGlideCache(final Context context) {
        clearDiskCache(context);
        clearMemory(context);
    }
    private static void clearDiskCache(final Context context) {
        try {
            if(context != null) {
                // Glide's clearDiskCache must not run on the main thread, so a main-thread call
                // hands it to a new thread and a background call runs it directly.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            com.bumptech.glide.Glide.get(context).clearDiskCache();
                        }
                    }).start();
                } else {
                    com.bumptech.glide.Glide.get(context).clearDiskCache();
                }
            }
        } catch (Exception e){
            // Failures are printed and swallowed, so callers get no signal.
            e.printStackTrace();
        }
    }

    public static void clearMemory(Context context){
        try {
            // Glide's clearMemory must run on the main thread; from any other thread this does
            // nothing.
            if (context != null && Looper.myLooper() == Looper.getMainLooper()) {
                com.bumptech.glide.Glide.get(context).clearMemory();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void loadFile(Context context,File image,com.bumptech.glide.request.target.BitmapImageViewTarget target){
        if(context != null){
            // Loads a local file as a bitmap into the caller's target using Glide's default
            // caching.
            com.bumptech.glide.Glide.with(context).load(image).asBitmap().crossFade().into(target);
        }
    }

    public static void loadResourceImage(Context context, int resourceImgId, int defHolderRes,int errorRes, ImageView imageView){
        if(context != null){
            // Boxing to Integer picks Glide's resource-id load overload.
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(resourceImgId))
                    .asBitmap()
                    .placeholder(defHolderRes)
                    .crossFade()
                    .error(errorRes)
                    .into(imageView);
        }
    }

    public static void loadImage(Context context, String imgUrl, ImageView imageView){
        // An empty or null URL starts no request, so the view keeps whatever it showed before.
        if(context != null && !TextUtils.isEmpty(imgUrl)){
            com.bumptech.glide.Glide.with(context).load(imgUrl)
                    .asBitmap()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imageView);
        }
    }

    public static void loadImageWithPlaceholder(Context context, String imgUrl, ImageView imageView, int defHolderRes,int errorRes){
        // Unlike loadImage, the URL is not checked, so an empty one is still passed to Glide.
        if(context != null){
            com.bumptech.glide.Glide.with(context).load(imgUrl)
                    .asBitmap()
                    .placeholder(defHolderRes)
                    .error(errorRes)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imageView);
        }
    }


    public static void loadDrawableWithPlaceholder(Context context, String imgUrl, ImageView imageView, int defHolderRes, int errorRes){
        if(context != null){
            // Without asBitmap the result is Glide's default drawable, so an animated GIF can play
            // instead of showing one frame.
            com.bumptech.glide.Glide.with(context).load(imgUrl)
                    .placeholder(defHolderRes)
                    .error(errorRes)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imageView);
        }
    }

    public static void loadImageWithErrorRes(Context context, String imgUrl, ImageView imageView,int errorRes){
        if(context != null){
            // Only an error drawable is set, with full disk caching.
            com.bumptech.glide.Glide.with(context).load(imgUrl)
                    .asBitmap()
                    .error(errorRes)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imageView);
        }
    }

    public static void loadImageWithCookie(Context context, String imgUrl, ImageView imageView, int defHolderRes,int errorRes,String cookie){
        if(context != null){
            // The cookie travels as a request header inside the GlideUrl. Both caches are skipped,
            // so every call fetches again with the cookie given.
            com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(imgUrl,
                    new com.bumptech.glide.load.model.LazyHeaders.Builder().addHeader("Cookie", cookie).build());
            com.bumptech.glide.Glide.with(context).load(glideUrl)
                    .asBitmap()
                    .placeholder(defHolderRes)
                    .error(errorRes)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade()
                    .into(imageView);
        }
    }

    public static void loadImageNoCache(Context context, String imgUrl, ImageView imageView, int defHolderRes, int errorRes){
        if(context != null){
            // Both caches are skipped, so each call downloads the image again.
            com.bumptech.glide.Glide.with(context).load(imgUrl)
                    .asBitmap()
                    .placeholder(defHolderRes)
                    .error(errorRes)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade()
                    .into(imageView);
        }
    }

    public static void loadImageNoCacheWithError(Context context, String imgUrl, ImageView imageView, int errorRes){
        if(context != null){
            // Same as loadImageNoCache but without a placeholder; only the error drawable is set.
            com.bumptech.glide.Glide.with(context).load(imgUrl)
                    .asBitmap()
                    .error(errorRes)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade()
                    .into(imageView);
        }
    }

    public static void loadRoundedImage(Context context, String url, ImageView imageView,int defHolderRes,int errorRes){
        // There is no null-context check here. The circle comes from CircleCropTransformation, and
        // the result is not written to the disk cache.
        com.bumptech.glide.Glide.with(context).load(url)
                .asBitmap()
                .centerCrop()
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(context)})
                .placeholder(defHolderRes)
                .error(errorRes)
                .crossFade()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .into(imageView);
    }

    public static void loadImageWithOkHttp(Context context, String imgUrl, ImageView imageView,OkHttpClient okHttpClient){
        if(context != null){
            // Registering on the shared Glide instance changes how GlideUrl streams load for later
            // requests from any caller, not only this one. The registration is redone on every
            // call.
            com.bumptech.glide.Glide.get(context)
                    .register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class,
                            new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(okHttpClient));
            com.bumptech.glide.Glide.with(context).load(imgUrl)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .crossFade()
                    .into(imageView);
        }
    }

    public static void loadBitmap(Context context, String imgUrl, int defHolderRes,int errorRes,com.bumptech.glide.request.target.BitmapImageViewTarget target) {
        if(context != null){
            // Loads into the caller's BitmapImageViewTarget, keeping both source and transformed
            // data on disk.
            com.bumptech.glide.Glide.with(context)
                    .load(imgUrl)
                    .asBitmap()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .placeholder(defHolderRes)
                    .error(errorRes)
                    .into(target);
        }
    }
    
   public static void loadBitmapTarget(Context context, String imgUrl, com.bumptech.glide.request.target.Target<Bitmap> target) {
        if(context != null){
            // Generic Target variant: the caller receives the decoded Bitmap, e.g. to use it
            // without an ImageView.
            com.bumptech.glide.Glide.with(context)
                    .load(imgUrl)
                    .asBitmap()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(target);
        }
    }
    
    public static void loadGifTarget(Context context, String imgUrl,
            com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> target) {
        if(context != null){
            // There is no asBitmap, so the target gets a GlideDrawable, which for a GIF URL can be
            // animated.
            com.bumptech.glide.Glide.with(context)
                    .load(imgUrl)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(target);
        }
    }

    public static void loadGifTargetWithPlaceholder(Context context, String imgUrl,
            com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, int defHolderRes,int errorRes){
        if(context != null){
            // Same as loadGifTarget with placeholder and error drawables added.
            com.bumptech.glide.Glide.with(context)
                    .load(imgUrl)
                    .placeholder(defHolderRes)
                    .error(errorRes)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(target);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void loadImageToTarget(Context context, String url, com.bumptech.glide.request.target.BitmapImageViewTarget target) {
        if(context != null){
            // The disk cache is off but the memory cache is not, so repeating the same URL can be
            // served from memory.
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .crossFade()
                    .into(target);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void loadImageWithHeader(Context context, String url, String header, com.bumptech.glide.request.target.BitmapImageViewTarget target){
        if(context != null){
            // header is not sent with the request; it only becomes a StringSignature, so a
            // different value keys a separate memory-cache entry for the same URL.
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .signature(new com.bumptech.glide.signature.StringSignature(header))
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .crossFade()
                    .into(target);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void loadImageWithHeaderAndPlaceholder(Context context, String url, String header, com.bumptech.glide.request.target.BitmapImageViewTarget target,int defHolderRes,int errorRes){
        if(context != null){
            // Combines the header signature with placeholder and error drawables.
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .placeholder(defHolderRes)
                    .error(errorRes)
                    .signature(new com.bumptech.glide.signature.StringSignature(header))
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .crossFade()
                    .into(target);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void loadImageToTargetWithPlaceholder(Context context, String url, com.bumptech.glide.request.target.BitmapImageViewTarget target,int defHolderRes,int errorRes) {
        if(context != null){
            // Same as loadImageToTarget with placeholder and error drawables.
            com.bumptech.glide.Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .placeholder(defHolderRes)
                    .error(errorRes)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .crossFade()
                    .into(target);
        }
    }

    public static void loadImageWithPlaceholderFade(Context context, String imgUrl, ImageView imageView){
        if(context != null){
            // No placeholder or error drawable is set; disk caching is off and the memory cache
            // stays on.
            com.bumptech.glide.Glide.with(context).load(imgUrl)
                    .asBitmap()
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .crossFade()
                    .into(imageView);
        }
    }

    public static Bitmap decodeResourceBitmap(Context context, int resId) {

        // RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888, so transparency in the
        // resource is lost.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null when the data cannot be decoded, and that null is returned to
        // the caller.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
        try {
            // The stream is closed after decoding; a failed close is only printed.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
