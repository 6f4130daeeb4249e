/*
 * Exercises the main screen's two file-list tabs, documents and APKs, end to end. The tests cover
 * scanning files made on the test file system, row contents, the sort menu, and selection with its
 * action mode. They also cover icons loaded into the application's bitmap cache, and the plain
 * rules of FileSorter, FileUtils, FileTypeResolver and SelectionManager. tab() builds the activity
 * once per test and returns a scanned page. The helpers read rows back through the adapter's
 * getView, so they see what a user would. Archive info and installs are set on the shadow
 * PackageManager before a page scans; after an install, a rescan is what updates the labels.
 */
package com.kk.kkfilemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.kk.kkfilemanager.R.drawable.*;
import static com.kk.kkfilemanager.TestSupport.*;
import static com.kk.kkfilemanager.util.FileUtils.*;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.SelectionManager;
import com.kk.kkfilemanager.Category.ZipDoc.ZipDocFragment;
import com.kk.kkfilemanager.Category.ZipDoc.ZipDocPlainAdapter;
import com.kk.kkfilemanager.MainPage.FileTypeResolver;
import com.kk.kkfilemanager.util.FileSorter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    Application app;
    ShadowPackageManager spm;
    FileExplorerTabActivity act;

    @Before
    public void setUp() {
        registerMediaStore();
        app = RuntimeEnvironment.getApplication();
        spm = shadowOf(app.getPackageManager());
    }

    Fragment tab(int i) throws Exception {
        // The activity is built only on the first call in a test, so later tabs share it and its
        // action mode.
        if (act == null) act = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        return scannedPage(act, i);
    }

    static boolean gone(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility() == View.GONE;
    }

    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.category);
    }

    static int res(View v, int id) {
        // Returns the resource id the ImageView's drawable was created from, which is how icons
        // and checkbox states are compared.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Joins one view's text across all rows, comma-separated with no trailing comma, e.g.
     * "a.apk,b.apk,c.apk". Each row is built fresh by getView with no recycled view.
     */
    static String col(ListView l, int id) {
        String s = "";
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            s += (i > 0 ? "," : "") + ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText();
        return s;
    }

    Menu menu(Fragment f) {
        // A PopupMenu on the pager gives an empty Menu for the fragment to fill, so item
        // visibility reflects the fragment's own onCreateOptionsMenu.
        Menu m = new PopupMenu(act, act.viewPager).getMenu();
        f.onCreateOptionsMenu(m, act.getMenuInflater());
        return m;
    }

    void sort(Fragment f, int id, String names) {
        // Each call builds a fresh menu, so the item always comes from the fragment's current
        // inflation.
        f.onOptionsItemSelected(menu(f).findItem(id));
        assertEquals(names, col(list(f), R.id.file_name));
    }

    static PackageInfo pkg(String name, int v) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.versionCode = v;
        p.applicationInfo = new ApplicationInfo();
        return p;
    }

    // documents newest first with name/size/date/icon, menu sorts, empty view, selection bar
    @Test
    public void docs() throws Exception {
        // Only a music file exists, so the documents tab starts empty and its empty view is
        // visible.
        makeFile("song.mp3", 10, 5);
        ZipDocFragment f = (ZipDocFragment) tab(0);
        assertFalse(gone(f, R.id.empty_view));
        // Ages of 10, 100 and 1000 give newest-first order Beta, cat, alpha; Beta sits in a
        // subfolder and is still found.
        File b = makeFile("Documents/Beta.pdf", 10, 10);
        makeFile("cat.doc", 5000, 100);
        makeFile("alpha.txt", 3000, 1000);
        // Files made after the first scan appear only after a rescan, which finishes off the test
        // thread, hence waitFor.
        f.startScan();
        waitFor(() -> f.getItemCount() == 3);
        assertTrue(gone(f, R.id.empty_view));
        ListView l = list(f);
        // A row reads name | size | date, with the date formatted from seconds, so lastModified in
        // milliseconds is divided by 1000.
        assertEquals("Beta.pdf | 10 B | " + formatDate(act, b.lastModified() / 1000),
                rows(l).get(0));
        assertEquals("Beta.pdf,cat.doc,alpha.txt", col(l, R.id.file_name));
        View row = l.getAdapter().getView(0, null, l);
        assertEquals(file_icon_pdf, res(row, R.id.file_image));
        assertFalse(menu(f).findItem(R.id.action_sort_by_install).isVisible());
        // Name sort ignores case: a plain String comparison would put "Beta" before "alpha".
        sort(f, R.id.action_sort_by_name, "alpha.txt,Beta.pdf,cat.doc");
        // Size sort is largest first: 5000, 3000, then 10 bytes.
        sort(f, R.id.action_sort_by_size, "cat.doc,alpha.txt,Beta.pdf");
        // Date sort gives back the default order, newest first.
        sort(f, R.id.action_sort_by_date, "Beta.pdf,cat.doc,alpha.txt");

        View box = row.findViewById(R.id.file_checkbox_area);
        // Checking a row starts the action mode with the selected count as its title.
        box.performClick();
        assertEquals(btn_check_on_holo_light, res(row, R.id.file_checkbox));
        assertEquals("1 selected", act.getActionMode().getTitle().toString());
        // Unchecking the last selected row ends the action mode.
        box.performClick();
        assertEquals(btn_check_off_holo_light, res(row, R.id.file_checkbox));
        assertNull(act.getActionMode());
        box.performClick();
        // Finishing the action mode from outside clears the selection, so a freshly built row 0 is
        // unchecked again.
        act.getActionMode().finish();
        assertNull(act.getActionMode());
        assertEquals(btn_check_off_holo_light, res(l.getAdapter().getView(0, null, l), R.id.file_checkbox));
        box.performClick();
        l.getAdapter().getView(1, null, l).findViewById(R.id.file_checkbox_area).performClick();
        assertEquals("2 selected", act.getActionMode().getTitle().toString());
        // Changing page ends the action mode even with two rows selected.
        act.viewPager.setCurrentItem(1);
        assertNull(act.getActionMode());

        ListView pl = new ListView(act);
        // The plain adapter, given the same items and a fresh SelectionManager, must render
        // identical rows, and its checkbox toggles on its own selection.
        pl.setAdapter(new ZipDocPlainAdapter(act, R.layout.file_browser_item, f.getItems(), new SelectionManager(f)));
        assertEquals(rows(l), rows(pl));
        View pr = pl.getAdapter().getView(2, null, pl);
        pr.findViewById(R.id.file_checkbox_area).performClick();
        assertEquals(btn_check_on_holo_light, res(pr, R.id.file_checkbox));
    }

    // APK rows show the install state, four sorts, a package broadcast rescans
    @Test
    public void apks() throws Exception {
        // Sizes 3000, 10 and 5000 with ages 1000, 10 and 100 give a different order for each sort.
        File a = makeFile("Download/a.apk", 3000, 1000);
        File b = makeFile("b.apk", 10, 10);
        File c = makeFile("c.apk", 5000, 100);
        // p.a's archive matches its installed version, p.b is not installed, and p.c's archive (2)
        // is newer than the installed 1.
        spm.setPackageArchiveInfo(a.getPath(), pkg("p.a", 1));
        spm.setPackageArchiveInfo(b.getPath(), pkg("p.b", 1));
        spm.setPackageArchiveInfo(c.getPath(), pkg("p.c", 2));
        spm.installPackage(pkg("p.a", 1));
        spm.installPackage(pkg("p.c", 1));
        Fragment f = tab(1);
        ListView l = list(f);
        assertEquals("b.apk,c.apk,a.apk", col(l, R.id.file_name));
        // In date order b, c, a, only a is labelled installed; c, whose archive is newer than the
        // installed version, reads not installed like b.
        assertEquals("not installed,not installed,installed", col(l, R.id.installed));
        assertTrue(menu(f).findItem(R.id.action_sort_by_install).isVisible());
        sort(f, R.id.action_sort_by_size, "c.apk,a.apk,b.apk");
        sort(f, R.id.action_sort_by_name, "a.apk,b.apk,c.apk");
        // Install sort puts installed a first, then c with its newer archive, then uninstalled b.
        sort(f, R.id.action_sort_by_install, "a.apk,c.apk,b.apk");
        sort(f, R.id.action_sort_by_date, "b.apk,c.apk,a.apk");

        spm.installPackage(pkg("p.b", 1));
        // Installing p.b and announcing it makes the page rescan, after which b's label changes.
        act.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:p.b")));
        // the rescan changes the shown list only on the main thread
        for (int i = 0; i < 99 && gone(f, R.id.scanning); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // The background scan gets time to finish, yet the adapter still holds the same three rows
        // until the main looper runs.
        Thread.sleep(200);
        assertEquals(3, l.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> gone(f, R.id.scanning));
        // Still in date order b, c, a; b now reads installed.
        assertEquals("installed,not installed,installed", col(l, R.id.installed));
    }

    // icon by extension in any case, APK placeholder then own (cached) icon, image loader placeholders
    @Test
    public void icons() throws Exception {
        // Each file's icon is checked right after loadIcon, so the extension icon or placeholder
        // is set at once.
        FileIconLoader il = new FileIconLoader(app);
        // Upper- and lower-case extensions map to the same icon, and an unknown extension gets the
        // default icon.
        String[] n = {"a.PDF", "b.pdf", "x.xyz", "P.JPG", "m.mp4", "g.apk"};
        int[] r = {file_icon_pdf, file_icon_pdf, file_icon_default, file_icon_picture, file_icon_video, file_icon_apk};
        ImageView v = null;
        FileInfo fi = null;
        for (int i = 0; i < n.length; i++) {
            File file = makeFile(n[i], 10, 0);
            // Every file gets archive info, but only the .apk is treated as a package, and even it
            // first shows the generic APK icon.
            spm.setPackageArchiveInfo(file.getPath(), pkg("p.g", 1));
            fi = getFileInfo(file.getPath());
            v = new ImageView(app);
            il.loadIcon(fi, v);
            assertEquals(n[i], r[i], shadowOf(v.getDrawable()).getCreatedFromResId());
        }
        // fi and v are left from the last pass of the loop, g.apk.
        String path = fi.filePath;
        ImageView apk = v;
        var cache = ((KKFileManagerApplication) app).getBitmapCache();
        // The APK's own icon arrives later: it is stored in the application's bitmap cache under
        // the file path and set on the same view.
        waitFor(() -> cache.get(path) != null && apk.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) apk.getDrawable()).getBitmap() == cache.get(path));
        ImageView v2 = new ImageView(app);
        il.loadIcon(fi, v2);
        // No wait here: an icon already cached is set during loadIcon itself.
        assertSame(cache.get(path), ((BitmapDrawable) v2.getDrawable()).getBitmap());
        // a row reused for a picture keeps its picture when the older APK icon arrives
        File h = makeFile("h.apk", 10, 0);
        spm.setPackageArchiveInfo(h.getPath(), pkg("p.h", 1));
        il.loadIcon(getFileInfo(h.getPath()), v2 = new ImageView(app));
        // The same view is reused for q.jpg before h.apk's icon is ready.
        il.loadIcon(getFileInfo(makeFile("q.jpg", 10, 0).getPath()), v2);
        waitFor(() -> cache.get(h.getPath()) != null);
        // Gives the finished APK load time to post its result before the main looper runs.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file_icon_picture, shadowOf(v2.getDrawable()).getCreatedFromResId());
    }

    // rules: size sort past int range, install states, getFileInfo, formatSize, getExtension, types, selection
    @Test
    public void rules() throws Exception {
        ArrayList<FileInfo> fs = new ArrayList<>();
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so a size difference narrowed to int
        // would overflow here.
        for (long s : new long[]{10, 3000000000L, 5}) {
            FileInfo i = new FileInfo();
            i.filePath = "/f" + s;
            i.fileSize = s;
            fs.add(i);
        }
        int[] n = {0};
        ArrayAdapter<FileInfo> ad = new ArrayAdapter<>(app, 0, fs);
        ad.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                n[0]++;
            }
        });
        // The list is sorted largest first, and the adapter is notified exactly once for the whole
        // sort.
        FileSorter.sortBySize(fs, ad);
        assertEquals(3000000000L, fs.get(0).fileSize);
        assertEquals(1, n[0]);

        spm.setPackageArchiveInfo("/s.apk", pkg("p.s", 1));
        spm.setPackageArchiveInfo("/o.apk", pkg("p.o", 2));
        spm.installPackage(pkg("p.s", 1));
        spm.installPackage(pkg("p.o", 1));
        PackageManager pm = app.getPackageManager();
        // 1: the installed version equals the archive's.
        assertEquals(1, getInstallState("/s.apk", pm));
        // 2: the archive's version 2 is newer than the installed 1.
        assertEquals(2, getInstallState("/o.apk", pm));
        // 0: no archive info for the path.
        assertEquals(0, getInstallState("/none.apk", pm));

        assertNull(getFileInfo("/no/such"));
        makeFile("d.x/a", 1, 0);
        File f = makeFile("d.x/b", 1, 0);
        // For a directory getFileInfo sets isDir and counts its two entries.
        FileInfo d = getFileInfo(f.getParent());
        assertTrue(d.isDir);
        assertEquals(2, d.count);

        // Sizes below 1024 bytes are shown whole; KB gets one decimal, MB and GB two, and 1L << 32
        // bytes is 4 GB.
        assertEquals("1023 B", formatSize(1023));
        assertEquals("1.0 KB", formatSize(1024));
        assertEquals("1.00 MB", formatSize(1 << 20));
        assertEquals("4.00 GB", formatSize(1L << 32));

        // The dot in the folder name d.x does not count, so b has no extension; for b.tar.gz only
        // the part after the last dot is taken.
        assertEquals("", getExtension(f.getPath()));
        assertEquals("gz", getExtension("/a/b.tar.gz"));
        assertEquals(FileTypeResolver.FileType.Music, FileTypeResolver.getFileType("/a.MP3"));
        // Type comes from the file name, not a folder: /d.jpg/x is Other, while MP3 in upper case
        // still reads as Music.
        assertEquals(FileTypeResolver.FileType.Other, FileTypeResolver.getFileType("/d.jpg/x"));

        // Works without a fragment for toggle and isSelected. Selection is keyed by path, so
        // another FileInfo with the same path toggles it off, and toggle returns whether the file
        // is now selected.
        SelectionManager sm = new SelectionManager(null);
        FileInfo again = new FileInfo();
        again.filePath = fs.get(0).filePath;
        assertTrue(sm.toggle(fs.get(0)));
        assertTrue(sm.isSelected(again.filePath));
        assertFalse(sm.toggle(again));
    }
}
