/*
 * Tests the recent-files feature. On screen on between 21:00 and 22:59 local time, and only with
 * the dialer package installed, the receiver rebuilds the RecentFile table from files of the last
 * 15 days. It then posts a notification counting those of the last 24 hours. A preference flag
 * under K marks a sent notice and is cleared outside the window, so the notice comes at most once
 * per window. RecentFileDao is also checked directly for rebuild, queries, delete and grouping.
 * The helper singleton is reset and the default time zone restored around each test, because at()
 * moves local time by changing the zone.
 */
package com.kk.kkfilemanager;

import static com.kk.kkfilemanager.TestSupport.makeFile;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.kk.kkfilemanager.MainPage.db.RecentFileDao;
import com.kk.kkfilemanager.MainPage.db.RecentFileDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {
    /**
     * Durations in seconds, matching the second-based ages and dates used below.
     */
    static final long H = 3600, D = 24 * H;
    static final String K = "is_send_notification";
    Application app;
    NotificationManager nm;
    SharedPreferences prefs;
    TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // The helper keeps a static instance; clearing it makes each test open its own database
        // rather than one left from an earlier test.
        Field f = RecentFileDatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        zone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TestSupport.registerMediaStore();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    // local time h:m now, through the default time zone
    static void at(int h, int m) {
        long day = D * 1000, now = System.currentTimeMillis();
        // Offset that makes local now read h:m, brought into [0, day); e.g. now at 10:00 UTC with
        // target 21:30 gives 11.5 h.
        long off = ((h * H * 1000 + m * 60000L - now % day) % day + day) % day;
        // Offsets above half a day wrap negative to keep the zone within ±12 h: a 9:30 target at
        // 10:00 UTC gives 23.5 h, used as −0.5 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "T"));
    }

    void dialer() {
        PackageInfo p = new PackageInfo();
        // Without this package installed the receiver does nothing at all, as the window test
        // shows.
        p.packageName = InstallChecker.DUMMY_DIALER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(Cursor c) {
        List<String> r = new ArrayList<>();
        while (c.moveToNext()) r.add(new File(c.getString(1)).getName());
        c.close();
        return r;
    }

    List<String> table() {
        // Every row, newest date_modified first.
        return names(RecentFileDatabaseHelper.getInstance(app).getReadableDatabase()
                .query("RecentFile", null, null, null, null, null, "date_modified desc"));
    }

    Notification note() {
        return shadowOf(nm).getNotification(564);
    }

    String title() {
        Notification n = note();
        // The title sits in the notification's custom RemoteViews, so those are inflated to read
        // it.
        return ((TextView) n.contentView.apply(app, null).findViewById(R.id.title_text)).getText().toString();
    }

    static MatrixCursor cursor(Object[]... rows) {
        MatrixCursor c = new MatrixCursor(new String[]{"id", "path", "size", "modified", "mime"});
        for (Object[] r : rows) c.addRow(r);
        return c;
    }

    @Test // screen on in the window records recent files, notifies once; the tap opens the main screen
    public void newFilesNotification() throws Exception {
        // Ages: a.pdf 1 h, b.jpg 2 days, and c.txt and the empty e.pdf 60 s each.
        makeFile("a.pdf", 9, H);
        makeFile("b.jpg", 9, 2 * D);
        makeFile("c.txt", 9, 60);
        makeFile("e.pdf", 0, 60);
        dialer();
        at(21, 30);
        screenOn();
        // c.txt is not recorded and the zero-size e.pdf is left out; the other two fall within 15
        // days.
        assertEquals(asList("a.pdf", "b.jpg"), table());
        // Only a.pdf is under 24 hours old, so the count is 1.
        assertEquals("1 new files found", title());
        Notification n = note();
        nm.cancelAll();
        // A second screen-on in the same window posts nothing, since the flag is already set.
        screenOn();
        assertNull(note());
        // One PendingIntent serves as both the full-screen and the content intent, and sending it
        // opens the main screen.
        assertSame(n.fullScreenIntent, n.contentIntent);
        n.fullScreenIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FileExplorerTabActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // rebuild keeps existing files of 15 days and fills the mime; queries; delete
    public void recentFileRecords() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String a = makeFile("a.pdf", 9, 0).getPath(), n = makeFile("n.txt", 9, 0).getPath();
        String b = makeFile("b.jpg", 9, 0).getPath(), o = makeFile("o.pdf", 9, 0).getPath();
        RecentFileDao dao = new RecentFileDao(app);
        // The first rebuild records b alone; the second must replace the table, not add to it.
        dao.rebuildFromCursors(new Cursor[]{cursor(new Object[]{9, b, 9, now - H, null})});
        dao.rebuildFromCursors(new Cursor[]{
                cursor(new Object[]{1, a, 9, now - H, null}, new Object[]{2, n, 9, now - 2 * H, "text/plain"}),
                cursor(new Object[]{3, b, 9, now - 10 * D, "image/jpeg"},
                        new Object[]{4, "/nope/x.pdf", 9, now - H, "application/pdf"},
                        new Object[]{5, o, 9, now - 16 * D, "application/pdf"})});
        assertEquals(asList("a.pdf", "n.txt", "b.jpg"), names(dao.queryRecentFilesAll(20)));
        // queryRecentFiles leaves out n.txt, which queryRecentFilesAll keeps; with 5 it also drops
        // b at ten days.
        assertEquals(asList("a.pdf", "b.jpg"), names(dao.queryRecentFiles(15)));
        assertEquals(asList("a.pdf"), names(dao.queryRecentFiles(5)));
        Cursor c = dao.queryRecentFilesAll(1);
        c.moveToFirst();
        // a.pdf came in with a null mime and is stored as application/pdf.
        assertEquals("application/pdf", c.getString(4));
        c.close();
        // Delete by path removes just that record.
        dao.deleteFileRecord(a);
        assertEquals(asList("n.txt", "b.jpg"), names(dao.queryRecentFilesAll(15)));
    }

    @Test // window 21:00-22:59 only, outside it the flag resets; without the dialer nothing happens
    public void window() throws Exception {
        makeFile("a.pdf", 9, 60);
        // Without the dialer, a screen-on inside the window records nothing, and one outside
        // leaves the flag untouched.
        at(21, 30);
        screenOn();
        at(20, 0);
        prefs.edit().putBoolean(K, true).commit();
        screenOn();
        assertTrue(prefs.getBoolean(K, false));
        assertNull(note());
        assertEquals(asList(), table());
        dialer();
        // 20:59, 23:00 and 09:30 lie outside the window; 21:00 and 22:59 are its inside edges.
        for (int[] t : new int[][]{{20, 59}, {23, 0}, {9, 30}, {21, 0}, {22, 59}}) {
            boolean in = t[0] == 21 || t[0] == 22;
            // The flag starts opposite to what the visit should leave: inside, a notice is posted
            // and the flag set; outside, there is no notice and the flag is cleared.
            prefs.edit().putBoolean(K, !in).commit();
            nm.cancelAll();
            at(t[0], t[1]);
            screenOn();
            assertEquals(in, note() != null);
            assertEquals(in, prefs.getBoolean(K, !in));
        }
    }

    @Test // receiver: 15-day scan, count of the last 24 hours, no notice without one
    public void cutoffs() throws Exception {
        dialer();
        at(21, 30);
        // 14 days is inside the 15-day scan and 16 is not; 25 hours is recorded but not counted as
        // new.
        File d14 = makeFile("d14.pdf", 9, 14 * D);
        makeFile("d16.pdf", 9, 16 * D);
        makeFile("h25.pdf", 9, 25 * H);
        screenOn();
        assertEquals(asList("h25.pdf", "d14.pdf"), table());
        assertNull(note());
        // With no file under 24 hours there is no notice and the flag stays unset, so a later
        // screen-on in the window may still notify.
        assertFalse(prefs.getBoolean(K, false));
        // A deleted file drops out of the next rebuild.
        d14.delete();
        makeFile("h23.pdf", 9, 23 * H);
        makeFile("h1.jpg", 9, H);
        screenOn();
        assertEquals(asList("h1.jpg", "h23.pdf", "h25.pdf"), table());
        // h23 and h1 fall within 24 hours; h25 does not.
        assertEquals("2 new files found", title());
    }

    @Test // groupFiles: a new group at each change of date or type, in runs
    public void grouping() {
        // t is one day ago and u three days ago, so e.pdf differs from the rest in date.
        long t = System.currentTimeMillis() / 1000 - D, u = t - 2 * D;
        RecentFileDao dao = new RecentFileDao(app);
        List<List<FileInfo>> g = dao.groupFiles(cursor(new Object[]{1, "/x/a.pdf", 1, t, null},
                new Object[]{2, "/x/b.pdf", 1, t, null}, new Object[]{3, "/x/c.jpg", 1, t, null},
                new Object[]{4, "/x/d.pdf", 1, t, null}, new Object[]{5, "/x/e.pdf", 1, u, null}));
        // d.pdf starts a new group although a and b are pdf too: groups are consecutive runs, not
        // merged by type.
        assertEquals("[[a.pdf, b.pdf], [c.jpg], [d.pdf], [e.pdf]]", g.stream()
                .map(l -> l.stream().map(f -> f.fileName).collect(Collectors.toList())).collect(Collectors.toList()).toString());
        // An empty cursor gives an empty list.
        assertTrue(dao.groupFiles(cursor()).isEmpty());
    }
}
