package app.multiapp;

import android.app.Application;

import app.broker.ProcessBroker;
import app.packages.PackageManagerService;
import app.receiver.InstrumentationHook;
import contentsync.SyncContentService;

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
        broker = new ProcessBroker(this, packageManager);
        InstrumentationHook.b().a();
        SyncContentService.getInstance();
    }
}
