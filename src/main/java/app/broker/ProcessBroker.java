/*
 * Returns the running guest process for a name and user, or creates one. It registers a new record
 * under the broker's lock, then attaches a client outside that lock. The client loads classes from
 * the package's installed APK. The broker also owns the process and receiver registries and gives
 * the receivers a handler on the main looper.
 */
package app.broker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import dalvik.system.PathClassLoader;

import app.packages.PackageManagerService;

/**
 * Starts guest processes and keeps their records; its lock guards each record's client.
 */
public class ProcessBroker {
    public final Context context;
    public final ProcessRegistry processRegistry;
    public final ReceiverRegistry receiverRegistry;

    public ProcessBroker(Context context, PackageManagerService packageManager) {
        this.context = context;
        this.processRegistry = new ProcessRegistry(this);
        this.receiverRegistry = new ReceiverRegistry(this, context, packageManager, new Handler(Looper.getMainLooper()));
    }

    /**
     * Returns the running process, or starts it: its record is made and its client attached. The
     * package must be installed.
     */
    public AppRecord startProcess(String processName, ApplicationInfo info, int userId, int callingPid) {
        AppRecord record;
        // The lookup and insert happen under one lock, so two callers asking for the same key get
        // the same record. A caller that finds an existing record may get it before its client is
        // set; it can wait on attachCondition.
        synchronized (this) {
            String key = ProcessRegistry.key(processName, userId);
            record = processRegistry.records.get(key);
            if (record != null) {
                return record;
            }
            record = new AppRecord(info, processName, userId);
            processRegistry.records.put(key, record);
        }
        // The guest's code comes from its installed package.
        String codePath = receiverRegistry.packageManager.getPackageInfo(userId, info.packageName, 0).applicationInfo.sourceDir;
        // The class loader's parent is the host's loader, so guest classes not found in codePath
        // resolve through the host.
        processRegistry.attach(record, new ProcessClient(context, new PathClassLoader(codePath, context.getClassLoader())));
        return record;
    }
}
