/*
 * Serves content-observer and sync calls for guest apps inside this process. Observers live in a
 * tree keyed by uri authority and path segments, and registration, change notification and the
 * platform's raw observer transactions all reach rootRegistry under lock. Sync settings and
 * request lists go to the shared SyncDatabase, and each change passes through changed(), which
 * saves the database and then tells matching status listeners. Sync adapters are read from the
 * package manager's parsed packages, and package changes or removals prune settings to the
 * authorities of installed adapters. Per-uri sync extras are held only in memory in userObservers.
 */
package contentsync;

import android.accounts.Account;
import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentService;
import android.content.ISyncStatusObserver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
import android.content.pm.ApplicationInfo;
import android.content.res.XmlResourceParser;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.ArrayMap;
import android.util.Pair;
import android.util.SparseArray;

import androidx.core.os.u39fperationCompat;

import app.ipc.ContentServiceInterface;
import app.ipc.PackageChangeObserver;
import app.ipc.PackageDeleteObserver;
import app.multiapp.Logger;
import app.packages.PackageManagerService;

import org.xmlpull.v1.XmlPullParserException;

import parser.ParsedPackage;

import util.SingletonHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Binder implementation of the content service.
 */
public final class SyncContentService extends ContentServiceInterface.ContentServiceStub {

    static {
        u39fperationCompat.init0(230);
    }

    /**
     * One observer chosen to receive a change, copied out under lock so notifyChangeForUri can
     * make the remote onChange calls after releasing it.
     */
    public static final class ObserverRecord {
        public final ObserverRegistry registry;
        public final IContentObserver observer;
        public final boolean notifyDescendants;

        public ObserverRecord(ObserverRegistry registry, IContentObserver observer, boolean notifyDescendants, int userId) {
            this.registry = registry;
            this.observer = observer;
            this.notifyDescendants = notifyDescendants;
        }
    }

    public static final class ObserverRegistry {

        /**
         * A registered observer, linked to the death of the observer's binder.
         */
        public class ObserverDeathRecipient implements IBinder.DeathRecipient {
            /**
             * The lock object handed to addObserver; binderDied synchronizes on it, so removals
             * after a death are serialized with the other edits to the tree.
             */
            public final Object observerKey;
            public final IContentObserver observer;
            public final boolean notifyDescendants;
            public final int userId;

            static {
                u39fperationCompat.init0(437);
            }

           /**
            * Links itself to the observer's binder; if that binder is already dead, linkToDeath
            * throws and binderDied runs at once, so no entry outlives its binder.
            */
           public ObserverDeathRecipient(
                    IContentObserver observer,
                    boolean notifyDescendants,
                    Object observerKey,
                    int pid,
                    int uid,
                    int userId) {
                this.observerKey = observerKey;
                this.observer = observer;
                this.userId = userId;
                this.notifyDescendants = notifyDescendants;
                try {
                    observer.asBinder().linkToDeath(this, 0);
                } catch (RemoteException e) {
                    binderDied();
                }
            }

            @Override
            public void binderDied() {
                // removeObserver here belongs to the enclosing node, so it clears this observer
                // from that node and from every node below it.
                synchronized (observerKey) {
                    removeObserver(observer);
                }
            }
        }

        /** Holds all the registered observers for this {@link ObserverRegistry}. */
        public ArrayList<ObserverDeathRecipient> observers = new ArrayList<>();
        /**
         * Child nodes, found by a linear name search in child(); names stay unique because
         * addObserver reuses an existing child before it adds one.
         */
        public ArrayList<ObserverRegistry> children = new ArrayList<>();
        /** Holds the name of this registry. */
        public String name;

        static {
            u39fperationCompat.init0(175);
        }

        public ObserverRegistry(String name) {
            this.name = name;
        }

