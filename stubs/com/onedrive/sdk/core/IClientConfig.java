// Stand-in for the OneDrive SDK's client configuration (sign-in service, not served).
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.ILogger;

public interface IClientConfig {

    ILogger getLogger();

    MSAAuthenticator getAuthenticator();
}
