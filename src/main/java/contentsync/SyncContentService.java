package contentsync;

import android.accounts.Account;
import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IContentService;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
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

import util.SingletonHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binder implementation of the content service.
 */
public final class SyncContentService extends ContentServiceInterface.ContentServiceStub {

    static {
        u39fperationCompat.init0(230);
    }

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

    /**
     * One node in a tree of observer registries: the observers registered at this node, plus child
     * registries beneath it.
     */
    public static final class ObserverRegistry {

        /**
         * A registered observer, linked to the death of the observer's binder.
         */
        public class ObserverDeathRecipient implements IBinder.DeathRecipient {
            public final Object observerKey;
            public final IContentObserver observer;
            public final boolean notifyDescendants;
            public final int userId;

            static {
                u39fperationCompat.init0(437);
            }

           /**
            * The fields are assigned before linkToDeath, so a death callback that fires right away
            * already sees them set.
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
                    // If linkToDeath throws RemoteException, binderDied runs here, inside the
                    // constructor, and the record is treated as dead at once.
                    binderDied();
                }
            }

            @Override
            public void binderDied() {
                synchronized (observerKey) {
                    removeObserver(observer);
                }
            }
        }

        /** Holds all the registered observers for this {@link ObserverRegistry}. */
        public ArrayList<ObserverDeathRecipient> observers = new ArrayList<>();
        /**
         * Child registries; together with observers these form the tree that the collect methods
         * walk.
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
         * The caller supplies observersLock, so additions are serialized on whatever object the
         * caller passes in.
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

        private ObserverRegistry child(String segment) {
            for (ObserverRegistry child : children) {
                if (child.name.equals(segment)) {
                    return child;
                }
            }
            return null;
        }

        /**
         * Found observers are appended to recs, which the caller owns; the list is added to, not
         * cleared.
         */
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
                boolean self = observer != null && entry.observer.asBinder() == observer.asBinder();
                boolean sameUser = entry.userId == userHandle || entry.userId == UserHandle.USER_ALL || userHandle == UserHandle.USER_ALL;
                if ((self && !notifyForDescendants) || !sameUser || (!onlySelf && !entry.notifyDescendants)) {
                    continue;
                }
                recs.add(new ObserverRecord(this, entry.observer, entry.notifyDescendants, entry.userId));
            }
        }