        /**
         * Walks down from this node along the uri's segments, creating missing nodes, and adds the
         * observer at the last one. Uri.EMPTY yields no segments, so its observer sits on the root
         * itself.
         */
        public final void addObserver(
                Uri uri,
                int userHandle,
                IContentObserver observer,
                boolean notifyForDescendants,
                Object observersLock,
                int callingUserHandle,
                int uid,
                int pid) {
            synchronized (observersLock) {
                ObserverRegistry node = this;
                for (String segment : segments(uri)) {
                    ObserverRegistry child = node.child(segment);
                    if (child == null) {
                        child = new ObserverRegistry(segment);
                        node.children.add(child);
                    }
                    node = child;
                }
                // node.new binds the recipient to the final node, so its binderDied cleans up from
                // that node downwards.
                node.observers.add(node.new ObserverDeathRecipient(observer, notifyForDescendants, observersLock, pid, uid, userHandle));
            }
        }

        /**
         * The tree's path to a uri: its authority, then its path segments.
         */
        private static List<String> segments(Uri uri) {
            List<String> segments = new ArrayList<>();
            if (uri.getAuthority() != null) {
                segments.add(uri.getAuthority());
                segments.addAll(uri.getPathSegments());
            }
            return segments;
        }

        /**
         * Returns null when no child has that name; addObserver then creates one, and
         * collectObserversForUri stops descending.
         */
        private ObserverRegistry child(String segment) {
            for (ObserverRegistry child : children) {
                if (child.name.equals(segment)) {
                    return child;
                }
            }
            return null;
        }

        public final void collectObservers(
                boolean onlySelf,
                IContentObserver observer,
                boolean notifyForDescendants,
                int userHandle,
                int pid,
                ArrayList<ObserverRecord> recs) {
            // onlySelf: this node is the changed uri or lies below it, so every observer here
            // counts; an ancestor's observers count only when they asked for descendants. The
            // notifying observer counts only when it asked for self-notifications.
            for (ObserverDeathRecipient entry : observers) {
                // Compares the underlying binders rather than the interface wrappers, which can be
                // distinct objects for one binder.
                boolean self = observer != null && entry.observer.asBinder() == observer.asBinder();
                // USER_ALL on either side matches any user, so an observer added by
                // registerObserver hears changes for every user.
                boolean sameUser = entry.userId == userHandle || entry.userId == UserHandle.USER_ALL || userHandle == UserHandle.USER_ALL;
                if ((self && !notifyForDescendants) || !sameUser || (!onlySelf && !entry.notifyDescendants)) {
                    continue;
                }
                recs.add(new ObserverRecord(this, entry.observer, entry.notifyDescendants, entry.userId));
            }
        }

        public void collectObserversForUri(
                Uri uri,
                int userHandle,
                IContentObserver observer,
                boolean notifyForDescendants,
                int pid,
                int callingUserHandle,
                ArrayList<ObserverRecord> recs) {
            ObserverRegistry node = this;
            for (String segment : segments(uri)) {
                node.collectObservers(false, observer, notifyForDescendants, userHandle, pid, recs);
                node = node.child(segment);
                if (node == null) {
                    return;
                }
            }
            // The uri's own node and everything below it.
            ArrayList<ObserverRegistry> below = new ArrayList<>();
            below.add(node);
            // A breadth-first walk: the list grows while it is read, so the index loop reaches
            // every descendant exactly once.
            for (int index = 0; index < below.size(); index++) {
                below.get(index).collectObservers(true, observer, notifyForDescendants, userHandle, pid, recs);
                below.addAll(below.get(index).children);
            }
        }

        /**
         * Recurses into the children first, so those left empty can be pruned on the way back up,
         * then removes matching entries here and unlinks their death recipients. Returns true if
         * any entry in this subtree matched. A node is never pruned by its own call; only its
         * parent removes it.
         */
        public boolean removeObserver(IContentObserver observer) {
            boolean removed = false;
            for (Iterator<ObserverRegistry> it = children.iterator(); it.hasNext(); ) {
                ObserverRegistry child = it.next();
                removed |= child.removeObserver(observer);
                if (child.observers.isEmpty() && child.children.isEmpty()) {
                    it.remove();
                }
            }
            for (Iterator<ObserverDeathRecipient> it = observers.iterator(); it.hasNext(); ) {
                ObserverDeathRecipient entry = it.next();
                if (entry.observer.asBinder() == observer.asBinder()) {
                    it.remove();
                    entry.observer.asBinder().unlinkToDeath(entry, 0);
                    removed = true;
                }
            }
            return removed;
        }

