/*
 * Declares the content service offered to guests. It covers content-observer registration and
 * change notification, one-off and periodic sync requests, cancellation, automatic and master sync
 * switches, per-account syncable state, and sync adapter queries. Several operations come in a
 * form with a userId and a form without, and the sync adapter types are given both as platform
 * SyncAdapterType arrays and as lists of SyncAdapterKey. ContentServiceStub is the Binder base
 * that an implementation extends.
 */
package app.ipc;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.SyncRequest;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

import contentsync.SyncAdapterKey;

/**
 * The content service that the engine gives its guests: content observers and sync settings.
 */
public interface ContentServiceInterface {
    void registerObserver(IBinder observer);

    void unregisterObserver(IBinder observer);

    /**
     * This form carries the caller's uid and traffic-stats tag, plus whether the observer wants to
     * hear its own changes.
     */
    void notifyChange(Uri uri, IBinder observer, boolean observerWantsSelfNotifications, int flags, int sTrafficStatsTag, int uid);

    /**
     * This form names a user and whether observers of descendant URIs are also told.
     */
    void notifyChangeForUri(Uri uri, boolean notifyForDescendants, IBinder observer, int flags, int userId);

    Bundle call(String method, Uri uri, int userId);

    /**
     * pollFrequency travels with the one-off request.
     */
    void requestSync(Account account, String authority, Bundle extras, long pollFrequency);

    void requestSyncForUri(String authority, Uri uri, Bundle extras, int userId);

    /**
     * requestSyncRequest takes a request with no user; scheduleSyncRequest adds one.
     */
    void requestSyncRequest(SyncRequest request);

    void scheduleSyncRequest(SyncRequest request, int userId);

    void cancelSync(Account account, String authority, Bundle extras);

    void cancelSyncRequest(SyncRequest request);

    boolean getSyncAutomatically(Account account, String authority, int userId);

    void setSyncAutomaticallyForAccount(Account account, String authority, boolean sync);

    boolean getMasterSyncAutomatically();

    boolean getMasterSyncAutomaticallyForUser(int userId);

    /**
     * There is no per-user setter counterpart of getMasterSyncAutomatically; this one always takes
     * a user.
     */
    void setMasterSyncAutomatically(boolean flag, int userId);

    List<PeriodicSync> getPeriodicSyncs(Account account, String authority, ComponentName component);

    void addPeriodicSync(Account account, String authority, Bundle extras);

    void removePeriodicSync(Account account, String authority, ComponentName component);

    /**
     * Returns an int, not a boolean, so the state can be more than on or off.
     */
    int getIsSyncableForUser(Account account, String authority, int userId);

    void setIsSyncableForUser(Account account, String authority, int syncable);

    void setIsSyncable(Account account, String authority, boolean syncable, int userId);

    boolean isSyncEnabled(Account account, String authority);

    void setSyncAdapterAllowed(Account account, String authority, ComponentName component, int userId);

    boolean isSyncAdapterAllowed(Account account, String authority, ComponentName component, int userId);

    boolean isSyncPending(Account account, String authority, ComponentName component);

    boolean isSyncActive(Account account, String authority, ComponentName component);

    int getSyncStatus(Account account, String authority);

    /**
     * mask selects which status changes reach the callback binder.
     */
    void addStatusChangeListener(int mask, IBinder callback);

    void setBackgroundDataSetting(boolean enabled);

    SyncAdapterType[] getSyncAdapters();

    SyncAdapterType[] getSyncAdapterTypesForUid(int uid);

    /**
     * The same query as getSyncAdapters, answered in the engine's own SyncAdapterKey form, for all
     * users or for one.
     */
    List<SyncAdapterKey> getSyncAdapterTypes();

    List<SyncAdapterKey> getSyncAdapterTypesForUser(int userId);

    String[] getSyncAdapterPackagesForAuthority(String authority, int userId);

    /**
     * Declares no methods of its own; a subclass must implement every operation above.
     */
    abstract class ContentServiceStub extends Binder implements ContentServiceInterface {
    }
}
