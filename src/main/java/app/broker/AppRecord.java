/*
 * Holds one guest process's identity and state: its application, process name and user. killed is
 * set when the process is dropped, and client is filled in on attach. Threads that need a live
 * client wait on attachCondition.
 */
package app.broker;

import android.content.pm.ApplicationInfo;
import android.os.ConditionVariable;

/**
 * One running guest process.
 */
public class AppRecord {
    public final ApplicationInfo appInfo;
    public final String processName;
    public final int userId;
    /**
     * Set by ProcessRegistry.kill under the broker's lock; volatile so readers that skip the lock
     * still see it.
     */
    public volatile boolean killed;
    /**
     * Null until ProcessRegistry.attach sets it under the broker's lock; volatile so a thread
     * released by attachCondition sees the value.
     */
    public volatile ProcessClient client;
    /**
     * Opened when the process's client attaches.
     */
    public final ConditionVariable attachCondition = new ConditionVariable();

    public AppRecord(ApplicationInfo appInfo, String processName, int userId) {
        this.appInfo = appInfo;
        this.processName = processName;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "AppRecord{" + processName + "/" + userId + (killed ? ", killed}" : "}");
    }
}
