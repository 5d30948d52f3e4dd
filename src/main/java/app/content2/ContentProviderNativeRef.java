/*
 * Binds a static handle to ContentProviderNative.asInterface, which takes an IBinder and yields an
 * IInterface.
 */
package app.content2;

import android.os.IBinder;
import android.os.IInterface;

import app.reflect.ReflectStaticMethod;
import app.reflect.ReflectedClassSpec;

import util.InterfaceCollector;

public class ContentProviderNativeRef {

    static {
        InterfaceCollector.bind(ContentProviderNativeRef.class, "android.content.ContentProviderNative");
    }

    @ReflectedClassSpec(name = "asInterface", value = IBinder.class)
    public static ReflectStaticMethod<IInterface> asInterface;

}
