/*
 * Application subclass that, on creation, stores itself as a static instance, resolves internal
 * and external storage through StorageLoader, and initializes the analytics SDK and
 * AppInitializer. It also holds app-wide services: a main-thread toast helper, a no-network check
 * that opens Wi-Fi settings, a OneDrive client, and a lazily built bitmap LRU cache. The OneDrive
 * client lives in an AtomicReference that the loginOneDrive callback fills and the logoutOneDrive
 * callback clears. getOneDriveClient throws while that reference is null, so callers must log in
 * successfully first.
 */
package com.kk.kkfilemanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.LruCache;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.cloudstorage.OneDrive.OneDriveLoginCallback;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class KKFileManagerApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance and showToast only work after the application has been
     * created.
     */
    static Application instance;

    /**
     * Both storage fields are resolved once in onCreate from the same list, using the false and
     * true flags of getStorage.
     */
    public static com.kk.kkfilemanager.util.FileUtils.StorageInfo internalStorage;
    public static com.kk.kkfilemanager.util.FileUtils.StorageInfo externalStorage;

    private ConnectivityManager connectivityManager;
    /**
     * Null until a login succeeds. It is written from SDK callbacks, hence the atomic holder.
     */
    private final AtomicReference<IOneDriveClient> oneDriveClient = new AtomicReference<>();


    /**
     * Stays null until the first call to getBitmapCache.
     */
    private LruCache<String, Bitmap> bitmapCache;


    @Override
    public void onCreate() {
        // Multidex support is installed before the rest of startup runs.
        MultiDex.install(this);
        super.onCreate();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        instance = this;
        // The storage list is read once per process; later storage changes are not reflected in
        // the static fields.
        List<StorageLoader> storages = StorageLoader.getStorageList(this);
        internalStorage = StorageLoader.getStorage(storages, false);
        externalStorage = StorageLoader.getStorage(storages, true);
        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,null);
        com.kk.kkfilemanager.util.AppInitializer.init(this);
    }


    public static Application getInstance() {
        return instance;
    }

    /**
     * Posting to the main looper lets this be called from any thread. It relies on instance, so it
     * needs onCreate to have run.
     */
    public static void showToast(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the SDK configuration with an MSA authenticator that supplies the client id and
     * scopes used by loginOneDrive, and turns on debug-level SDK logging.
     */
    private IClientConfig createClientConfig() {

        final IClientConfig oneDriveCreds = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {

            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }


            @Override
            public String[] getScopes() {
                // These three scopes are the ones requested when the user signs in.
                return new String[] {"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }
        });

        // Verbose SDK logging
        oneDriveCreds.getLogger().setLoggingLevel(LoggerLevel.Debug);

        return oneDriveCreds;
    }



    /**
     * Returns true when there is no active network or it is not connected. In that case it also
     * shows a toast and opens the Wi-Fi settings screen.
     */
    public synchronized boolean handleNoNetwork() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean hasNoNetwork = false;
        if (networkInfo == null || !networkInfo.isConnected()) {
            hasNoNetwork = true;
            Toast.makeText(KKFileManagerApplication.this,
                    KKFileManagerApplication.this.getString(R.string.wifi_unavailable_error_message), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // NEW_TASK is required because this starts an activity from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KKFileManagerApplication.this.startActivity(intent);
        }
        return hasNoNetwork;
    }


    /**
     * Does nothing when no client exists. On success the reference is cleared, so
     * getOneDriveClient throws again until the next login. On failure a toast is shown and the
     * client is kept.
     */
    public void logoutOneDrive() {
        if (this.oneDriveClient.get() != null) {
            this.oneDriveClient.get().getAuthenticator().logout(new ICallback<Void>() {
                @Override
                public void success(final Void ignored) {
                    resetClient(null);
                }

                public void resetClient(Void ignored) {
                    KKFileManagerApplication.this.oneDriveClient.set(null);
                }

                @Override
                public void failure(final ClientException ex) {
                    Toast.makeText(getBaseContext(), "Logout error " + ex, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Throws instead of building a client on demand; a client can only come from loginOneDrive.
     */
    public synchronized IOneDriveClient getOneDriveClient() {
        if (this.oneDriveClient.get() == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }

        return this.oneDriveClient.get();
    }

    /**
     * Builds a client from createClientConfig and runs the interactive login on the given
     * activity. Failures are forwarded to the caller's callback unchanged.
     */
    public synchronized void loginOneDrive(final Activity activity, final ICallback<Void> callback) {

        final OneDriveLoginCallback authenticationCallback = new OneDriveLoginCallback(activity) {
            @Override
            public void success(final IOneDriveClient result) {
                handleClient(result);
            }

            public void handleClient(final IOneDriveClient result) {
                // The client is stored before callback.success runs, so the callback can already
                // call getOneDriveClient.
                KKFileManagerApplication.this.oneDriveClient.set(result);
                callback.success(null);
            }

            @Override
            public void failure(final ClientException error) {
                callback.failure(error);
            }
        };

        new OneDriveClient.Builder().fromConfig(createClientConfig()).loginAndBuildClient(activity, authenticationCallback);
    }


    /* Lazily created bitmap cache. */
    public synchronized LruCache<String, Bitmap> getBitmapCache(){
        // The synchronized accessor ensures only one cache is ever created. LruCache's default
        // sizeOf counts entries, so it holds at most 300 bitmaps.
        if(bitmapCache==null){
            bitmapCache = new LruCache<>(300);

        }

        return bitmapCache;
    }


}
