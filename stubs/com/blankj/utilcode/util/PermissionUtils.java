// Stand-in for AndroidUtilCode's PermissionUtils (the served release is built for AndroidX, and its
// rationale listener takes other arguments): checks and requests runtime permissions for real
// through a small activity of its own.
package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {

    public interface FullCallback {
        void onGranted(List<String> granted);

        void onDenied(List<String> deniedForever, List<String> denied);
    }

    /** The request goes on only when it calls shouldRequest.again(true). */
    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    /** Run on the permission activity before it asks. */
    public interface ThemeCallback {
        void onActivityCreate(Activity activity);
    }

    // The request the permission activity serves.
    private static PermissionUtils pending;

    private final List<String> permissions;
    private final List<String> toRequest = new ArrayList<>();
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private final List<String> deniedForever = new ArrayList<>();
    private OnRationaleListener rationale;
    private FullCallback callback;
    private ThemeCallback theme;

    private PermissionUtils(List<String> permissions) {
        this.permissions = permissions;
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    /** True when every permission is granted. */
    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(app(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Groups are expanded, and only permissions the manifest requests are kept. */
    public static PermissionUtils permission(String... permissionsOrGroups) {
        List<String> requested = new ArrayList<>();
        try {
            String[] inManifest = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (inManifest != null) {
                requested.addAll(Arrays.asList(inManifest));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // nothing requested
        }
        List<String> permissions = new ArrayList<>();
        for (String name : permissionsOrGroups) {
            // Only the storage group is expanded here, while the library expands every permission
            // group; other group names match no manifest permission and are dropped.
            List<String> expanded = Manifest.permission_group.STORAGE.equals(name)
                    ? Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    : Arrays.asList(name);
            for (String permission : expanded) {
                if (requested.contains(permission) && !permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionUtils theme(ThemeCallback theme) {
        this.theme = theme;
        return this;
    }

    public void request() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(app(), permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                toRequest.add(permission);
            }
        }
        if (toRequest.isEmpty()) {
            report();
        } else if (rationale != null) {
            rationale.rationale(new OnRationaleListener.ShouldRequest() {
                @Override
                public void again(boolean again) {
                    if (again) {
                        start();
                    } else {
                        // not asked: the rest counts as denied
                        denied.addAll(toRequest);
                        report();
                    }
                }
            });
        } else {
            start();
        }
    }

    private void start() {
        pending = this;
        Intent intent = new Intent(app(), PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(intent);
    }

    private void report() {
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    /** Asks the system for the pending request's permissions and reports the answer. */
    public static class PermissionActivity extends Activity {

        private static final int REQUEST_CODE = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (pending == null) {
                finish();
                return;
            }
            if (pending.theme != null) {
                pending.theme.onActivityCreate(this);
            }
            requestPermissions(pending.toRequest.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = pending;
            pending = null;
            if (request != null) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        request.granted.add(permissions[i]);
                    } else {
                        request.denied.add(permissions[i]);
                        // the system no longer asks: denied for good
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            request.deniedForever.add(permissions[i]);
                        }
                    }
                }
                request.report();
            }
            finish();
        }
    }
}
