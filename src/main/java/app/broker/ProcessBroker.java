package app.broker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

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
     * Returns the running process, or starts it: its record is made and its client attached.
     */
    public AppRecord startProcess(String processName, ApplicationInfo info, int userId, int callingPid) {
        AppRecord record;
        synchronized (this) {
            String key = processName + "/" + userId;
            record = processRegistry.records.get(key);
            if (record != null) {
                return record;
            }
            record = new AppRecord(info, processName, userId);
            processRegistry.records.put(key, record);
        }
        processRegistry.attach(record, new ProcessClient(context, context.getClassLoader()));
        return record;
    }
}
