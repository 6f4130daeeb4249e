// Stand-in for the OneDrive SDK's default configuration (sign-in service, not served):
// holds the authenticator and a logger that writes to android.util.Log.
package com.onedrive.sdk.core;

import android.util.Log;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.logger.LoggerLevel;

public class DefaultClientConfig implements IClientConfig {

    private final MSAAuthenticator authenticator;
    private final ILogger logger = new DefaultLogger();

    private DefaultClientConfig(MSAAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static IClientConfig createWithAuthenticator(MSAAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public ILogger getLogger() {
        return logger;
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return authenticator;
    }

    private static class DefaultLogger implements ILogger {
        @Override
        public void setLoggingLevel(LoggerLevel level) {
            // This only logs the level here; the SDK's logger stores it to filter later messages.
            Log.d("OneDriveSdk", "logging level " + level);
        }
    }
}
