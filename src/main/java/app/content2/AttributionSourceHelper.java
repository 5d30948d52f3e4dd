/*
 * Gathers reflective handles to the platform AttributionSource class: its static CREATOR, its
 * asScopedParcelState method and its mAttributionSourceState field. The nested ScopedParcelState
 * binds getParcel, which takes no arguments. attributionSourceClass is the Class that bind
 * returned, and the type check compares against it.
 */
package app.content2;

import android.os.Parcel;
import android.os.Parcelable;

import app.reflect.ReflectField;
import app.reflect.ReflectMethod;
import app.reflect.ReflectStaticField;
import app.reflect.ReflectedClassSpec;
import app.reflect.ReflectedName;

import util.InterfaceCollector;

public class AttributionSourceHelper {

    public static Class attributionSourceClass = InterfaceCollector.bind(AttributionSourceHelper.class, "android.content.AttributionSource");

    /**
     * Handle holder for the scoped parcel state type; its getParcel handle is meant for the object
     * that asScopedParcelState returns.
     */
    public static class ScopedParcelState {

        static {
            InterfaceCollector.bind(ScopedParcelState.class, "android.content.AttributionSource$ScopedParcelState");
        }

        @ReflectedClassSpec(name = "getParcel", value = {})
        public static ReflectMethod<Parcel> getParcel;
    }

    /**
     * Gives true only when the class was bound and cls is exactly that class. A null cls, an
     * unbound class or a subclass all give false.
     */
    public static boolean isAttributionSourceClass(Class cls) {
        if (attributionSourceClass == null || cls != attributionSourceClass) {
            return false;
        }
        return true;
    }

    @ReflectedName(name = "CREATOR")
    public static ReflectStaticField<Parcelable.Creator<Parcelable>> creator;

    @ReflectedClassSpec(name = "asScopedParcelState", value = {})
    public static ReflectMethod<Object> asScopedParcelState;

    @ReflectedName(name = "mAttributionSourceState")
    public static ReflectField<Object> attributionSourceState;

    /**
     * Returns null when the CREATOR handle is not bound; otherwise it returns the value read from
     * the static field.
     */
    public static Parcelable.Creator<Parcelable> getCreator() {
        if (creator != null) {
            return creator.readValue();
        }
        return null;
    }
}
