// Stand-in for the OneDrive SDK's client interface (sign-in service, not served).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.MSAAuthenticator;

public interface IOneDriveClient {

    MSAAuthenticator getAuthenticator();
}
