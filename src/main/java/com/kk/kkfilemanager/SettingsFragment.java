/*
 * Preference screen inflated from R.xml.preferences. It shows the app version, opens the store
 * page when the version is tapped, logs push-notification toggles to analytics, and requests root
 * when the get-root preference is switched on. Static helpers let other code read the primary
 * folder and push setting without creating the fragment. The shared-preference listener is
 * registered in onResume and removed in onPause, so changes are only handled while the screen is
 * in the foreground.
 */
package com.kk.kkfilemanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.kk.kkfilemanager.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Configuration preference page (settings window)
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the host activity from onCreate, used for the version lookup and analytics calls.
     */
    private Context context;
    private Preference versionPreference;
    private CheckBoxPreference pushNotificationPreference;

    private static final String fileSeparator = File.separator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        context = getActivity();
        versionPreference = findPreference("pref_key_version_info");
        // The preferences XML must define this key as a CheckBoxPreference, or the cast throws.
        pushNotificationPreference = (CheckBoxPreference)findPreference("pref_key_push_notification");
        pushNotificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A checkbox delivers a Boolean, which is logged as the string "true" or "false".
                // Returning true lets the new value be saved.
                if((boolean)newValue){
                    //通知栏推送打开
                    MobclickAgent.onEvent(getActivity(), "setting_click_notification_para","true");

                }else{
                    //通知栏推送关闭
                    MobclickAgent.onEvent(getActivity(), "setting_click_notification_para","false");
                }
                return true;
            }
        });
        // If the package lookup fails, the error is printed and the summary keeps whatever the XML
        // gave it.
        try {
            String versionSummary = getVersionSummary();
            versionPreference.setSummary(versionSummary);
        } catch (Exception e) {
            e.printStackTrace();
        }

        versionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                openInMarket(getActivity(), getActivity().getPackageName());
                // Returning false means the click is not marked as consumed after the store page
                // is opened.
                return false;
            }
        });

        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE)); // change to white on create
    }


    /**
     * For example, versionName "2.1" with versionCode 21 gives "2.1(21)".
     */
    private String getVersionSummary() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return new StringBuilder().append(packageInfo.versionName)
                .append("(").append(packageInfo.versionCode).append(")").toString();
    }




    @Override
    public void onResume() {
        super.onResume();
        // Listen for key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        MobclickAgent.onPageStart("FileExplorerPreferenceActivity");
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        MobclickAgent.onPageEnd("FileExplorerPreferenceActivity");
        MobclickAgent.onPause(context);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_key_primary_folder".equals(key)) {


        }

        // Only the switch to true triggers a root request; turning it off does nothing here.
        if ("pref_key_get_root".equals(key) && sharedPreferences.getBoolean(key, false)) {
            FileUtils.requestRoot();
        }
    }

    /**
     * Falls back to a string resource formatted with "/", and uses "/" if the stored value is
     * empty.
     */
    public static String getPrimaryFolder(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_primary_folder", context.getString(R.string.default_primary_folder, "/"));
        if (TextUtils.isEmpty(value)) {
            value = "/";
        }
        int len = value.length();
        // Strips a single trailing separator unless the whole value is "/". For example,
        // "/sdcard/" becomes "/sdcard", "/" is left as is, and "/a//" becomes "/a/".
        if (len > 1 && fileSeparator.equals(value.substring(len - 1))) {
            value = value.substring(0, len - 1);
        }
        return value;
    }

    /**
     * Defaults to true when the user has never changed the setting.
     */
    public static boolean isPushNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_push_notification", true);
    }

    /**
     * Tries the Play Store app first with a market URI, restricted to the store's package.
     */
    public static void openInMarket(Context context, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + packageName));
        marketIntent.setPackage("com.android.vending");
        if (!startActivitySafely(context, marketIntent)) {
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // Clearing the package lets any browser handle the web URL. If that also fails, a
            // toast is shown instead.
            marketIntent.setPackage(null);
            if (!startActivitySafely(context, marketIntent)) {
                Toast.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only ActivityNotFoundException is turned into false; any other exception still propagates to
     * the caller.
     */
    private static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

}
