/*
 * Installs the guest package before each test, then calls service binders from ServiceManager as
 * the guest would, passing the guest's package name or AttributionSource. The shadowed
 * ServiceManager hands back stubs that forward each call to a recording DeviceService. received
 * rewinds that service's last parcel past its token, so the test reads the arguments in AIDL
 * order. Each test checks that the guest's package became the host's and that the other arguments
 * passed unchanged.
 */
package binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.IJobScheduler;
import android.app.job.JobInfo;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.IBluetoothHeadset;
import android.bluetooth.IBluetoothManager;
import android.content.AttributionSource;
import android.content.AttributionSourceState;
import android.content.ComponentName;
import android.content.IRestrictionsManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.ServiceManager;
import android.view.autofill.IAutoFillManager;

import com.android.internal.telephony.IMms;
import com.android.internal.view.IInputMethodManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.autofill.AutofillManagerStub;
import app.packages.PackageInstallTest;
import app.packages.ParseRequest;

@RunWith(RobolectricTestRunner.class)
public class ServiceStubsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String host;
    /**
     * Built from this process's uid with the guest's package name; the bluetooth stubs must swap
     * this source for the host's.
     */
    private final AttributionSource guest = new AttributionSource.Builder(Process.myUid()).setPackageName("guest.app").build();

    @Before
    public void installGuest() throws Exception {
        host = RuntimeEnvironment.getApplication().getPackageName();
        PackageInstallTest.packageManager().install(new ParseRequest(PackageInstallTest.copyGuest(tmp.newFolder()).getPath(), true, true));
    }

    private static IBinder installed(String name) {
        return ServiceManager.getService(name);
    }

    /**
     * What the device's service got, read past its interface token.
     */
    private static Parcel received(String name, String descriptor) {
        // Only the last call is kept, and if no call reached this service, get gives null and the
        // next line throws NullPointerException.
        Parcel data = ShadowDeviceServices.DEVICE.get(name).data;
        data.setDataPosition(0);
        // enforceInterface fails unless the token is this descriptor, and it leaves the position
        // at the first argument.
        data.enforceInterface(descriptor);
        return data;
    }

    private void assertHostSource(Parcel data) {
        AttributionSourceState source = data.readTypedObject(AttributionSourceState.CREATOR);
        assertEquals(host, source.packageName);
    }

    @Test
    public void autofillAndInputMethodHandlersHandOnTheHostsPackage() throws Exception {
        assertTrue(installed("autofill") instanceof AutofillManagerStub);
        // Sent with 0, guest.app and null: the parcel must read 0 and then the host's package, so
        // only the package argument was replaced.
        IAutoFillManager.Stub.asInterface(installed("autofill")).isServiceEnabled(0, "guest.app", null);
        Parcel autofill = received("autofill", IAutoFillManager.Stub.DESCRIPTOR);
        assertEquals(0, autofill.readInt());
        assertEquals(host, autofill.readString());

        // Of the two package arguments only the guest's own, guest.app, is replaced; other.app
        // must arrive as given.
        IInputMethodManager.Stub.asInterface(installed("input_method")).acceptStylusHandwritingDelegation(null, 0, "guest.app", "other.app", 0);
        Parcel input = received("input_method", IInputMethodManager.Stub.DESCRIPTOR);
        assertNull(input.readStrongBinder());
        assertEquals(0, input.readInt());
        assertEquals(host, input.readString());
        assertEquals("other.app", input.readString());
    }

    @Test
    public void bluetoothCallsCarryTheHostsAttributionSource() throws Exception {
        // A null device is written as a typed null, so reading it back as null lines the parcel up
        // for the attribution source that follows.
        IBluetoothHeadset.Stub.asInterface(installed("bluetooth_headset")).connect(null, guest);
        Parcel headset = received("bluetooth_headset", IBluetoothHeadset.Stub.DESCRIPTOR);
        assertNull(headset.readTypedObject(BluetoothDevice.CREATOR));
        assertHostSource(headset);

        // The manager's handlers come per method from createMethodHandler(); one without a source
        // passes unchanged.
        IBluetoothManager manager = IBluetoothManager.Stub.asInterface(installed("bluetooth_manager"));
        manager.getName(guest);
        assertHostSource(received("bluetooth_manager", IBluetoothManager.Stub.DESCRIPTOR));
        // getState takes no source, and received now shows only this latest call, so nothing may
        // follow the token.
        manager.getState();
        assertEquals(0, received("bluetooth_manager", IBluetoothManager.Stub.DESCRIPTOR).dataAvail());
    }

    @Test
    public void jobMmsAndRestrictionsHandlersHandOnTheHostsPackage() throws Exception {
        JobInfo job = new JobInfo.Builder(7, new ComponentName("guest.app", "guest.app.Job")).build();
        // Arguments reach the service in order: the namespace, the job with id 7, then the
        // package, which must now be the host's.
        IJobScheduler.Stub.asInterface(installed("jobscheduler")).scheduleAsPackage("ns", job, "guest.app", 0, "tag");
        Parcel jobs = received("jobscheduler", IJobScheduler.Stub.DESCRIPTOR);
        assertEquals("ns", jobs.readString());
        assertEquals(7, jobs.readTypedObject(JobInfo.CREATOR).getId());
        assertEquals(host, jobs.readString());

        IMms.Stub.asInterface(installed("imms")).deleteStoredMessage("guest.app", Uri.parse("content://mms/1"));
        assertEquals(host, received("imms", IMms.Stub.DESCRIPTOR).readString());

        IRestrictionsManager restrictions = IRestrictionsManager.Stub.asInterface(installed("restrictions"));
        restrictions.getApplicationRestrictions("guest.app");
        assertEquals(host, received("restrictions", IRestrictionsManager.Stub.DESCRIPTOR).readString());
        // This method's handler leaves the package untouched, unlike getApplicationRestrictions on
        // the same binder.
        restrictions.notifyPermissionResponse("guest.app", new PersistableBundle());
        assertEquals("guest.app", received("restrictions", IRestrictionsManager.Stub.DESCRIPTOR).readString());
    }
}
