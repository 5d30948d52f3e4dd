/*
 * Tracks the host-side receivers that stand in for guest static receivers, grouped by
 * "userId/packageName" and then by (process name, class name). Its lock guards that map. The
 * handler posts work to the main looper. When a StaticReceiver gets a broadcast, it hands its
 * record, component info and the intent to a ReceiverRegistrationTask.
 */
package app.broker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import app.packages.PackageManagerService;
import app.receiver.ReceiverRegistrationTask;

/**
 * The guests' static receivers registered on the host context, per user and package.
 */
public class ReceiverRegistry {
    public final ReentrantLock lock = new ReentrantLock();
    public final ProcessBroker service;
    public final Context context;
    public final PackageManagerService packageManager;
    public final Handler handler;
    /**
     * A plain HashMap; getReceivers is to be called with lock held, as its comment says.
     */
    private final HashMap<String, Map<Pair<String, String>, StaticReceiver>> receivers = new HashMap<>();

    public ReceiverRegistry(ProcessBroker service, Context context, PackageManagerService packageManager, Handler handler) {
        this.service = service;
        this.context = context;
        this.packageManager = packageManager;
        this.handler = handler;
    }

    /**
     * The receivers of a package for a user, keyed by (process name, class name); call it under
     * lock.
     */
    public Map<Pair<String, String>, StaticReceiver> getReceivers(int userId, String packageName, boolean create) {
        // For example, user 0 and package "p" give the key "0/p".
        String key = userId + "/" + packageName;
        Map<Pair<String, String>, StaticReceiver> map = receivers.get(key);
        // With create false, a missing user and package pair returns null instead of an empty map.
        if (map == null && create) {
            map = new HashMap<>();
            receivers.put(key, map);
        }
        return map;
    }

    public String getProcessName(ActivityInfo info) {
        // A component that declares no process runs in its package's default process, so for
        // package "p" with no processName the result is "p".
        return info.processName != null ? info.processName : info.packageName;
    }

    /**
     * Registered on the host for one guest receiver; a broadcast goes on to a kind-2 task.
     */
    public class StaticReceiver extends BroadcastReceiver {
        public final ReceiverRegistry registry = ReceiverRegistry.this;
        /**
         * Not final, so the record can be swapped when the guest process is restarted.
         */
        public AppRecord app;
        public final ActivityInfo info;
        public final ComponentName component;

        public StaticReceiver(AppRecord app, ActivityInfo info) {
            this.app = app;
            this.info = info;
            this.component = new ComponentName(info.packageName, info.name);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the task synchronously on the thread that delivers the broadcast.
            new ReceiverRegistrationTask(this, intent).run();
        }
    }
}
