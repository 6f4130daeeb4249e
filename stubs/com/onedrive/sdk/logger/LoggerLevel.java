// Stand-in for the OneDrive SDK's log levels (sign-in service, not served).
package com.onedrive.sdk.logger;

public enum LoggerLevel { Debug, Error }
