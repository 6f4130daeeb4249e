/*
 * Helpers that the tests and the start command call in a fixed order. First come the files under
 * external storage, then registerMediaStore and grantStorage, then start on an intent. On the
 * started pager screen, scannedPage and rows read what it shows. Anything read after background
 * work goes through waitFor, which ties the main looper to that work.
 */
package com.kk.kkfilemanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.kk.kkfilemanager.Category.ZipDoc.PagerScrollerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the tests and the start command. */
public class TestSupport {

    /** Serves MediaStore.Files from external storage. */
    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A file under external storage with the given size, modified the given seconds ago. */
    public static File makeFile(String name, int size, long ageSeconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates any folders in the name, such as Documents for 'Documents/report.pdf'.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The content is all zero bytes; only the length counts.
        out.write(new byte[size]);
        out.close();
        // Seconds become milliseconds, so 3600 gives one hour before now.
        file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000);
        return file;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // It runs at most 500 rounds of idling plus a 10 ms sleep, about five seconds, before
        // giving up.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so one met during the last round still passes.
        if (!condition.call()) throw new AssertionError("timed out");
    }

    /** A page's fragment of the main screen, once its scan has finished. */
    public static Fragment scannedPage(PagerScrollerActivity activity, int page) throws Exception {
        final Fragment fragment = ((FragmentPagerAdapter) activity.viewPager.getAdapter()).getItem(page);
        waitFor(() -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.scanning).getVisibility() == View.GONE);
        return fragment;
    }

    /** Builds and starts the activity that an intent names, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, as a launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows a list shows, each as the texts of its row view joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // No recycled view is passed, so every row gets a fresh view, including rows that
            // would be off screen.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.file_name, R.id.file_size, R.id.modified_time, R.id.installed}) {
                TextView view = (TextView) row.findViewById(id);
                // Empty fields add neither text nor separator, so a row with only a name and a
                // size reads 'name | size'.
                if (view.length() > 0) text.append(text.length() > 0 ? " | " : "").append(view.getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
