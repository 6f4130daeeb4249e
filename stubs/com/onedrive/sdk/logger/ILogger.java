// Stand-in for the OneDrive SDK's logger interface (sign-in service, not served).
package com.onedrive.sdk.logger;

public interface ILogger {

    void setLoggingLevel(LoggerLevel level);
}
