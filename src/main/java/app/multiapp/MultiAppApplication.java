/*
 * Builds the engine when the host application starts. The package manager comes first because the
 * process broker takes it. Then the instrumentation hook is injected, the sync content service is
 * created, and stub binders for autofill, Bluetooth, input method, job scheduler, MMS and
 * restrictions are created.
 */
package app.multiapp;

import android.app.Application;

import app.autofill.AutofillManagerStub;
import app.bluetooth.BluetoothHeadsetStub;
import app.bluetooth.BluetoothManagerStub;
import app.broker.ProcessBroker;
import app.inputmethod.InputMethodManagerStub;
import app.job2.JobSchedulerStub;
import app.packages.PackageManagerService;
import app.receiver.InstrumentationHook;
import app.telephony2.TelephonyMmsStub;
import contentsync.SyncContentService;
import restrictions.RestrictionsManagerStub;

/**
 * The host application: creates the engine's parts and sets them going.
 */
public class MultiAppApplication extends Application {
    public PackageManagerService packageManager;
    public ProcessBroker broker;

    @Override
    public void onCreate() {
        super.onCreate();
        packageManager = new PackageManagerService(this);
        // ProcessBroker's constructor builds a ReceiverRegistry that keeps this package manager.
        broker = new ProcessBroker(this, packageManager);
        InstrumentationHook.getInstance().inject();
        SyncContentService.getInstance();
        new AutofillManagerStub();
        new BluetoothHeadsetStub();
        // registerHandlers puts the stub in the ServiceManager's cache in place of the real
        // binder. It is called here only for the Bluetooth manager and MMS stubs.
        new BluetoothManagerStub().registerHandlers();
        new InputMethodManagerStub();
        new JobSchedulerStub();
        new TelephonyMmsStub().registerHandlers();
        new RestrictionsManagerStub();
    }
}
