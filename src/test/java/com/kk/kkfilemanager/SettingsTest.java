/*
 * Robolectric tests of the settings screen and of SettingsFragment's static preference readers.
 * version() launches FileExplorerPreferenceActivity fully and finds the version preference in the
 * fragment shown in android.R.id.content. click() fires that preference's listener and returns the
 * activity it started, or null. The tests write the app's default SharedPreferences, and the
 * fragment and the static readers see each write.
 */
package com.kk.kkfilemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private Preference version() {
        return ((SettingsFragment) Robolectric.buildActivity(FileExplorerPreferenceActivity.class).setup().get()
                .getFragmentManager().findFragmentById(android.R.id.content)).findPreference("pref_key_version_info");
    }

    private Intent click(Preference p) {
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        // Each call takes the oldest started intent not yet taken, so a click sees only what it
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    // the screen shows the manifest's version; tapping it opens the store app's page
    @Test
    public void screen() {
        Preference v = version();
        assertEquals("1.0(1)", v.getSummary());
        Intent i = click(v);
        assertEquals("market://details?id=com.kk.kkfilemanager", i.getDataString());
        assertEquals("com.android.vending", i.getPackage());
    }

    // no store app: the web page in any handler; neither: the toast
    @Test
    public void storeFallbacks() {
        // From here startActivity throws when no activity matches the intent. With nothing
        // registered, neither the store intent nor the web intent resolves, so the first click
        // starts nothing and shows the toast.
        shadowOf(app).checkActivities(true);
        Preference v = version();
        assertNull(click(v));
        assertEquals(app.getString(R.string.no_google_play_toast), ShadowToast.getTextOfLatestToast());
        String web = "https://play.google.com/store/apps/details?id=com.kk.kkfilemanager";
        // Only the web URL becomes resolvable, so the store intent still fails and the second
        // click falls back to the page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        Intent i = click(v);
        assertEquals(web, i.getDataString());
        assertNull(i.getPackage());
    }

    // switching get-root on runs su (seen by a security manager that stops it), switching it off does not
    @Test
    public void rootOnlyWhenSwitchedOn() {
        version();
        List<String> run = new ArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {}
            // run.add always returns true, so each su exec is recorded and then refused before any
            // process starts.
            public void checkExec(String cmd) { if (cmd.equals("su") && run.add(cmd)) throw new SecurityException(); }
        });
        try {
            // The refused exec can surface through commit, so its exception is swallowed to let
            // the off switch still run.
            try { prefs.edit().putBoolean("pref_key_get_root", true).commit(); } catch (SecurityException e) {}
            prefs.edit().putBoolean("pref_key_get_root", false).commit();
        } finally {
            // This runs in finally, so a failure above cannot leave this manager installed for
            // later tests.
            System.setSecurityManager(null);
        }
        assertEquals(1, run.size());
    }

    // primary folder: unset or empty gives "/", one trailing separator dropped except from "/"; push on by default
    @Test
    public void prefs() {
        assertEquals("/", SettingsFragment.getPrimaryFolder(app));
        assertTrue(SettingsFragment.isPushNotificationEnabled(app));
        // Each pair is a stored value and the folder expected back; '/a//' gives '/a/', so only
        // one trailing separator is dropped.
        for (String[] c : new String[][]{{"", "/"}, {"/sdcard/", "/sdcard"}, {"/", "/"}, {"/a//", "/a/"}}) {
            prefs.edit().putString("pref_key_primary_folder", c[0]).commit();
            assertEquals(c[1], SettingsFragment.getPrimaryFolder(app));
        }
        prefs.edit().putBoolean("pref_key_push_notification", false).commit();
        assertFalse(SettingsFragment.isPushNotificationEnabled(app));
    }
}
