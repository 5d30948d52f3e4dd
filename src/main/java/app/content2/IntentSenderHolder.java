/*
 * Holds the Class that bind returns for the IIntentSender interface name.
 */
package app.content2;

import util.InterfaceCollector;

public class IntentSenderHolder {

    public static Class intentSenderClass = InterfaceCollector.bind(IntentSenderHolder.class, "android.content.IIntentSender");

}
