/*
 * Runs the app as a home-screen launch would and walks it screen by screen. It prepares storage,
 * the media provider and storage permissions, then starts the launcher intent. After that it keeps
 * starting whatever activity the current screen started, until none follows. For each screen it
 * prints the class name; for a PagerScrollerActivity it also prints the title and every tab's
 * rows.
 */
package com.kk.kkfilemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.ZipDoc.PagerScrollerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * The start command (see README), not a test: starts the app as Android does, over the storage
 * folder given as -Dstorage=DIR, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String storage = System.getProperty("storage");
        if (storage != null) {
            // Relative paths resolve against the working directory.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        } else {
            // Each file is 2048 bytes and was modified 3600 seconds, one hour, ago.
            for (String name : new String[]{"Documents/report.pdf", "Documents/letter.doc", "notes.txt", "Download/game.apk"})
                TestSupport.makeFile(name, 2048, 3600);
        }
        TestSupport.registerMediaStore();
        TestSupport.grantStorage();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The loop stops once a screen starts no further activity within its second of idling.
        while (intent != null) {
            final Activity activity = TestSupport.start(intent);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            if (activity instanceof PagerScrollerActivity) {
                show((PagerScrollerActivity) activity);
            }
            // One simulated second of idling runs posted and delayed main-thread work, which may
            // start the next screen.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void show(PagerScrollerActivity activity) throws Exception {
        System.out.println("Title: " + ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText());
        ViewGroup indicator = (ViewGroup) activity.findViewById(R.id.indicator_title);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Selecting the tab first lets the pager attach that page, whose view scannedPage
            // waits for.
            activity.viewPager.setCurrentItem(i);
            ListView list = (ListView) TestSupport.scannedPage(activity, i).getView().findViewById(R.id.category);
            System.out.println("Tab: " + ((TextView) indicator.getChildAt(i)).getText());
            for (String row : TestSupport.rows(list)) System.out.println("  " + row);
        }
    }
}
