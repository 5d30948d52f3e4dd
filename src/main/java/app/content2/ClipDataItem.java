/*
 * Binds a field handle to the mUri field of ClipData's nested Item class.
 */
package app.content2;

import android.net.Uri;

import app.reflect.ReflectField;
import app.reflect.ReflectedName;

import util.InterfaceCollector;

public class ClipDataItem {

    static {
        InterfaceCollector.bind(ClipDataItem.class, "android.content.ClipData$Item");
    }

    @ReflectedName(name = "mUri")
    public static ReflectField<Uri> uri;

}
