/*
 * Serves APK icons to list rows: a cache hit is shown at once, while a miss starts a thread that
 * reads the archive, stores the bitmap in the shared LruCache and posts the result back to the
 * main looper. The pendingRequests map ties each view to the last path asked for it, so when rows
 * are recycled only the newest request may set the image. cancelRequest drops that tie and hands
 * the view to the listener.
 */
package com.kk.kkfilemanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.kk.kkfilemanager.MainPage.FileTypeResolver;

import java.util.HashMap;

/**
 * Loads the icons of APK files in the background, through the application's bitmap cache.
 */
public class AppIconLoader {

    public interface IconReleaseListener {
        void onIconReleased(ImageView imageView);
    }

    private Context context;
    private IconReleaseListener listener;
    /**
     * Bound to the main looper so that results from worker threads are applied on the UI thread,
     * where pendingRequests lives.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * view -> path it waits for. Used on the UI thread only.
     */
    private HashMap<ImageView, String> pendingRequests = new HashMap<ImageView, String>();

    public AppIconLoader(Context context, IconReleaseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns true when the icon was set at once from the cache. Otherwise returns false and sets
     * it later, unless the view is given another request or cancelled first.
     */
    public boolean loadIcon(final ImageView view, final String path, long size, FileTypeResolver.FileType type) {
        // Call on the UI thread only, since pendingRequests is touched here without locking; the
        // LruCache itself may be read and written from any thread.
        final LruCache<String, Bitmap> cache = ((KKFileManagerApplication) KKFileManagerApplication.getInstance()).getBitmapCache();
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            // a late result of an older request must not replace this icon
            pendingRequests.remove(view);
            view.setImageBitmap(bitmap);
            return true;
        }
        // Replaces any older path for this view, so the newest request wins.
        pendingRequests.put(view, path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because parsing an archive can be slow; each cache miss
                // gets its own thread.
                final Bitmap icon = loadApkIcon(path);
                if (icon != null)
                    cache.put(path, icon);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the view asked for a.apk, then for b.apk; when a.apk finishes
                        // the map holds b.apk, so the result is dropped here, though it stays in
                        // the cache.
                        if (!path.equals(pendingRequests.get(view)))
                            return;
                        // A failed load with a null icon still ends the request and leaves the
                        // view's old image in place.
                        pendingRequests.remove(view);
                        if (icon != null)
                            view.setImageBitmap(icon);
                    }
                });
            }
        }).start();
        return false;
    }

    public void cancelRequest(ImageView view) {
        pendingRequests.remove(view);
        listener.onIconReleased(view);
    }

    /**
     * The APK's own icon, or null when the APK cannot be read.
     */
    private Bitmap loadApkIcon(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null)
            return null;
        // without these the icon resources of an uninstalled APK are not found
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        Drawable drawable = info.applicationInfo.loadIcon(pm);
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // e.g. adaptive icons: drawn onto a bitmap of their own size
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        // A drawable without a size reports -1, which the Math.max calls above turn into a 1 by 1
        // bitmap.
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