        public final String buildKey(Uri uri, int userId) {
            return userId + ":" + uri;
        }
    }

    /**
     * Added to the package manager's change observers by the constructor; any package change
     * prunes the stored settings again.
     */
    public class AccountCallback extends PackageChangeObserver.Stub {
        static {
            u39fperationCompat.init0(174);
        }

        @Override
        public void onPackageChanged(String packageName, int uid, String name, int userId) {
            keepAdapterAuthorities();
        }
    }

    /**
     * Added to the package manager's delete observers by the constructor; a deleted package prunes
     * the stored settings.
     */
    public class ServiceCallback extends PackageDeleteObserver.Stub {
        static {
            u39fperationCompat.init0(173);
        }

        @Override
        public void onPackageDeleted(String packageName, int uid, String name, Bundle extras, int userId) {
            keepAdapterAuthorities();
        }
    }

    /**
     * Built lazily through FACTORY, which also registers the package-removed receiver.
     */
    static public SyncContentService getInstance() {
        return FACTORY.get();
    }


    public static final SingletonHolder<SyncContentService> FACTORY
            = new SingletonHolder() {
        static {
            u39fperationCompat.init0(171);
        }

        @Override
        public Object create() {
            SyncContentService service = new SyncContentService();
            service.context = ActivityThread.currentApplication();
            IntentFilter removed = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            removed.addDataScheme("package");
            service.context.registerReceiver(service.packageReceiver, removed);
            return service;
        }
    };
    /**
     * The application context set by FACTORY's create(); getStorage and adapters() depend on it.
     */
    public Context context;

    public  HandlerThread handlerThread;

    /**
     * Built on the first getStorage() call.
     */
    public SyncStorage storage = null;

    public BroadcastReceiver packageReceiver;

    /**
     * The period of a periodic sync added without one: a day, in seconds.
     */
    public static final long DEFAULT_PERIOD = 24 * 60 * 60;

    /**
     * Each pair holds a mask of ContentResolver SYNC_OBSERVER_TYPE bits and its listener;
     * changed() tests the mask against the kind of change.
     */
    public final ArrayList<Pair<Integer, ISyncStatusObserver>> statusListeners = new ArrayList<>();

    public boolean started;

    /**
     * The two package callbacks join the package manager's observers, and the receiver of removed
     * packages is registered by create(): each keeps only the settings of installed sync adapters.
     */
    public SyncContentService(){
        PackageManagerService.deleteObservers.add(new ServiceCallback());
        PackageManagerService.changeObservers.add(new AccountCallback());
        this.handlerThread = new HandlerThread("ContentService");
        this.started = false;
        packageReceiver = new BroadcastReceiver() {
            static {
                u39fperationCompat.init0(168);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                keepAdapterAuthorities();
            }
        };
    }

    @Override
    public boolean getMasterSyncAutomaticallyForUser(int userId) {
        // An unset key counts as enabled: master sync defaults to true for each user, stored under
        // "master/<userId>".
        return database().settings.getBoolean("master/" + userId, true);
    }

    @Override
    public Bundle call(String method, Uri uri, int userId) {
        // A uri's own sync, asked for by requestSyncForUri: "cancelSync" drops it, any other
        // method gives its extras.
        if ("cancelSync".equals(method)) {
            removeUriObservers(userId, uri.getAuthority(), uri);
            return null;
        }
        // Looks up the extras that requestSyncForUri stored under the pair ("userId:uri", uri),
        // with the uri's authority as the middle key; returns null when none are stored.
        return getUriObservers(userId, uri.getAuthority()).get(new Pair<>(buildUriKey(uri, userId), uri));
    }

