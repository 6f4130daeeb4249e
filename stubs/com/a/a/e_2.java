// Stand-in for the app's image loader under its shipped obfuscated name: hands each call
// of the one chain FileIconLoader uses on to Glide 3.7.0.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.a.a.d.b.b_2;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class e_2 {

    private final RequestManager manager;
    private DrawableTypeRequest<Uri> drawable;
    private BitmapRequestBuilder<Uri, Bitmap> bitmap;

    private e_2(RequestManager manager) {
        this.manager = manager;
    }

    /** Glide.with(context). */
    public static e_2 b(Context context) {
        return new e_2(Glide.with(context));
    }

    /** load(uri). */
    public e_2 a(Uri uri) {
        drawable = manager.load(uri);
        return this;
    }

    /** asBitmap(). */
    public e_2 d() {
        bitmap = drawable.asBitmap();
        return this;
    }

    /** centerCrop(). */
    public e_2 a() {
        bitmap = bitmap.centerCrop();
        return this;
    }

    /** placeholder(res). */
    public e_2 a(int placeholderRes) {
        bitmap = bitmap.placeholder(placeholderRes);
        return this;
    }

    /** diskCacheStrategy(strategy). */
    public e_2 a(b_2 strategy) {
        bitmap = bitmap.diskCacheStrategy(strategy.strategy);
        return this;
    }

    /** dontAnimate(). */
    public e_2 c() {
        bitmap = bitmap.dontAnimate();
        return this;
    }

    /** into(view). */
    public void a(ImageView view) {
        bitmap.into(view);
    }
}
