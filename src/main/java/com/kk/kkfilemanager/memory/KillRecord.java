/*
 * A process-wide map, guarded by the class lock, from process name to the time of its latest kill;
 * a new kill overwrites the old time.
 */
package com.kk.kkfilemanager.memory;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which processes were killed, and when.
 */
public class KillRecord {

    private static final Map<String, Long> killTimes = new HashMap<String, Long>();

    public static synchronized void add(String processName) {
        killTimes.put(processName, System.currentTimeMillis());
    }

    /**
     * When the process was last killed, in milliseconds, or null if never.
     */
    public static synchronized Long getKillTime(String processName) {
        return killTimes.get(processName);
    }
}
