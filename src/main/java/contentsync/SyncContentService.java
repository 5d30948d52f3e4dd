package contentsync;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Pair;
import android.util.SparseArray;

import androidx.core.os.u39fperationCompat;

import app.ipc.ContentServiceInterface;
import app.ipc.PackageChangeObserver;
import app.ipc.PackageDeleteObserver;

import util.SingletonHolder;

import java.util.ArrayList;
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
            public native void binderDied();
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
        public final native void addObserver(
                Uri uri,
                int userHandle,
                IContentObserver observer,
                boolean notifyForDescendants,
                Object observersLock,
                int callingUserHandle,
                int uid,
                int pid);

        /**
         * Found observers are appended to recs, which the caller owns; the list is added to, not
         * cleared.
         */
        public final native void collectObservers(
                boolean onlySelf,
                IContentObserver observer,
                boolean notifyForDescendants,
                int userHandle,
                int pid,
                ArrayList<ObserverRecord> recs);

        /**
         * Like collectObservers, matches for the given uri are appended to the caller-supplied
         * recs list.
         */
        public native void collectObserversForUri(
                Uri uri,
                int userHandle,
                IContentObserver observer,
                boolean notifyForDescendants,
                int pid,
                int callingUserHandle,
                ArrayList<ObserverRecord> recs);

        /**
         * The boolean result reports whether the observer was removed.
         */
        public native boolean removeObserver(IContentObserver observer);

        /**
         * The key depends on both uri and userId, so the same uri under two users gives two
         * different keys.
         */
        public final native String buildKey(Uri uri, int userId);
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

    static native public SyncContentService getInstance();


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
        native public Object create();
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

    @Override
    native public void registerObserver(IBinder observer);

    @Override
    native public void unregisterObserver(IBinder observer);

    @Override
    native public void notifyChange(
            Uri uri,
            IBinder observer,
            boolean observerWantsSelfNotifications,
            int flags,
            int sTrafficStatsTag,
            int uid);

    /**
     * Every incoming transaction goes through this override before it reaches the interface
     * methods.
     */
    @Override
    native public boolean onTransact(int code, Parcel data, Parcel reply, int flags);

    @Override
    native public void requestSync(
            Account account, String authority, Bundle extras, long pollFrequency);
    @Override
    native public void cancelSync(Account account,
                                  String authority,
                                  Bundle extras);

    @Override
    native public void notifyChangeForUri(
            Uri uri,
            boolean notifyForDescendants,
            IBinder observer,
            int flags,
            int userId);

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
    public final native void removeUriObservers(int userId, String accountName, Uri uri);

    public final native ArrayMap<Pair<String, Uri>, Bundle> getUriObservers(int userId, String accountName);

    /**
     * Builds a key from both uri and userId, so the same uri under different users never collides.
     */
    public final native String buildUriKey(Uri uri, int userId);
}
