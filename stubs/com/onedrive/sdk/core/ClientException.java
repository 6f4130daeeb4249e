// Stand-in for the OneDrive SDK's client error (sign-in service, not served).
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {

    public ClientException(String message) {
        super(message);
    }
}