        /**
         * Like collectObservers, matches for the given uri are appended to the caller-supplied
         * recs list.
         */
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
            for (int index = 0; index < below.size(); index++) {
                below.get(index).collectObservers(true, observer, notifyForDescendants, userHandle, pid, recs);
                below.addAll(below.get(index).children);
            }
        }

        /**
         * The boolean result reports whether the observer was removed.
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

        /**
         * The key depends on both uri and userId, so the same uri under two users gives two
         * different keys.
         */
        public final String buildKey(Uri uri, int userId) {
            return userId + ":" + uri;
        }
    }

    public class AccountCallback extends PackageChangeObserver.Stub {
        static {
            u39fperationCompat.init0(174);
        }

        @Override
        native public void onPackageChanged(String packageName, int uid, String name, int userId);
    }

    public class ServiceCallback extends PackageDeleteObserver.Stub {
        static {
            u39fperationCompat.init0(173);
        }

        @Override
        native public void onPackageDeleted(String packageName, int uid, String name, Bundle extras, int userId);
    }

    static public SyncContentService getInstance() {
        return FACTORY.get();
    }


    /**
     * Singleton holder for the service; create() builds the one instance that getInstance hands
     * out.
     */
    public static final SingletonHolder<SyncContentService> FACTORY
            = new SingletonHolder() {
        static {
            u39fperationCompat.init0(171);
        }

        @Override
        public Object create() {
            SyncContentService service = new SyncContentService();
            service.context = ActivityThread.currentApplication();
            return service;
        }
    };
    public Context context;

    public  HandlerThread handlerThread;

    public SyncStorage storage = null;

    public boolean started;

    /**
     * The two package callbacks and the broadcast receiver are created here without being stored
     * in any field.
     */
    public SyncContentService(){
        new ServiceCallback();
        new AccountCallback();
        // A HandlerThread has no looper until start() is called; started stays false until then.
        this.handlerThread = new HandlerThread("ContentService");
        this.started = false;
        new  BroadcastReceiver() {
            static {
                u39fperationCompat.init0(168);
            }

            @Override
            public native void onReceive(Context context, Intent intent);
        };
    }

    @Override
    native public boolean getMasterSyncAutomaticallyForUser(int userId);

    @Override
    native public Bundle call(String method, Uri uri, int userId);

    /**
     * An observer of every uri, for all users.
     */
    @Override
    public void registerObserver(IBinder observer) {
        rootRegistry.addObserver(Uri.EMPTY, UserHandle.USER_ALL, IContentObserver.Stub.asInterface(observer), true, lock,
                UserHandle.getCallingUserId(), Binder.getCallingUid(), Binder.getCallingPid());
    }

    @Override
    public void unregisterObserver(IBinder observer) {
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
        notifyChangeForUri(uri, observerWantsSelfNotifications, observer, flags, UserHandle.getUserId(uid));
    }

    /**
     * Every incoming transaction goes through this override before it reaches the interface
     * methods.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // The platform's content-service calls for observers reach the registry and the methods
        // below; every other transaction is the Binder's own.
        String name = IContentService.Stub.getDefaultTransactionName(code);
        if ("registerContentObserver".equals(name)) {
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
            Uri[] uris = data.createTypedArray(Uri.CREATOR);
            IBinder observer = data.readStrongBinder();
            boolean observerWantsSelfNotifications = data.readBoolean();
            int notifyFlags = data.readInt();
            int userHandle = data.readInt();
            for (Uri uri : uris) {
                notifyChangeForUri(uri, observerWantsSelfNotifications, observer, notifyFlags, userHandle);
            }
        } else {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                return false;
            }
        }
        reply.writeNoException();
        return true;
    }

    @Override
    native public void requestSync(
            Account account, String authority, Bundle extras, long pollFrequency);
    @Override
    native public void cancelSync(Account account,
                                  String authority,
                                  Bundle extras);

    @Override
    public void notifyChangeForUri(
            Uri uri,
            boolean notifyForDescendants,
            IBinder observer,
            int flags,
            int userId) {
        ArrayList<ObserverRecord> records = new ArrayList<>();
        IContentObserver caller = observer != null ? IContentObserver.Stub.asInterface(observer) : null;
        synchronized (lock) {
            rootRegistry.collectObserversForUri(uri, userId, caller, notifyForDescendants, Binder.getCallingPid(), userId, records);
        }
        for (ObserverRecord record : records) {
            try {
                record.observer.onChange(record.observer.asBinder() == observer, uri, userId);
            } catch (RemoteException e) {
                // A dead observer is removed by its death recipient.
            }
        }
    }

    @Override
    native public SyncAdapterType[] getSyncAdapterTypesForUid(int uid);

    @Override
    native public void setIsSyncableForUser(
            Account account,
            String authority,
            int syncable);

    @Override
    native public void requestSyncForUri(String authority, Uri uri, Bundle extras, int userId);

    @Override
    native public boolean isSyncEnabled(
            Account account,
            String authority);

    @Override
    native  public List<PeriodicSync> getPeriodicSyncs(Account account, String authority, ComponentName component);

    @Override
    native  public boolean getSyncAutomatically(Account account, String authority, int userId);

    @Override
    native  public void cancelSyncRequest(SyncRequest request);

    @Override
    native  public void setSyncAdapterAllowed(Account account, String authority, ComponentName component, int userId);

    @Override
    native  public SyncAdapterType[] getSyncAdapters();

    @Override
    native  public boolean isSyncPending(Account account, String authority, ComponentName component);

    @Override
    native  public void addStatusChangeListener(int mask, IBinder callback);

    @Override
    native  public void setSyncAutomaticallyForAccount(
            Account account,
            String authority,
            boolean sync);

    @Override
    native  public void addPeriodicSync(Account account, String authority, Bundle extras);

    @Override
    native public void removePeriodicSync(Account account,
                                          String authority,
                                          ComponentName component);

    @Override
    native public boolean isSyncActive(Account account,
                                       String authority,
                                       ComponentName component);

    @Override
    native public boolean getMasterSyncAutomatically();

    @Override
    native public boolean isSyncAdapterAllowed(Account account, String authority, ComponentName component, int userId);

    @Override
    native public void setMasterSyncAutomatically(boolean flag, int userId);

    @Override
    native public void setBackgroundDataSetting(boolean enabled);

    @Override
    native public List<SyncAdapterKey> getSyncAdapterTypes();

    @Override
    native public int getSyncStatus(Account account, String authority);

    @Override
    native public List<SyncAdapterKey> getSyncAdapterTypesForUser(int userId);

    @Override
    native public void requestSyncRequest(SyncRequest request);

    @Override
    native public void setIsSyncable(
            Account account,
            String authority,
            boolean syncable,
            int userId);

    @Override
    native public int getIsSyncableForUser(Account account, String authority, int userId);

    @Override
    public native void scheduleSyncRequest(SyncRequest request,
                                           int userId);

    @Override
    native public String[] getSyncAdapterPackagesForAuthority(String authority, int userId);

    public final native SyncStorage getStorage();

    /**
     * Root of the observer registry tree; all observer registrations hang below it.
     */
    public final ObserverRegistry rootRegistry = new ObserverRegistry("");

    /**
     * Shared monitor object for this service's observer state.
     */
    public final Object lock = new Object();

    /**
     * Three levels of maps: user id, then account name, then a (String, Uri) pair mapped to a
     * Bundle. For example, userObservers.get(0).get(name) gives the map that getUriObservers(0,
     * name) returns.
     */
    public final SparseArray<ArrayMap<String, ArrayMap<Pair<String, Uri>, Bundle>>> userObservers = new SparseArray<ArrayMap<String, ArrayMap<Pair<String, Uri>, Bundle>>>();


    /**
     * Removes entries for a uri from the inner map selected by userId and accountName in
     * userObservers.
     */
    public final void removeUriObservers(int userId, String accountName, Uri uri) {
        ArrayMap<Pair<String, Uri>, Bundle> observers = getUriObservers(userId, accountName);
        for (int index = observers.size() - 1; index >= 0; index--) {
            if (uri.equals(observers.keyAt(index).second)) {
                observers.removeAt(index);
            }
        }
    }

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

    /**
     * Builds a key from both uri and userId, so the same uri under different users never collides.
     */
    public final String buildUriKey(Uri uri, int userId) {
        return userId + ":" + uri;
    }
}
