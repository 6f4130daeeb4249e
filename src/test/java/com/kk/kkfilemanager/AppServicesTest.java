/*
 * Checks the application-level services under Robolectric: killing other apps' background
 * processes and services, reading free and total memory, per-app memory entries, the OneDrive
 * client's login lifecycle, the no-network path, and toasts posted from worker threads. The AM
 * shadow sits in front of ActivityManager. It records each kill into a static list and reports PSS
 * from the pid, so every test that reads kills clears that list first. Processes, services and
 * packages are placed on the Robolectric shadows before the code under test runs.
 */
package com.kk.kkfilemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Debug;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;

import com.kk.kkfilemanager.memory.AppMemoryEntry;
import com.kk.kkfilemanager.memory.KillRecord;
import com.kk.kkfilemanager.memory.MemoryUtils;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppServicesTest.AM.class)
public class AppServicesTest {
    /**
     * The application the test runs with; its system services come from Robolectric, so the AM
     * shadow takes effect for am.
     */
    private final KKFileManagerApplication app = (KKFileManagerApplication) RuntimeEnvironment.getApplication();
    private final ActivityManager am = app.getSystemService(ActivityManager.class);

    // Records kills ("*": KillRecord had the name); PSS in kB = pid
    @Implements(ActivityManager.class)
    public static class AM extends ShadowActivityManager {
        /**
         * Static because Robolectric creates shadow instances itself; the list outlives a single
         * test, hence the clear() at the start of each test that reads it.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String p) {
            // A '*' therefore proves that a kill time for the package was recorded before the kill
            // was requested, which appMemoryEntry relies on.
            killed.add(KillRecord.getKillTime(p) == null ? p : p + "*");
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo m = new Debug.MemoryInfo();
            // Only the first pid is read and one result returned, so a call with pid 25600 reports
            // 25600 kB, which is 25 MB.
            m.otherPss = pids[0];
            return new Debug.MemoryInfo[]{m};
        }
    }

    /**
     * Registers a package with the given ApplicationInfo flags, so isKillable can tell user,
     * system and updated-system apps apart.
     */
    private void install(String pkg, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private static RunningAppProcessInfo proc(String n, int pid, String... pkgs) {
        return new RunningAppProcessInfo(n, pid, pkgs);
    }

    private static RunningServiceInfo svc(String pkg) {
        RunningServiceInfo s = new RunningServiceInfo();
        s.service = new ComponentName(pkg, "S");
        return s;
    }

    // isKillable's flags: other apps' processes (bare: by name), then services; free and total memory
    @Test
    public void memoryUtils() throws Exception {
        AM.killed.clear();
        // x.user is a plain user app, x.sys a system app and x.upd an updated system app; x.none
        // is never installed.
        install("x.user", 0);
        install("x.sys", ApplicationInfo.FLAG_SYSTEM);
        install("x.upd", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // Installed as an ordinary user app, yet its process package and service are never killed,
        // so it is excluded by name.
        install("com.sand.airdroid", 0);
        String me = app.getPackageName();
        // Process 1 is this app itself; 'bare' lists no packages, so it can only be killed by its
        // process name.
        shadowOf(am).setProcesses(List.of(proc(me, 1, me), proc(me + ":remote", 2, "x.user"),
                proc("p", 3, "x.user", "com.sand.airdroid", "x.sys", "x.upd", "x.none"), proc("bare", 4)));
        shadowOf(am).setServices(List.of(svc(me), svc("com.sand.airdroid"), svc("x.sys"), svc("x.none"), svc("x.upd")));
        MemoryUtils.killBackgroundApps(app);
        // Processes come first (x.user, x.upd, x.none, then bare), then services, where only x.upd
        // is killed. This app, the system app and the excluded package are spared, and x.none is
        // killed as a process package but not as a service. x.upd appears twice, so nothing
        // removes duplicates across the two passes.
        assertEquals(List.of("x.user", "x.upd", "x.none", "bare", "x.upd"), AM.killed);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 1234567L;
        shadowOf(am).setMemoryInfo(mi);
        assertEquals(1234567L, MemoryUtils.getAvailableMemory(app));
        // The first number in /proc/meminfo is MemTotal in kB, read here from the machine running
        // the test; getTotalMemory must return it in bytes.
        String kb = Files.readString(Path.of("/proc/meminfo")).split("\\s+")[1];
        assertEquals(Long.parseLong(kb) * 1024, MemoryUtils.getTotalMemory());
    }

    // AppMemoryEntry: label, icon, memory text once from PSS, kills recorded first
    @Test
    public void appMemoryEntry() throws Exception {
        AM.killed.clear();
        // A mutable list, so adding to it later shows whether the entry reads it again.
        List<RunningAppProcessInfo> ps = new ArrayList<>(List.of(proc("m.a", 25600), proc("m.b", 51200)));
        AppMemoryEntry e = new AppMemoryEntry(app.getPackageManager().getApplicationInfo(app.getPackageName(), 0),
                ps, false, am, app.getPackageManager());
        assertEquals("KK File Manager", e.getLabel());
        ApplicationInfo styled = new ApplicationInfo();
        styled.nonLocalizedLabel = new SpannableString("Styled");
        // A SpannableString label comes back equal to the String "Styled", so getLabel hands back
        // a plain String rather than the CharSequence itself.
        assertEquals("Styled", new AppMemoryEntry(styled, ps, false, am, app.getPackageManager()).getLabel());
        assertEquals(R.drawable.icon, shadowOf(e.getIcon()).getCreatedFromResId());
        // Through the AM shadow the two pids give 25600 + 51200 = 76800 kB, and 76800 / 1024 =
        // 75.00 MB.
        assertEquals("75.00MB", e.getMemoryText());
        ps.add(proc("m.c", 1024));
        // m.c adds 1024 kB, which would make 76.00MB; the text stays 75.00MB, so it is not
        // recomputed.
        assertEquals("75.00MB", e.getMemoryText());
        e.killProcessesWithRecord();
        // m.c is killed too, so the entry keeps the caller's list itself. Every name carries '*',
        // meaning its kill time was recorded before the kill.
        assertEquals(List.of("m.a*", "m.b*", "m.c*"), AM.killed);
    }

    // the client is set before the caller's callback runs, and cleared by logout
    @Test
    public void oneDrive() {
        // Before any login the getter throws rather than returning null.
        assertThrows(UnsupportedOperationException.class, app::getOneDriveClient);
        Object[] seen = {null};
        // A null first argument is accepted; success records what the getter returns from inside
        // the callback.
        app.loginOneDrive(null, new ICallback<Void>() {
            public void success(Void v) { seen[0] = app.getOneDriveClient(); }
            public void failure(ClientException ex) { fail(); }
        });
        assertSame(seen[0], app.getOneDriveClient());
        app.logoutOneDrive();
        assertThrows(UnsupportedOperationException.class, app::getOneDriveClient);
    }

    // no network: toast and Wi-Fi settings; showToast from any thread; one cache
    @Test
    public void network() throws Exception {
        // With the default active network present, handleNoNetwork returns false and starts
        // nothing.
        assertFalse(app.handleNoNetwork());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A null active network is the no-network case.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(app.handleNoNetwork());
        assertEquals(app.getString(R.string.wifi_unavailable_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Thread t = new Thread(() -> KKFileManagerApplication.showToast("hi"));
        t.start();
        t.join();
        // The toast shows only after the main looper runs, so showToast called from a worker
        // thread posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // Two calls return one instance, so the cache is created once per application.
        assertSame(app.getBitmapCache(), app.getBitmapCache());
    }
}
