// Stand-in for the OneDrive SDK's Microsoft account authenticator (sign-in service, not served).
package com.onedrive.sdk.authentication;

import android.util.Log;

import com.onedrive.sdk.concurrency.ICallback;

public abstract class MSAAuthenticator {

    public abstract String getClientId();

    public abstract String[] getScopes();

    // Nothing is signed in for real, so logging out always succeeds.
    public void logout(ICallback<Void> callback) {
        Log.d("MSAAuthenticator", "logout " + getClientId());
        callback.success(null);
    }
}
