/*
 * Instantiates a guest broadcast receiver through the guest's class loader and runs onReceive
 * synchronously on the calling thread, passing the host context it was built with.
 */
package app.broker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

/**
 * The guest process's side: runs the guest's code with the guest's class loader.
 */
public class ProcessClient {
    public final Context context;
    public final ClassLoader classLoader;

    public ProcessClient(Context context, ClassLoader classLoader) {
        this.context = context;
        this.classLoader = classLoader;
    }

    public void scheduleReceiver(Intent intent, ActivityInfo info) throws ReflectiveOperationException {
        // info.name must name a class that the loader can find, with an accessible no-argument
        // constructor; otherwise a ReflectiveOperationException reaches the caller. A new receiver
        // instance is made for every call.
        BroadcastReceiver receiver = (BroadcastReceiver) classLoader.loadClass(info.name).getDeclaredConstructor().newInstance();
        receiver.onReceive(context, intent);
    }
}
