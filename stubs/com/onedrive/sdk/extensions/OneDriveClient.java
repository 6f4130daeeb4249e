// Stand-in for the OneDrive SDK's client and its builder (sign-in service, not served):
// login builds a client from the config and reports success.
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.util.Log;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.IClientConfig;

public class OneDriveClient implements IOneDriveClient {

    private final IClientConfig config;

    private OneDriveClient(IClientConfig config) {
        this.config = config;
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return config.getAuthenticator();
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            // There is no sign-in here, so success comes at once; the SDK first signs the account
            // in.
            Log.d("OneDriveClient", "login " + config.getAuthenticator().getClientId());
            callback.success(new OneDriveClient(config));
        }
    }
}
