/*
 * Checks the sync settings kept by SyncContentService. Values written through it must survive a
 * new SyncStorage reading the sync file, and periodic syncs and sync requests must be added,
 * reported pending and removed. Sync adapters must be listed from the installed guest package and
 * vanish with it. SyncRequestInfo and SyncAdapterKey must read back what they wrote to a parcel.
 */
package contentsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncStatusObserver;
import android.content.SyncRequest;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.packages.PackageInstallTest;
import app.packages.ParseRequest;

@RunWith(RobolectricTestRunner.class)
public class SyncSettingsTest {
    static final String AUTHORITY = "guest.app.provider";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Account alice = new Account("alice", "guest.account");
    private final Account bob = new Account("bob", "guest.account");
    private SyncContentService service;

    @Before
    public void startWithNoSettings() throws Exception {
        // Robolectric keeps static state from test to test, where a new process starts with none.
        SyncDatabase.instance = null;
        service = SyncContentService.getInstance();
        // The singleton outlives each test, so it gets this test's application context and drops
        // any storage left from a previous test.
        service.context = RuntimeEnvironment.getApplication();
        service.storage = null;
        // The installed guest supplies the sync adapter for AUTHORITY that the adapter test lists
        // and that uninstalling removes.
        PackageInstallTest.packageManager().install(new ParseRequest(PackageInstallTest.copyGuest(tmp.newFolder()).getPath(), true, true));
    }

    @Test
    public void settingsAreKeptInTheSyncFileAndReadBackByANewStorage() {
        ComponentName adapter = new ComponentName("guest.app", "guest.app.SyncService");
        service.setSyncAutomaticallyForAccount(alice, AUTHORITY, true);
        service.setIsSyncable(bob, "other.provider", true, 0);
        service.setIsSyncableForUser(alice, AUTHORITY, 0);
        service.setMasterSyncAutomatically(false, 10);
        service.setSyncAdapterAllowed(alice, AUTHORITY, adapter, 0);

        // Dropping the database and building a fresh SyncStorage makes every read below come from
        // the sync file rather than memory.
        SyncDatabase.instance = null;
        service.storage = new SyncStorage(service.context);
        assertTrue(service.getSyncAutomatically(alice, AUTHORITY, 0));
        assertFalse(service.getSyncAutomatically(bob, AUTHORITY, 0));
        // bob's other.provider was set syncable with true and reads 1; alice's AUTHORITY was set
        // to 0 and reads 0; bob's AUTHORITY was never set and reads -1.
        assertEquals(1, service.getIsSyncableForUser(bob, "other.provider", 0));
        assertEquals(0, service.getIsSyncableForUser(alice, AUTHORITY, 0));
        assertEquals(-1, service.getIsSyncableForUser(bob, AUTHORITY, 0));
        // Master sync was turned off for user 10 only, so getMasterSyncAutomatically with no user
        // still reads true.
        assertFalse(service.getMasterSyncAutomaticallyForUser(10));
        assertTrue(service.getMasterSyncAutomatically());
        assertTrue(service.isSyncAdapterAllowed(alice, AUTHORITY, adapter, 0));
        assertFalse(service.isSyncEnabled(alice, AUTHORITY));
    }

    @Test
    public void periodicSyncsAndRequestsAreAddedAndRemoved() throws Exception {
        List<Integer> statusChanges = new ArrayList<>();
        service.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING, new ISyncStatusObserver.Stub() {
            @Override
            public void onStatusChanged(int which) {
                statusChanges.add(which);
            }
        });
        Bundle extras = new Bundle();
        extras.putString("folder", "inbox");
        // No period is given, so the sync gets DEFAULT_PERIOD.
        service.addPeriodicSync(alice, AUTHORITY, extras);
        assertEquals(SyncContentService.DEFAULT_PERIOD, service.getPeriodicSyncs(alice, AUTHORITY, null).get(0).period);
        // Null extras here still remove the sync that was added with extras.
        service.removePeriodicSync(alice, AUTHORITY, null);
        assertTrue(service.getPeriodicSyncs(alice, AUTHORITY, null).isEmpty());

        service.requestSync(alice, AUTHORITY, extras, 0);
        assertTrue(service.isSyncPending(alice, AUTHORITY, null));
        assertFalse(service.isSyncPending(bob, AUTHORITY, null));
        service.cancelSync(alice, AUTHORITY, extras);
        // After the cancel, alice's status reads 0, while bob's request below makes his read 1.
        assertEquals(0, service.getSyncStatus(alice, AUTHORITY));

        SyncRequest request = new SyncRequest.Builder().setSyncAdapter(bob, AUTHORITY).syncOnce().setExtras(new Bundle()).build();
        service.requestSyncRequest(request);
        assertEquals(1, service.getSyncStatus(bob, AUTHORITY));
        service.cancelSyncRequest(request);
        assertFalse(service.isSyncPending(bob, AUTHORITY, null));
        // Four pending notifications arrive over the steps above, each carrying
        // SYNC_OBSERVER_TYPE_PENDING, which is 2.
        assertEquals(List.of(2, 2, 2, 2), statusChanges);
    }

    @Test
    public void guestSyncAdaptersAreListedAndTheirSettingsGoWithThePackage() {
        assertEquals(AUTHORITY, service.getSyncAdapters()[0].authority);
        assertEquals("guest.account", service.getSyncAdapters()[0].accountType);
        assertArrayEquals(new String[]{"guest.app"}, service.getSyncAdapterPackagesForAuthority(AUTHORITY, 0));
        assertEquals(AUTHORITY, service.getSyncAdapterTypes().get(0).type);
        service.setSyncAutomaticallyForAccount(alice, AUTHORITY, true);

        // Uninstalling the guest removes its adapters and the settings tied to them, so alice's
        // auto-sync, set true just above, reads false.
        PackageInstallTest.packageManager().uninstall("guest.app");
        assertEquals(0, service.getSyncAdapters().length);
        assertFalse(service.getSyncAutomatically(alice, AUTHORITY, 0));
    }

    @Test
    public void bothParcelablesSurviveAParcelRoundTrip() {
        Bundle extras = new Bundle();
        extras.putInt("limit", 5);
        SyncRequestInfo info = new SyncRequestInfo(alice, AUTHORITY, extras, 3600, 60);
        SyncAdapterKey key = new SyncAdapterKey(10123, alice, AUTHORITY, 42L);
        Parcel parcel = Parcel.obtain();
        // Both objects go into one parcel back to back, so each CREATOR must read exactly what its
        // writeToParcel wrote or the second read goes astray.
        info.writeToParcel(parcel, 0);
        key.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(info, SyncRequestInfo.CREATOR.createFromParcel(parcel));
        SyncAdapterKey read = SyncAdapterKey.CREATOR.createFromParcel(parcel);
        assertEquals(List.of(10123, alice, AUTHORITY, 42L), List.of(read.uid, read.account, read.type, read.timestamp));
        // equals also compares the extras: the same account, authority and numbers with an empty
        // bundle are not equal.
        assertFalse(info.equals(new SyncRequestInfo(alice, AUTHORITY, new Bundle(), 3600, 60)));
    }
}
