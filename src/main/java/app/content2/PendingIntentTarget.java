/*
 * Binds a handle to IntentSender's mTarget field, typed as IInterface.
 */
package app.content2;

import android.content.IntentSender;
import android.os.IInterface;

import app.reflect.ReflectField;
import app.reflect.ReflectedName;

import util.InterfaceCollector;

public class PendingIntentTarget {

    static {
        InterfaceCollector.bind(PendingIntentTarget.class, IntentSender.class.getName());
    }

    @ReflectedName(name = "mTarget")
    public static ReflectField<IInterface> target;

}
