/*
 * Binds a handle to ContentProviderClient's mContentProvider field. The public class object
 * supplies the name, so no string literal is involved.
 */
package app.content2;

import android.content.ContentProviderClient;
import android.os.IInterface;

import app.reflect.ReflectField;
import app.reflect.ReflectedName;

import util.InterfaceCollector;

public class ContentProviderClientRef {

    static {
        InterfaceCollector.bind(ContentProviderClientRef.class, ContentProviderClient.class.getName());
    }

    @ReflectedName(name = "mContentProvider")
    public static ReflectField<IInterface> contentProvider;

}
