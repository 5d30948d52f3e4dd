/*
 * Drives the observer registry of the SyncContentService singleton, both through its
 * IContentService binder methods and directly. Recorder observers log each onChange as "selfChange
 * uri userId". The tests check matching by URI, descendant flag and user, and that the notifying
 * observer is skipped. They also cover observers of all content and removal by unregistering or by
 * binder death.
 */
package contentsync;

import static org.junit.Assert.assertEquals;

import android.content.IContentService;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentObserversTest {

    /**
     * onChangeEtc records nothing, so every logged change came through the single-URI onChange.
     */
    static class Recorder extends IContentObserver.Stub {
        final List<String> changes = new ArrayList<>();
        IBinder.DeathRecipient death;

        @Override
        public void onChange(boolean selfChange, Uri uri, int userId) {
            changes.add(selfChange + " " + uri + " " + userId);
        }

        @Override
        public void onChangeEtc(boolean selfChange, Uri[] uris, int flags, int userId) {
        }

        /**
         * Keeps the recipient so a test can call binderDied by hand, since a local stub never
         * dies.
         */
        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            death = recipient;
        }
    }

    private final IContentService content = IContentService.Stub.asInterface(SyncContentService.getInstance());

    @Test
    public void observersGetTheChangesOfTheirUriAndUser() throws Exception {
        Uri parent = Uri.parse("content://observed.one/items");
        Uri uri = Uri.withAppendedPath(parent, "1");
        Recorder exact = new Recorder(), withDescendants = new Recorder(), parentOnly = new Recorder();
        Recorder otherUser = new Recorder(), notifier = new Recorder();
        content.registerContentObserver(uri, false, exact, 0, 33);
        content.registerContentObserver(parent, true, withDescendants, 0, 33);
        content.registerContentObserver(parent, false, parentOnly, 0, 33);
        content.registerContentObserver(uri, false, otherUser, 10, 33);
        content.registerContentObserver(uri, false, notifier, 0, 33);

        // The notifier is passed as the originator without self-notification, so it is skipped.
        // exact matches uri for user 0, and withDescendants matches because uri lies below parent.
        // parentOnly wants no descendants, and otherUser is registered for user 10.
        content.notifyChange(new Uri[]{uri}, notifier, false, 0, 0, 33, "guest.app");
        assertEquals(List.of("false " + uri + " 0"), exact.changes);
        assertEquals(List.of("false " + uri + " 0"), withDescendants.changes);
        assertEquals(List.of(), parentOnly.changes);
        assertEquals(List.of(), otherUser.changes);
        assertEquals(List.of(), notifier.changes);

        // Called directly with selfChange true and the notifier's binder, the change now reaches
        // the notifier itself, marked true.
        SyncContentService.getInstance().notifyChangeForUri(uri, true, notifier.asBinder(), 0, 0);
        assertEquals(List.of("true " + uri + " 0"), notifier.changes);
    }

    @Test
    public void aChangedUriReachesTheObserversBelowItAndThoseOfAllContent() {
        SyncContentService service = SyncContentService.getInstance();
        Uri parent = Uri.parse("content://observed.two/items");
        Recorder child = new Recorder(), everything = new Recorder();
        service.rootRegistry.addObserver(Uri.withAppendedPath(parent, "7"), 10, child, false, service.lock, 10, 0, 0);
        service.registerObserver(everything.asBinder());

        // The uid is user 10's for this app: with an app uid of 10123 it is 1010123, user 10 in
        // the platform's 100000-uid user range. The change to parent still reaches the observer
        // registered below it at parent/7.
        service.notifyChange(parent, null, false, 0, 0, 10 * 100000 + Process.myUid() % 100000);
        assertEquals(1, child.changes.size());
        assertEquals(List.of("false " + parent + " 10"), everything.changes);
        // The service is a singleton kept across tests, so the catch-all observer is removed
        // again.
        service.unregisterObserver(everything.asBinder());
    }

    @Test
    public void unregisteringOrTheObserversDeathRemovesIt() throws Exception {
        SyncContentService service = SyncContentService.getInstance();
        Uri uri = Uri.parse("content://observed.three/items");
        Recorder unregistered = new Recorder(), dead = new Recorder();
        content.registerContentObserver(uri, false, unregistered, 0, 33);
        content.registerContentObserver(uri, false, dead, 0, 33);

        content.unregisterContentObserver(unregistered);
        dead.death.binderDied();
        content.notifyChange(new Uri[]{uri}, null, false, 0, 0, 33, "guest.app");
        assertEquals(List.of(), unregistered.changes);
        assertEquals(List.of(), dead.changes);
    }
}
