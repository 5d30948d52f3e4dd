/*
 * Checks under Robolectric that static reflection handles resolve against the real framework:
 * field handles read live values, and a constructor handle builds a hidden subclass. Handles whose
 * class or member is absent stay null rather than throwing. It also fixes how InterfaceCollector
 * turns annotated handle fields into method signatures and bound handles.
 */
package app.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.AttributionSource;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collection;

import app.bundle.BundleManagerRef;
import app.bundle.bridge.BundleMgrBridge;
import app.bundle.bridge.BundleUpdateHook;
import app.content.NativeLibraryHelper;
import app.content.ReferrerIntentAccess;
import app.content2.AttributionSourceHelper;
import app.content2.IntentFilterHelper;
import app.resources.StyleableResources;
import ddm.DdmAppName;
import util.InterfaceCollector;

@RunWith(RobolectricTestRunner.class)
public class MirrorHandlesTest {

    @Test
    public void handlesReadAndCallRealHiddenMembers() {
        IntentFilter filter = new IntentFilter("guest.ACTION");
        // The value is cast through Object to a raw Collection, so the check rests only on it
        // holding the filter's action.
        assertTrue(((Collection<?>) (Object) IntentFilterHelper.actions.readValue(filter)).contains("guest.ACTION"));

        // instantiate takes the constructor's arguments as one Object array, here the intent to
        // wrap and a package name; the result must be the hidden ReferrerIntent class yet keep the
        // wrapped intent's action.
        Intent referrer = ReferrerIntentAccess.referrerIntentConstructor.instantiate(new Object[]{new Intent("a.B"), "guest.pkg"});
        assertEquals("com.android.internal.content.ReferrerIntent", referrer.getClass().getName());
        assertEquals("a.B", referrer.getAction());

        // assertSame requires the helper to return the very CREATOR instance, not an equal one.
        assertSame(AttributionSource.CREATOR, AttributionSourceHelper.getCreator());
        assertTrue(AttributionSourceHelper.isAttributionSourceClass(AttributionSource.class));

        int[] window = StyleableResources.windowStyle.readValue();
        assertTrue(StyleableResources.windowFloatingId.readValue() < window.length);
        // A type-1 argument names the hidden Handle class by string.
        assertEquals(3, NativeLibraryHelper.copyNativeBinariesMethod.method.getParameterCount());
    }

    @Test
    public void mirrorsOfAbsentClassesStayNull() {
        assertNull(BundleManagerRef.getInstance);
        assertNull(BundleManagerRef.getBundleInfo);
        assertNull(BundleMgrBridge.bridgeClass);
        assertNull(BundleMgrBridge.bundleMgrProxy);
        assertNull(BundleUpdateHook.onBundleUpdated);
        assertNull(InterfaceCollector.bind(MirrorHandlesTest.class, "ohos.no.Such"));
    }

    @Test
    public void getSignatureReadsBothAnnotationForms() throws Exception {
        // The returned name differs from the field's name, so it comes from the annotation, which
        // here lists the parameter classes directly.
        Pair<String, Class[]> byClasses = InterfaceCollector.getSignature(DdmAppName.class.getField("setAppNameByStringInt"));
        assertEquals("setAppName", byClasses.first);
        assertArrayEquals(new Class[]{String.class, int.class}, byClasses.second);

        Pair<String, Class[]> byArgs = InterfaceCollector.getSignature(NativeLibraryHelper.class.getField("findSupportedAbiMethod"));
        assertEquals("findSupportedAbi", byArgs.first);
        assertArrayEquals(new Class[]{Class.forName("com.android.internal.content.NativeLibraryHelper$Handle"), String[].class}, byArgs.second);
    }

    @Test(expected = NoSuchMethodException.class)
    public void getSignatureRejectsAFieldWithoutSpec() throws Exception {
        // actions carries no signature annotation, so getSignature throws NoSuchMethodException
        // instead of returning a partial pair.
        InterfaceCollector.getSignature(IntentFilterHelper.class.getField("actions"));
    }

    @Test
    public void aMemberThePlatformLacksLeavesItsHandleNull() {
        // Reading Missing.absent first initializes Missing, so its static block has bound both
        // fields before either is compared.
        assertNull(Missing.absent);
        assertTrue(Missing.present != null);
    }

    public static class Missing {
        static {
            // Each annotated static field of Missing is looked up on File by its ReflectedName;
            // File has no noSuchField, so only present gets a handle, to File.separator.
            InterfaceCollector.bindClass(Missing.class, File.class);
        }

        @ReflectedName(name = "noSuchField")
        public static ReflectStaticField<Object> absent;
        @ReflectedName(name = "separator")
        public static ReflectStaticField<String> present;
    }
}