    /**
     * An observer of every uri, for all users.
     */
    @Override
    public void registerObserver(IBinder observer) {
        // Uri.EMPTY has no authority, so the observer goes on the root; with USER_ALL and
        // notifyForDescendants set, it passes the filters for every change.
        rootRegistry.addObserver(Uri.EMPTY, UserHandle.USER_ALL, IContentObserver.Stub.asInterface(observer), true, lock,
                UserHandle.getCallingUserId(), Binder.getCallingUid(), Binder.getCallingPid());
    }

    @Override
    public void unregisterObserver(IBinder observer) {
        // Taken because removeObserver edits the same tree that notifyChangeForUri walks.
        synchronized (lock) {
            rootRegistry.removeObserver(IContentObserver.Stub.asInterface(observer));
        }
    }

    @Override
    public void notifyChange(
            Uri uri,
            IBinder observer,
            boolean observerWantsSelfNotifications,
            int flags,
            int sTrafficStatsTag,
            int uid) {
        // The user comes from the uid, for example uid 1010123 gives user 10, since each user
        // spans 100000 uids.
        notifyChangeForUri(uri, observerWantsSelfNotifications, observer, flags, UserHandle.getUserId(uid));
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // The platform's content-service calls for observers reach the registry and the methods
        // below; every other transaction is the Binder's own.
        String name = IContentService.Stub.getDefaultTransactionName(code);
        if ("registerContentObserver".equals(name)) {
            // Throws SecurityException if the parcel's interface token is not the platform
            // content-service descriptor; the reads below must follow the platform's parcel order.
            data.enforceInterface(IContentService.Stub.DESCRIPTOR);
            Uri uri = data.readTypedObject(Uri.CREATOR);
            boolean notifyForDescendants = data.readBoolean();
            IContentObserver observer = IContentObserver.Stub.asInterface(data.readStrongBinder());
            int userHandle = data.readInt();
            rootRegistry.addObserver(uri, userHandle, observer, notifyForDescendants, lock,
                    UserHandle.getCallingUserId(), Binder.getCallingUid(), Binder.getCallingPid());
        } else if ("unregisterContentObserver".equals(name)) {
            data.enforceInterface(IContentService.Stub.DESCRIPTOR);
            unregisterObserver(data.readStrongBinder());
        } else if ("notifyChange".equals(name)) {
            data.enforceInterface(IContentService.Stub.DESCRIPTOR);
            // One call can carry several uris; each one is notified separately with the same
            // observer, flags and user.
            Uri[] uris = data.createTypedArray(Uri.CREATOR);
            IBinder observer = data.readStrongBinder();
            boolean observerWantsSelfNotifications = data.readBoolean();
            int notifyFlags = data.readInt();
            int userHandle = data.readInt();
            for (Uri uri : uris) {
                notifyChangeForUri(uri, observerWantsSelfNotifications, observer, notifyFlags, userHandle);
            }
        } else {
            // A RemoteException from the superclass is reported as an unhandled transaction.
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                return false;
            }
        }
        // The platform proxies read an exception header from the reply, so the handled calls write
        // "no exception" before returning true.
        reply.writeNoException();
        return true;
    }

    @Override
    public void requestSync(
            Account account, String authority, Bundle extras, long pollFrequency) {
        // pollFrequency becomes the request's period and the flex time is 0; the list is the
        // caller's "pending/<userId>" one, and changed() then saves it.
        database().requests("pending/" + UserHandle.getCallingUserId()).add(new SyncRequestInfo(account, authority, extras, pollFrequency, 0));
        changed(ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }
    @Override
    public void cancelSync(Account account,
                                  String authority,
                                  Bundle extras) {
        // Removes every pending request of the caller that matches account and authority, where
        // null matches any; extras are not compared.
        removeRequests("pending", UserHandle.getCallingUserId(), account, authority);
        changed(ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }

    @Override
    public void notifyChangeForUri(
            Uri uri,
            boolean notifyForDescendants,
            IBinder observer,
            int flags,
            int userId) {
        // Observers are gathered under lock and called after it is released, so no remote call is
        // made while the tree is locked.
        ArrayList<ObserverRecord> records = new ArrayList<>();
        IContentObserver caller = observer != null ? IContentObserver.Stub.asInterface(observer) : null;
        synchronized (lock) {
            rootRegistry.collectObserversForUri(uri, userId, caller, notifyForDescendants, Binder.getCallingPid(), userId, records);
        }
        for (ObserverRecord record : records) {
            try {
                // selfChange is true only for the observer whose binder sent the change.
                record.observer.onChange(record.observer.asBinder() == observer, uri, userId);
            } catch (RemoteException e) {
                // A dead observer is removed by its death recipient.
            }
        }
    }

    @Override
    public SyncAdapterType[] getSyncAdapterTypesForUid(int uid) {
        ArrayList<SyncAdapterType> types = new ArrayList<>();
        // Adapters are read for the uid's own user, then kept only where the package's uid equals
        // the given one.
        for (Pair<ApplicationInfo, SyncAdapterType> adapter : adapters(UserHandle.getUserId(uid))) {
            if (adapter.first.uid == uid) {
                types.add(adapter.second);
            }
        }
        return types.toArray(new SyncAdapterType[0]);
    }

    @Override
    public void setIsSyncableForUser(
            Account account,
            String authority,
            int syncable) {
        // For user 0, authority com.x and an account of type com.y named me, the key is
        // "syncable/0/com.x/com.y/me".
        database().settings.putInt(key("syncable", UserHandle.getCallingUserId(), authority, account), syncable);
        changed(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public void requestSyncForUri(String authority, Uri uri, Bundle extras, int userId) {
        // Keeps a copy of the extras, in memory only, per user and authority; call() with the same
        // uri reads or cancels it. A later request for the same uri replaces the earlier one,
        // because Pair compares both parts by value.
        getUriObservers(userId, authority).put(new Pair<>(buildUriKey(uri, userId), uri), new Bundle(extras));
    }

    @Override
    public boolean isSyncEnabled(
            Account account,
            String authority) {
        int userId = UserHandle.getCallingUserId();
        // All three must hold: master sync on (default true), automatic sync on for the account
        // and authority (default false), and syncable not 0, so an unset syncable of -1 counts as
        // enabled.
        return getMasterSyncAutomaticallyForUser(userId) && getSyncAutomatically(account, authority, userId)
                && getIsSyncableForUser(account, authority, userId) != 0;
    }

    @Override
    public List<PeriodicSync> getPeriodicSyncs(Account account, String authority, ComponentName component) {
        List<PeriodicSync> syncs = new ArrayList<>();
        // component is not used; requests match on the caller's user, account and authority, with
        // null as a wildcard.
        for (SyncRequestInfo request : findRequests("periodic", UserHandle.getCallingUserId(), account, authority)) {
            syncs.add(new PeriodicSync(request.account, request.authority, request.extras, request.period));
        }
        return syncs;
    }

    @Override
    public boolean getSyncAutomatically(Account account, String authority, int userId) {
        // Automatic sync is off until setSyncAutomaticallyForAccount stores true.
        return database().settings.getBoolean(key("auto", userId, authority, account), false);
    }

    @Override
    public void cancelSyncRequest(SyncRequest request) {
        // As in scheduleSyncRequest, periodic requests live in "periodic/<userId>" and notify
        // SETTINGS listeners, while one-off requests live in "pending/<userId>" and notify PENDING
        // listeners.
        removeRequests(request.isPeriodic() ? "periodic" : "pending", UserHandle.getCallingUserId(), request.getAccount(), request.getProvider());
        changed(request.isPeriodic() ? ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS : ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }

    @Override
    public void setSyncAdapterAllowed(Account account, String authority, ComponentName component, int userId) {
        // The flattened component is appended, for example
        // "allowed/0/com.x/com.y/me/com.p/com.p.SyncService", so each component keeps its own
        // flag.
        database().settings.putBoolean(key("allowed", userId, authority, account) + "/" + component.flattenToString(), true);
        changed(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public SyncAdapterType[] getSyncAdapters() {
        return adapterTypes(UserHandle.getCallingUserId());
    }

    @Override
    public boolean isSyncPending(Account account, String authority, ComponentName component) {
        return !findRequests("pending", UserHandle.getCallingUserId(), account, authority).isEmpty();
    }

    @Override
    public void addStatusChangeListener(int mask, IBinder callback) {
        // The mask decides which kinds of change this listener hears in changed().
        statusListeners.add(new Pair<>(mask, ISyncStatusObserver.Stub.asInterface(callback)));
    }

    @Override
    public void setSyncAutomaticallyForAccount(
            Account account,
            String authority,
            boolean sync) {
        database().settings.putBoolean(key("auto", UserHandle.getCallingUserId(), authority, account), sync);
        changed(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public void addPeriodicSync(Account account, String authority, Bundle extras) {
        // Uses DEFAULT_PERIOD (86400 seconds) with flex 0, whatever the caller wanted.
        database().requests("periodic/" + UserHandle.getCallingUserId()).add(new SyncRequestInfo(account, authority, extras, DEFAULT_PERIOD, 0));
        changed(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public void removePeriodicSync(Account account,
                                          String authority,
                                          ComponentName component) {
        // component is not used; every periodic request of the caller for this account and
        // authority is removed.
        removeRequests("periodic", UserHandle.getCallingUserId(), account, authority);
        changed(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public boolean isSyncActive(Account account,
                                       String authority,
                                       ComponentName component) {
        // The engine records syncs; it runs none.
        return false;
    }

    @Override
    public boolean getMasterSyncAutomatically() {
        return getMasterSyncAutomaticallyForUser(UserHandle.getCallingUserId());
    }

    @Override
    public boolean isSyncAdapterAllowed(Account account, String authority, ComponentName component, int userId) {
        // A component is not allowed until setSyncAdapterAllowed stores its flag.
        return database().settings.getBoolean(key("allowed", userId, authority, account) + "/" + component.flattenToString(), false);
    }

    @Override
    public void setMasterSyncAutomatically(boolean flag, int userId) {
        database().settings.putBoolean("master/" + userId, flag);
        changed(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public void setBackgroundDataSetting(boolean enabled) {
        // One global key, not kept per user.
        database().settings.putBoolean("background", enabled);
        changed(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public List<SyncAdapterKey> getSyncAdapterTypes() {
        return getSyncAdapterTypesForUser(UserHandle.getCallingUserId());
    }

    @Override
    public int getSyncStatus(Account account, String authority) {
        // The number of pending requests for the account and authority.
        return findRequests("pending", UserHandle.getCallingUserId(), account, authority).size();
    }

    @Override
    public List<SyncAdapterKey> getSyncAdapterTypesForUser(int userId) {
        List<SyncAdapterKey> keys = new ArrayList<>();
        for (Pair<ApplicationInfo, SyncAdapterType> adapter : adapters(userId)) {
            // Each key carries the package's uid, the adapter's authority as its type, an account
            // with the placeholder name and the adapter's account type, and timestamp 0.
            Account account = new Account(SyncAdapterKey.PLACEHOLDER_ACCOUNT.name, adapter.second.accountType);
            keys.add(new SyncAdapterKey(adapter.first.uid, account, adapter.second.authority, 0L));
        }
        return keys;
    }

    @Override
    public void requestSyncRequest(SyncRequest request) {
        // Filed under the caller's user.
        scheduleSyncRequest(request, UserHandle.getCallingUserId());
    }

    @Override
    public void setIsSyncable(
            Account account,
            String authority,
            boolean syncable,
            int userId) {
        // Stores 1 or 0; getIsSyncableForUser returns -1 while neither this method nor
        // setIsSyncableForUser has set the key.
        database().settings.putInt(key("syncable", userId, authority, account), syncable ? 1 : 0);
        changed(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public int getIsSyncableForUser(Account account, String authority, int userId) {
        return database().settings.getInt(key("syncable", userId, authority, account), -1);
    }

    @Override
    public void scheduleSyncRequest(SyncRequest request,
                                           int userId) {
        // The request's run time is stored as the period and its flex time as flexTime, for
        // periodic and one-off requests alike.
        SyncRequestInfo info = new SyncRequestInfo(request.getAccount(), request.getProvider(), request.getBundle(),
                request.getSyncRunTime(), request.getSyncFlexTime());
        database().requests((request.isPeriodic() ? "periodic/" : "pending/") + userId).add(info);
        changed(request.isPeriodic() ? ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS : ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }

    @Override
    public String[] getSyncAdapterPackagesForAuthority(String authority, int userId) {
        ArrayList<String> packages = new ArrayList<>();
        for (Pair<ApplicationInfo, SyncAdapterType> adapter : adapters(userId)) {
            // A package appears once for each matching service, so a package with two adapters for
            // this authority is listed twice.
            if (adapter.second.authority.equals(authority)) {
                packages.add(adapter.first.packageName);
            }
        }
        return packages.toArray(new String[0]);
    }

    /**
     * synchronized, so concurrent first calls still build only one SyncStorage.
     */
    public final synchronized SyncStorage getStorage() {
        if (storage == null) {
            storage = new SyncStorage(context);
        }
        return storage;
    }

    /**
     * All settings and request lists go through the one SyncDatabase held by storage.
     */
    private SyncDatabase database() {
        return getStorage().delegate;
    }

    private static String key(String kind, int userId, String authority, Account account) {
        // For kind "auto", user 0, authority com.x and an account of type com.y named me, this
        // gives "auto/0/com.x/com.y/me".
        return kind + "/" + userId + "/" + authority + "/" + account.type + "/" + account.name;
    }

    /**
     * Saves the settings and tells the status listeners that asked for that kind of change.
     */
    private void changed(int which) {
        // Saves first and then notifies; with which set to SETTINGS, a listener whose mask has
        // that bit is told, while one with only PENDING is not.
        database().write();
        for (Pair<Integer, ISyncStatusObserver> listener : statusListeners) {
            if ((listener.first & which) != 0) {
                try {
                    listener.second.onStatusChanged(which);
                } catch (RemoteException e) {
                    // A dead listener is told nothing.
                }
            }
        }
    }

    /**
     * The requests of that kind for the account and authority; a null one matches any.
     */
    private List<SyncRequestInfo> findRequests(String kind, int userId, Account account, String authority) {
        List<SyncRequestInfo> found = new ArrayList<>();
        for (SyncRequestInfo request : database().requests(kind + "/" + userId)) {
            // A null account or authority acts as a wildcard, so with both null every request of
            // that kind is returned.
            if ((account == null || account.equals(request.account)) && (authority == null || authority.equals(request.authority))) {
                found.add(request);
            }
        }
        return found;
    }

    private void removeRequests(String kind, int userId, Account account, String authority) {
        // removeAll relies on SyncRequestInfo.equals, so any stored request equal in value to a
        // match is removed too.
        database().requests(kind + "/" + userId).removeAll(findRequests(kind, userId, account, authority));
    }

    /**
     * The sync adapters that the installed guest packages declare, with the ApplicationInfo of
     * each for that user.
     */
    private List<Pair<ApplicationInfo, SyncAdapterType>> adapters(int userId) {
        // Holds the packages map's monitor for the whole scan. For each service with sync-adapter
        // meta-data, it opens the referenced XML resource and reads contentAuthority and
        // accountType from the first start tag; each adapter is reported as user-visible and
        // supporting uploads.
        List<Pair<ApplicationInfo, SyncAdapterType>> adapters = new ArrayList<>();
        PackageManagerService packageManager = PackageManagerService.get();
        synchronized (packageManager.packages) {
            for (ParsedPackage.PackageComponents components : packageManager.packages.values()) {
                for (ParsedPackage.NewService service : components.services) {
                    if (service.metaData == null || !service.metaData.containsKey(SYNC_ADAPTER)) {
                        continue;
                    }
                    ApplicationInfo info = components.owner.generateApplicationInfo(0, userId);
                    // The meta-data value is an XML resource id; when getXml returns null, that
                    // service is skipped.
                    XmlResourceParser parser = context.getPackageManager().getXml(info.packageName, service.metaData.getInt(SYNC_ADAPTER), info);
                    if (parser == null) {
                        continue;
                    }
                    // try-with-resources closes the parser even when parsing fails; a parse error
                    // is logged and only that service is skipped.
                    try (parser) {
                        int event;
                        // Advances to the first start tag, the root element of the adapter XML; a
                        // document without one adds nothing.
                        while ((event = parser.next()) != XmlResourceParser.START_TAG && event != XmlResourceParser.END_DOCUMENT) {
                        }
                        if (event == XmlResourceParser.START_TAG) {
                            String authority = parser.getAttributeValue(ANDROID, "contentAuthority");
                            String accountType = parser.getAttributeValue(ANDROID, "accountType");
                            adapters.add(new Pair<>(info, new SyncAdapterType(authority, accountType, true, true)));
                        }
                    } catch (XmlPullParserException | IOException e) {
                        Logger.error("SyncContentService", "bad sync adapter in " + info.packageName + ": " + e);
                    }
                }
            }
        }
        return adapters;
    }

    /**
     * Meta-data key under which a service names its sync-adapter XML resource.
     */
    private static final String SYNC_ADAPTER = "android.content.SyncAdapter";

    /**
     * Namespace of the android: attributes read from that XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private SyncAdapterType[] adapterTypes(int userId) {
        List<SyncAdapterType> types = new ArrayList<>();
        for (Pair<ApplicationInfo, SyncAdapterType> adapter : adapters(userId)) {
            types.add(adapter.second);
        }
        return types.toArray(new SyncAdapterType[0]);
    }

    /**
     * A package came or went: settings stay only for the authorities of installed sync adapters.
     */
    private void keepAdapterAuthorities() {
        // The set comes from the calling user's adapters; the database then drops the settings of
        // every other authority.
        HashSet<String> authorities = new HashSet<>();
        for (Pair<ApplicationInfo, SyncAdapterType> adapter : adapters(UserHandle.getCallingUserId())) {
            authorities.add(adapter.second.authority);
        }
        database().keepAuthorities(authorities);
    }

    /**
     * Root node of the observer tree; observers of uris without an authority are kept here.
     */
    public final ObserverRegistry rootRegistry = new ObserverRegistry("");

    /**
     * Guards rootRegistry, and is also handed to each death recipient so that deaths take the same
     * lock.
     */
    public final Object lock = new Object();

    /**
     * Maps user id to authority to the pair ("userId:uri", uri) and its extras; requestSyncForUri
     * fills it.
     */
    public final SparseArray<ArrayMap<String, ArrayMap<Pair<String, Uri>, Bundle>>> userObservers = new SparseArray<ArrayMap<String, ArrayMap<Pair<String, Uri>, Bundle>>>();


    /**
     * Walks backwards so removeAt does not shift entries not yet checked; every key with an equal
     * uri is removed, whatever its string part.
     */
    public final void removeUriObservers(int userId, String accountName, Uri uri) {
        ArrayMap<Pair<String, Uri>, Bundle> observers = getUriObservers(userId, accountName);
        for (int index = observers.size() - 1; index >= 0; index--) {
            if (uri.equals(observers.keyAt(index).second)) {
                observers.removeAt(index);
            }
        }
    }

    /**
     * Creates any missing level, so even a read from call() leaves empty maps behind.
     */
    public final ArrayMap<Pair<String, Uri>, Bundle> getUriObservers(int userId, String accountName) {
        ArrayMap<String, ArrayMap<Pair<String, Uri>, Bundle>> accounts = userObservers.get(userId);
        if (accounts == null) {
            accounts = new ArrayMap<>();
            userObservers.put(userId, accounts);
        }
        ArrayMap<Pair<String, Uri>, Bundle> observers = accounts.get(accountName);
        if (observers == null) {
            observers = new ArrayMap<>();
            accounts.put(accountName, observers);
        }
        return observers;
    }

    public final String buildUriKey(Uri uri, int userId) {
        return userId + ":" + uri;
    }
}
