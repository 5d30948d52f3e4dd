/*
 * Rewrites broadcast actions so that a receiver registered for one guest package and user hears
 * only the broadcasts addressed to it, and restores the plain action on delivery.
 */
package services;

import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collection;

import app.content2.IntentFilterHelper;

/**
 * Keeps the guests' broadcasts apart from the host's: a guest receiver's filter listens for its
 * actions under a prefix made of the user and receiver package (mode 1); adaptIntent restores the
 * original action. Mode 2 keeps the platform's actions as they are.
 */
public class IntentAdapter {
    public static final String PREFIX = "multiapp.";

    public static String adaptAction(String action, String packageName, int userId) {
        // For example, ("guest.app.PING", "guest.app", 0) gives
        // "multiapp.0/guest.app/guest.app.PING".
        return PREFIX + userId + "/" + packageName + "/" + action;
    }

    public static IntentFilter adaptFilter(IntentFilter filter, int mode, String packageName, int userId) {
        IntentFilter adapted = new IntentFilter(filter);
        // Any mode other than 2 rewrites the actions. The filter passed in is never changed,
        // because a copy is edited.
        if (mode == 2) {
            return adapted;
        }
        // Newer platforms keep the actions in an ArraySet, not the ArrayList that the mirror names.
        Collection<String> actions = (Collection<String>) (Object) IntentFilterHelper.actions.readValue(adapted);
        // Loops over a copy because the live collection is edited inside the loop.
        for (String action : new ArrayList<>(actions)) {
            actions.remove(action);
            actions.add(adaptAction(action, packageName, userId));
        }
        return adapted;
    }

    public static void adaptIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.startsWith(PREFIX)) {
            // Keeps what follows the second '/', so "multiapp.0/guest.app/guest.app.PING" gives
            // back "guest.app.PING", and any '/' inside the action survives.
            intent.setAction(action.substring(action.indexOf('/', action.indexOf('/') + 1) + 1));
        }
    }
}
