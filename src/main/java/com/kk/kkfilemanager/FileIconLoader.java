/*
 * Picks and sets the icon shown for a file in an ImageView, based on the file type that
 * FileTypeResolver reports for its path. Plain files get a drawable from a lowercase-extension map
 * built once in the constructor. APK files go through AppIconLoader. Pictures and videos are
 * loaded from the file itself as center-cropped bitmaps by Glide. The picture, video and default
 * branches call cancelRequest on AppIconLoader for the view, so an app-icon load started for it
 * earlier is dropped. AppIconLoader reports released icons back through onIconReleased, which
 * shows and forgets any placeholder view stored for that image view.
 */
package com.kk.kkfilemanager;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kk.kkfilemanager.MainPage.FileTypeResolver;

import java.io.File;
import java.util.HashMap;

/**
 * 文件图标加载类
 */
public class FileIconLoader implements AppIconLoader.IconReleaseListener {

    /**
     * Maps an image view to a placeholder view that is made visible once the image view's icon is
     * released. The map is static, so every loader instance shares it.
     */
    private static HashMap<ImageView, ImageView> placeholderViews = new HashMap<ImageView, ImageView>();

    /**
     * loads icons of APK files
     */
    private AppIconLoader appIconLoader;

    private Context context;

    /**
     * Keys are always stored lowercase by registerExtensions. The map is filled only in the
     * constructor, so lookups need no locking.
     */
    private HashMap<String, Integer> extensionIcons;

    /**
     * Registers each extension group against its drawable. If one extension were registered twice,
     * the later put would overwrite the earlier one. The context is kept for Glide requests in
     * loadIcon.
     */
    public FileIconLoader(Context context) {
        extensionIcons = new HashMap<>();
        registerExtensions(new String[] {"mp3","wav","ape","wma","m4a"},  R.drawable.file_icon_music);
        registerExtensions(new String[] {"txt", "log", "xml", "ini","lrc"},  R.drawable.file_icon_txt);
        registerExtensions(new String[] {"doc", "docx"},  R.drawable.file_icon_doc);
        registerExtensions(new String[] {"ppt", "pptx"},  R.drawable.file_icon_ppt);
        registerExtensions(new String[] {"xls", "xlsx"},  R.drawable.file_icon_xls);
        registerExtensions(new String[] {"pdf"},  R.drawable.file_icon_pdf);
        registerExtensions(new String[] {"zip"},  R.drawable.file_icon_zip);
        registerExtensions(new String[] {"mtz"},  R.drawable.file_icon_theme);
        registerExtensions(new String[] {"rar", "7z"},  R.drawable.file_icon_rar);
        // Passes this loader as the release listener, which is how onIconReleased gets called.
        appIconLoader = new AppIconLoader(context, this);
        this.context = context;
    }

    /**
     * Register an array of extensions to an icon resource.
     *
     * @param extensions           an array of extension for this file type
     * @param drawable   icon resource id
     */
    private void registerExtensions(String[] extensions, int drawable) {
        // A null array is ignored, but a null element inside the array would throw from
        // toLowerCase.
        if (extensions == null)
            return;

        for(String ext : extensions) {
            // Lowercasing here and in getIconForExtension makes lookups case-insensitive, so "MP3"
            // and "mp3" share file_icon_music.
            extensionIcons.put(ext.toLowerCase(), drawable);
        }
    }

    /**
     * For example, "DOCX" is lowercased to "docx" and returns file_icon_doc, while "bin" is not in
     * the map and returns file_icon_default. A null extension throws.
     */
    public int getIconForExtension(String extension) {
        Integer resId = extensionIcons.get(extension.toLowerCase());

        // unregistered extension, return default icon
        if (resId == null)
            return R.drawable.file_icon_default;

        return resId;
    }

    /**
     * Any exception is printed and swallowed, which leaves the view showing whatever it had
     * before.
     */
    public void loadIcon(FileInfo fileInfo, ImageView imageView) {
        try {
            String path = fileInfo.filePath;
            long size = fileInfo.fileSize;
            String ext = com.kk.kkfilemanager.util.FileUtils.getExtension(path);
            FileTypeResolver.FileType type = FileTypeResolver.getFileType(path);
            // This is computed for every type but only used by the default branch.
            int iconResID = getIconForExtension(ext);
            boolean isValidIcon = true;
            switch (type) {
                case App:
                    // If AppIconLoader reports false, the generic APK drawable is set right away
                    // and the switch exits early, so isValidIcon keeps its true value.
                    boolean loaded = appIconLoader.loadIcon(imageView, path, size, type);
                    if (!loaded) {
                        imageView.setImageResource(R.drawable.file_icon_apk);
                        break;
                    }
                    isValidIcon = loaded;
                    break;
                case Picture:
                    // Shows file_icon_picture while loading, caches the transformed result on
                    // disk, and skips the fade-in so the bitmap appears at once.
                    Glide.with(context)
                            .load(Uri.fromFile(new File(path)))
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable.file_icon_picture) // default background
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .dontAnimate()
                            .into(imageView);
                    // This is called after the Glide request is started, so only app-icon work
                    // queued for this view is cancelled.
                    appIconLoader.cancelRequest(imageView);
                    break;
                // Uses the same Glide pipeline as pictures, with the video drawable as the
                // placeholder.
                case Video:
                    Glide.with(context)
                            .load(Uri.fromFile(new File(path)))
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.drawable.file_icon_video) // default background
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .dontAnimate()
                            .into(imageView);
                    appIconLoader.cancelRequest(imageView);
                    break;
                default:
                    // Every other type shows its extension icon, or the default icon when the
                    // extension is unregistered.
                    imageView.setImageResource(iconResID);
                    appIconLoader.cancelRequest(imageView);
            }

             if(!isValidIcon) {
                imageView.setImageResource(R.drawable.file_icon_default);
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by AppIconLoader. The entry is removed after the placeholder is shown, so each
     * placeholder is restored only once.
     */
    @Override
    public void onIconReleased(ImageView imageView) {
        ImageView placeholderView = placeholderViews.get(imageView);
        if (placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
            placeholderViews.remove(imageView);
        }
    }
}
