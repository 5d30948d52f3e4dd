/*
 * Keeps every intent this guest receiver is handed in one static list; nothing here clears it, so
 * it collects across instances and calls.
 */
package guest.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Guest code: a receiver of the guest package, declared in its manifest.
 */
public class PingReceiver extends BroadcastReceiver {
    public static final List<Intent> received = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
