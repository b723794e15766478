package com.bumptech.glide.f.b;

import android.graphics.drawable.Drawable;

/**
 * Implementations must also supply every method of com.bumptech.glide.manager.h.
 */
public interface m<R> extends com.bumptech.glide.manager.LifecycleListener {

    /**
     * The lowest int, so no positive value can equal it.
     */
    int a = Integer.MIN_VALUE;

    com.bumptech.glide.request.Request a_();

    void a(com.bumptech.glide.request.Request request);

    void a(R resource, com.bumptech.glide.request.animation.GlideAnimation<? super R> transition);

    void a(Exception e, Drawable errorDrawable);

    void a(Drawable placeholder);


    void b(Drawable placeholder);


    void a(com.bumptech.glide.request.target.SizeReadyCallback cb);
}
