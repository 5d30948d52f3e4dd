/*
 * Runnable that does one of three jobs, chosen by the constructor used. Kind 0 finishes an
 * activity and then reinstalls the instrumentation hook. Kind 1 registers an app's manifest
 * receivers as runtime receivers on the registry's context. Kind 2 delivers a broadcast to one
 * such receiver, starting its process first when needed. target and argument are cast back
 * according to kind; the registry lock guards the receiver map, and the service monitor guards the
 * check on the client.
 */
package app.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Pair;

import app.broker.AppRecord;
import app.broker.ProcessRegistry;
import app.broker.ReceiverRegistry;
import app.content2.IntentFilterHelper;
import app.multiapp.Logger;
import app.packages.PackageManagerService;

import parser.ParsedPackage;

import policy.PackagePolicy;

import services.IntentAdapter;

import util.InterfaceCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ReceiverRegistrationTask implements Runnable {

    private static final String TAG = "ReceiverRegistrationTask";

    // 0: finish activity, 1: register static receivers, 2: deliver broadcast
    public final int kind;
    /**
     * InstrumentationHook, ProcessRegistry or StaticReceiver, matching kind 0, 1 or 2.
     */
    public final Object target;
    /**
     * Activity, AppRecord or Intent, matching kind 0, 1 or 2.
     */
    public final Object argument;

    public ReceiverRegistrationTask(final InstrumentationHook instrumentationHook, final Activity activity) {
        kind = 0;
        target = instrumentationHook;
        argument = activity;
    }

    public ReceiverRegistrationTask(final ProcessRegistry processRegistry, final AppRecord appRecord) {
        kind = 1;
        target = processRegistry;
        argument = appRecord;
    }

    public ReceiverRegistrationTask(final ReceiverRegistry.StaticReceiver staticReceiver, final Intent intent) {
        kind = 2;
        target = staticReceiver;
        argument = intent;
    }

    @Override
    public final void run() {
        switch (kind) {
            // kind 0: the activity is finished first, and then the hook's ensureInjected() is called.
            case 0: {
                InstrumentationHook instrumentationHook = (InstrumentationHook) target;
                Activity activity = (Activity) argument;
                activity.finish();
                instrumentationHook.ensureInjected();
                return;
            }
            // Registers every static receiver of the record's package for its user, at most once
            // per package and user.
            case 1: {
                ProcessRegistry processRegistry = (ProcessRegistry) target;
                AppRecord appRecord = (AppRecord) argument;
                ReceiverRegistry registry = processRegistry.service.receiverRegistry;
                // A null record or a null appInfo falls through to the error log below.
                if (appRecord != null) {
                    ApplicationInfo appInfo = appRecord.appInfo;
                    if (appInfo != null) {
                        int userId = appRecord.userId;
                        String packageName = appInfo.packageName;
                        Map map;
                        try {
                            // The map is fetched under registry.lock; new receivers are later
                            // added to this same map under the same lock.
                            registry.lock.lock();
                            map = registry.getReceivers(userId, packageName, true);
                        } finally {
                            registry.lock.unlock();
                        }
                        // A non-empty map means registration already ran. For example, a second
                        // run for a package with 3 receivers logs "..., 3" and registers nothing.
                        if (map != null && !map.isEmpty()) {
                            Logger.info(TAG, "registerStaticReceiver already done for " + packageName + ", " + map.size());
                            return;
                        }
                        PackageManagerService packageManager = registry.packageManager;
                        ArrayList<ActivityInfo> receiverInfos = new ArrayList<>();
                        // Receivers are gathered only when the package is installed for this user.
                        // They are copied out under the packages monitor, so the filter work below
                        // runs without holding it.
                        if (packageManager.isInstalled(packageName, userId)) {
                            synchronized (packageManager.packages) {
                                ParsedPackage.PackageComponents entry = packageManager.packages.get(packageName);
                                if (entry != null && !InterfaceCollector.isEmpty(entry.receivers)) {
                                    for (ParsedPackage.NewActivity component : entry.receivers) {
                                        receiverInfos.add(component.activityInfo);
                                    }
                                }
                            }
                        }
                        for (ActivityInfo info : receiverInfos) {
                            List<IntentFilter> filters = registry.packageManager.getReceiverFilters(new ComponentName(info.packageName, info.name), userId);
                            if (InterfaceCollector.isEmpty(filters)) {
                                continue;
                            }
                            // Mode 2 for packages that PackagePolicy marks special, otherwise 1;
                            // adaptFilter receives it.
                            int mode = PackagePolicy.isSpecial(packageName) ? 2 : 1;
                            ArrayList<IntentFilter> adaptedFilters = new ArrayList<>(filters.size());
                            // When the mActions handle did not bind, no filter is adapted and the
                            // receiver is skipped.
                            if (IntentFilterHelper.actions != null) {
                                for (IntentFilter filter : filters) {
                                    // Filters with no actions are dropped, and so are filters for
                                    // which adaptFilter returns null. For example, 3 filters where
                                    // one has no actions and one adapts to null leave a single
                                    // filter to register.
                                    if (filter.countActions() > 0) {
                                        IntentFilter adapted = IntentAdapter.adaptFilter(filter, mode, info.packageName, userId);
                                        if (adapted != null) {
                                            adaptedFilters.add(adapted);
                                        }
                                    }
                                }
                            }
                            if (!InterfaceCollector.isEmpty(adaptedFilters)) {
                                try {
                                    registry.lock.lock();
                                    // killed is read under the lock, so a record that died
                                    // meanwhile gets no receivers.
                                    if (!appRecord.killed) {
                                        // One StaticReceiver per component is registered under
                                        // each of its adapted filters, and it runs on
                                        // registry.handler.
                                        ReceiverRegistry.StaticReceiver receiver = registry.new StaticReceiver(appRecord, info);
                                        for (IntentFilter filter : adaptedFilters) {
                                            registry.context.registerReceiver(receiver, filter, null, registry.handler);
                                        }
                                        // Keyed by the receiver's process name and class name; the
                                        // non-empty check above reads these entries.
                                        map.put(new Pair<>(registry.getProcessName(info), info.name), receiver);
                                    }
                                } finally {
                                    registry.lock.unlock();
                                }
                            }
                        }
                        return;
                    }
                }
                Logger.error(TAG, "registerStaticReceiver fail with wrong " + appRecord);
                return;
            }
            // Any kind other than 0 or 1 is delivery; the constructors only ever set 2 here.
            default: {
                ReceiverRegistry.StaticReceiver staticReceiver = (ReceiverRegistry.StaticReceiver) target;
                Intent intent = (Intent) argument;
                ReceiverRegistry registry = staticReceiver.registry;
                AppRecord appRecord = staticReceiver.app;
                ActivityInfo info = staticReceiver.info;
                // A receiver whose process name differs from the record's process needs its own
                // process, which is started below.
                String processName = registry.getProcessName(info);
                if (!TextUtils.equals(processName, appRecord.processName)) {
                    Logger.warn(TAG,
                            "Need start new app for " + info + ", process " + processName + ", current app " + appRecord
                            + " is not the target receiver process");
                    appRecord = registry.service.startProcess(processName, info.applicationInfo, appRecord.userId, -1);
                    // On failure appRecord stays null, delivery is skipped, and staticReceiver.app
                    // keeps its record, so the next broadcast tries the start again.
                    if (appRecord == null) {
                        Logger.warn(TAG,
                                "Unable to launch app " + info.applicationInfo.packageName + "/"
                                + info.applicationInfo.uid + " for receiver " + info + ", process " + processName
                                + ": process is bad");
                    }
                }
                if (appRecord != null) {
                    boolean waitForAttach = false;
                    // The check runs under the service monitor, but the wait happens outside it so
                    // the process can attach meanwhile.
                    synchronized (registry.service) {
                        if (appRecord.client == null && !appRecord.killed) {
                            waitForAttach = true;
                        }
                    }
                    if (waitForAttach) {
                        try {
                            // Waits at most 3000 ms. If the client is still null afterwards, the
                            // check below skips delivery without logging.
                            appRecord.attachCondition.block(3000L);
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Records the record actually used, which may be a newly started process.
                if (appRecord != null) {
                    staticReceiver.app = appRecord;
                }
                // Delivers only to a live record with an attached client; otherwise the broadcast
                // is dropped.
                if (appRecord != null && !appRecord.killed && appRecord.client != null) {
                    try {
                        // The intent is adapted and then pinned to the receiver's component before
                        // scheduling. A failed delivery is logged.
                        IntentAdapter.adaptIntent(intent);
                        intent.setComponent(staticReceiver.component);
                        // staticReceiver.app is the same record as appRecord after the assignment
                        // above.
                        staticReceiver.app.client.scheduleReceiver(intent, staticReceiver.info);
                    } catch (Exception e) {
                        Logger.error(TAG, "deliver " + intent + " to " + info + " fail: " + e);
                    }
                }
                return;
            }
        }
    }

}
