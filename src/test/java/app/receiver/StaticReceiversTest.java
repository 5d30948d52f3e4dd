/*
 * Checks how a guest's manifest receivers are served. Starting a guest process registers one
 * StaticReceiver per declared receiver with the host. Broadcasts sent under the adapted action
 * reach the guest receiver with the plain action and its component set. A receiver in another
 * process starts that process first. Further cases cover a null or repeated registration task, a
 * killed process and a process start that fails once.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.broker.AppRecord;
import app.broker.ProcessBroker;
import app.broker.ReceiverRegistry;
import app.multiapp.MultiAppApplication;
import app.packages.PackageInstallTest;
import app.packages.ParseRequest;
import guest.app.PingReceiver;
import services.IntentAdapter;

@RunWith(RobolectricTestRunner.class)
public class StaticReceiversTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context host;
    private ProcessBroker broker;
    private ApplicationInfo guest;

    @Before
    public void installGuest() throws Exception {
        // received is static, so it is emptied before each test to keep out counts from earlier
        // tests.
        PingReceiver.received.clear();
        host = RuntimeEnvironment.getApplication();
        broker = ((MultiAppApplication) host).broker;
        String apk = PackageInstallTest.copyGuest(tmp.newFolder()).getPath();
        // The ApplicationInfo of the installed guest for user 0.
        guest = PackageInstallTest.packageManager().install(new ParseRequest(apk, true, true)).generateApplicationInfo(0, 0);
    }

    private void send(String action) {
        // Sends under the action form that a filter adapted for guest.app and user 0 listens for.
        host.sendBroadcast(new Intent(IntentAdapter.adaptAction(action, "guest.app", 0)));
        // Delivery is queued on the main looper; idling runs it before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long staticReceivers() {
        // Counts only the StaticReceiver instances among the host application's registered
        // receivers.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof app.broker.ReceiverRegistry.StaticReceiver).count();
    }

    @Test
    public void guestReceiversAreRegisteredAndReceiveBroadcasts() {
        broker.startProcess("guest.app", guest, 0, -1);
        // Registration happens on the main looper, so it is seen only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The guest declares two receivers, so two are registered.
        assertEquals(2, staticReceivers());

        send("guest.app.PING");
        assertEquals(1, PingReceiver.received.size());
        assertEquals("guest.app.PING", PingReceiver.received.get(0).getAction());
        // The delivered intent names the guest receiver's component.
        assertEquals(new ComponentName("guest.app", "guest.app.PingReceiver"), PingReceiver.received.get(0).getComponent());

        // The receiver in ":remote" starts its own process first.
        send("guest.app.REMOTE");
        assertEquals(2, PingReceiver.received.size());
        assertEquals("guest.app.RemoteReceiver", PingReceiver.received.get(1).getComponent().getClassName());
        // The record key here is the process name, a '/', and the user.
        assertTrue(broker.processRegistry.records.containsKey("guest.app:remote/0"));
        // Starting the remote process adds no further registrations.
        assertEquals(2, staticReceivers());
    }

    @Test
    public void aNullRecordLogsAnErrorAndASecondRunIsAlreadyDone() {
        // The task can run without a record; it then logs and registers nothing.
        new ReceiverRegistrationTask(broker.processRegistry, (AppRecord) null).run();
        assertTrue(ShadowLog.getLogsForTag("ReceiverRegistrationTask").get(0).msg.startsWith("registerStaticReceiver fail with wrong null"));
        assertEquals(0, staticReceivers());

        AppRecord record = broker.startProcess("guest.app", guest, 0, -1);
        shadowOf(Looper.getMainLooper()).idle();
        new ReceiverRegistrationTask(broker.processRegistry, record).run();
        // The second log entry for the tag: running the task again for a record already registered
        // only logs.
        assertTrue(ShadowLog.getLogsForTag("ReceiverRegistrationTask").get(1).msg.startsWith("registerStaticReceiver already done for guest.app"));
        assertEquals(2, staticReceivers());
    }

    @Test
    public void aKilledProcessGetsNothing() {
        AppRecord record = broker.startProcess("guest.app", guest, 0, -1);
        // Killed before the main looper is idled, so no receiver is registered.
        broker.processRegistry.kill(record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, staticReceivers());
        send("guest.app.PING");
        assertEquals(0, PingReceiver.received.size());
    }

    @Test
    public void aFailedProcessStartKeepsTheRecordSoTheNextBroadcastStartsItAgain() {
        // A broker whose first startProcess returns null and whose later calls start the process
        // normally.
        ProcessBroker failingOnce = new ProcessBroker(host, PackageInstallTest.packageManager()) {
            boolean failed;

            @Override
            public AppRecord startProcess(String processName, ApplicationInfo info, int userId, int callingPid) {
                if (failed) {
                    return super.startProcess(processName, info, userId, callingPid);
                }
                failed = true;
                return null;
            }
        };
        ActivityInfo remote = new ActivityInfo();
        remote.packageName = "guest.app";
        remote.name = "guest.app.RemoteReceiver";
        remote.processName = "guest.app:remote";
        remote.applicationInfo = guest;
        // Built directly, with a record for the main process, for the receiver declared in
        // guest.app:remote.
        ReceiverRegistry.StaticReceiver receiver = failingOnce.receiverRegistry.new StaticReceiver(new AppRecord(guest, "guest.app", 0), remote);

        receiver.onReceive(host, new Intent("guest.app.REMOTE"));
        // The failed start delivers nothing.
        assertEquals(0, PingReceiver.received.size());
        receiver.onReceive(host, new Intent("guest.app.REMOTE"));
        // The second broadcast starts the process and is delivered.
        assertEquals(1, PingReceiver.received.size());
    }
}
