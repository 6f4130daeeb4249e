/*
 * Drives the app from launch to the main screen. It checks which screen the launcher opens, and
 * the splash screen's storage-permission dialog with its grant, denial and denied-forever paths.
 * It also checks the receivers and storage volumes the application sets up, and the main screen's
 * tabs, menu, action mode and status bar. Started activities are read back one by one from the
 * shadow application's queue, so each next() or assertNext consumes one intent and the order of
 * checks matters. Permission answers go through PermissionUtils' own activity, and timing comes
 * from idling the main looper.
 */
package com.kk.kkfilemanager;

import static android.Manifest.permission.*;
import static com.kk.kkfilemanager.KKFileManagerApplication.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.*;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.kk.kkfilemanager.Category.ZipDoc.DocPagerAdapter;
import com.kk.kkfilemanager.Category.ZipDoc.PagerScrollerActivity;
import com.kk.kkfilemanager.Category.ZipDoc.ZipDocFragment;
import com.kk.kkfilemanager.Category.apk.apkbrowser.ApkFragment;
import com.kk.kkfilemanager.notification.ScreenOnBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next started intent, or null if none is queued.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent assertNext(Class<?> cls) {
        Intent i = next();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    // Answers the stand-in's request as the system would.
    private void answer(int result) throws Exception {
        // The request goes through PermissionUtils' own activity, started here from the intent the
        // app queued.
        Activity a = TestSupport.start(assertNext(PermissionUtils.PermissionActivity.class));
        next(); // the system's own request screen
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED, applied to both storage permissions at
        // once.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{result, result});
    }

    /**
     * Checks a one-second delay: 900 ms in nothing has started, and 100 ms later the main screen
     * opens and the splash is finishing.
     */
    private void mainAfter1s(Activity splash) {
        // setup() may tick the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNext(FileExplorerTabActivity.class);
        assertTrue(splash.isFinishing());
    }

    /**
     * After a denial, false here means the user can no longer be asked, which the app treats as
     * denied forever.
     */
    private void rationale(boolean show) {
        for (String p : new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE})
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, show);
    }

    private Activity launch() throws Exception {
        // Starts whatever activity the manifest marks as the launcher.
        return TestSupport.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    // launcher opens splash or main screen by permission, and finishes.
    @Test
    public void launcher() throws Exception {
        // Without storage permission the launcher routes to the splash screen and closes itself.
        assertTrue(launch().isFinishing());
        assertNext(SplashActivity.class);
        TestSupport.grantStorage();
        assertTrue(launch().isFinishing());
        assertNext(FileExplorerTabActivity.class);
    }

    // dialog button asks; grant (or splash with permission) opens main after 1 s.
    @Test
    public void splashGranted() throws Exception {
        // Without permission the splash shows its dialog and starts nothing until its button is
        // pressed.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNull(next());
        d.findViewById(R.id.request_permission).performClick();
        answer(0);
        mainAfter1s(splash);
        TestSupport.grantStorage();
        // Already granted: no answer is needed, and main still opens after the same one-second
        // delay.
        mainAfter1s(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    // denial finishes; relaunch asks at once; denied forever opens app details; return rechecks.
    @Test
    public void splashDenied() throws Exception {
        // While the rationale is still allowed, a denial simply finishes the splash.
        rationale(true);
        Activity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.request_permission).performClick();
        answer(-1);
        assertTrue(first.isFinishing());
        rationale(false);
        // Built again with the rationale off, the splash asks at once: no new dialog appears, and
        // the latest is still the first one.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        assertSame(d, ShadowDialog.getLatestDialog());
        // Pass 0 answers the request made at creation; pass 1 answers the one made again in
        // onRestart, as after returning from settings. Each denial keeps the splash open and
        // starts the app-details page for this package.
        for (int k = 0; k < 2; k++) {
            if (k > 0) c.pause().stop().restart();
            answer(-1);
            assertFalse(c.get().isFinishing());
            Intent s = next();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, s.getAction());
            assertEquals(Uri.parse("package:com.kk.kkfilemanager"), s.getData());
        }
        TestSupport.grantStorage();
        // After granting in settings, returning through onRestart opens main after one second.
        c.pause().stop().restart();
        mainAfter1s(c.get());
    }

    // receivers registered; volumes found with sizes, by removable flag.
    @Test
    public void appStart() throws Exception {
        boolean screenOn = false;
        // Looks for the screen-on receiver among those registered at application start.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            screenOn |= w.broadcastReceiver instanceof ScreenOnBroadcastReceiver
                    && w.intentFilter.hasAction(Intent.ACTION_SCREEN_ON);
        assertTrue(screenOn);
        // The show_recent_files action reaches a receiver that opens the main screen once the main
        // looper runs.
        app.sendBroadcast(new Intent("show_recent_files"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNext(FileExplorerTabActivity.class);
        // files folder under the storage root, as on a device
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(root));
        // 100 blocks in all, 30 free and 20 available; with 4096-byte blocks, free is taken from
        // the available count, 20 × 4096.
        ShadowStatFs.registerStats(root, 100, 30, 20);
        // onCreate runs again so the volumes are computed from the stats and flags just set.
        app.onCreate();
        assertEquals(root, internalStorage.path);
        assertEquals(100L * 4096, internalStorage.total);
        assertEquals(20L * 4096, internalStorage.free);
        assertNull(externalStorage);
        // Marking the app's files folder removable moves the same root from internal to external
        // storage.
        ShadowEnvironment.setExternalStorageRemovable(app.getExternalFilesDir(null), true);
        app.onCreate();
        assertNull(internalStorage);
        assertEquals(root, externalStorage.path);
    }

    private FileExplorerTabActivity main() {
        // The media store is registered and storage granted first, so the main screen opens
        // straight into its pages.
        TestSupport.registerMediaStore();
        TestSupport.grantStorage();
        return Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
    }

    // two tabs; indicator and pager follow each other.
    @Test
    public void mainTabs() {
        FileExplorerTabActivity a = main();
        FragmentPagerAdapter ad = (FragmentPagerAdapter) a.viewPager.getAdapter();
        assertTrue(ad.getItem(0) instanceof ZipDocFragment);
        assertTrue(ad.getItem(1) instanceof ApkFragment);
        ViewGroup ind = (ViewGroup) a.findViewById(R.id.indicator_title);
        assertEquals(a.getText(R.string.tab_documents), ((TextView) ind.getChildAt(0)).getText());
        assertEquals(a.getText(R.string.tab_apk), ((TextView) ind.getChildAt(1)).getText());
        // the tabs lie below the action bar, not under it
        View bar = (View) a.getActionBar().getCustomView().getParent();
        int[] barAt = new int[2], indAt = new int[2];
        bar.getLocationInWindow(barAt);
        ind.getLocationInWindow(indAt);
        assertTrue(indAt[1] >= barAt[1] + bar.getHeight());
        // Clicking a title moves the pager, and moving the pager changes which title is selected.
        ind.getChildAt(1).performClick();
        assertEquals(1, a.viewPager.getCurrentItem());
        assertTrue(ind.getChildAt(1).isSelected());
        a.viewPager.setCurrentItem(0);
        assertTrue(ind.getChildAt(0).isSelected());
        assertFalse(ind.getChildAt(1).isSelected());
        // a pager screen without tabs still opens
        assertFalse(Robolectric.buildActivity(NoTabs.class).setup().get().isFinishing());
    }

    /**
     * Overrides initTabs with an empty tab list and its adapter, the least a PagerScrollerActivity
     * needs to open.
     */
    public static class NoTabs extends PagerScrollerActivity {
        protected void initTabs() {
            tabs = new ArrayList<>();
            adapter = new DocPagerAdapter(getSupportFragmentManager(), tabs);
        }
    }

    // settings menu; page change ends action mode; status bar tint.
    @Test
    public void mainExtras() {
        FileExplorerTabActivity a = main();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertNext(FileExplorerPreferenceActivity.class);
        boolean[] ended = {false};
        // The mode is handed to setActionMode so the activity can end it on a page change;
        // onDestroyActionMode records that it did.
        a.setActionMode(a.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem i) { return false; }
            public void onDestroyActionMode(ActionMode m) { ended[0] = true; }
        }));
        a.viewPager.setCurrentItem(1);
        assertTrue(ended[0]);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int color = a.getResources().getColor(R.color.titlebar_color);
        boolean tinted = false;
        // The tint is found as a shown child of the decor view whose background is a ColorDrawable
        // in the title bar colour.
        for (int i = 0; i < decor.getChildCount(); i++) {
            Drawable b = decor.getChildAt(i).getBackground();
            tinted |= decor.getChildAt(i).isShown() && b instanceof ColorDrawable && ((ColorDrawable) b).getColor() == color;
        }
        assertTrue(tinted);
    }
}
