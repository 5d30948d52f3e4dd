/*
 * Instrumentation subclass that installs itself as the ActivityThread's mInstrumentation. Before
 * the swap it copies every instance field of the instrumentation it replaces and keeps that
 * instrumentation in base. Activity creation and finish are then forwarded to base, so inject must
 * succeed before those calls reach the hook. One shared instance comes from FACTORY.
 * ensureInjected reinstalls the hook after something else has replaced it, and
 * ReceiverRegistrationTask calls it once an activity is finished.
 */
package app.receiver;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.core.os.u39fperationCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import util.SingletonHolder;

public class InstrumentationHook extends Instrumentation {

    /**
     * Built in the static block; getInstance returns its get(), and create supplies a hook that is
     * not yet injected.
     */
    public static final SingletonHolder<InstrumentationHook> FACTORY;

    public Object hookState;
    public Instrumentation base;
    /**
     * True only after the latest inject completed. A reflective failure sets it false and leaves
     * base as it was.
     */
    public boolean injected;

    public InstrumentationHook(Options options) {
    }

    public InstrumentationHook() {
    }

    public static InstrumentationHook getInstance() {
        return FACTORY.get();
    }

    /**
     * Makes this the app's instrumentation, keeping the one it replaces in base.
     */
    public final void inject() {
        Instrumentation current = currentInstrumentation();
        // Returning here keeps the hook from copying its own fields and from becoming its own
        // base, which would make every forwarded call recurse.
        if (current == this) {
            return;
        }
        try {
            // The hook carries the state of the instrumentation it replaces.
            for (Field state : Instrumentation.class.getDeclaredFields()) {
                // Static fields belong to the class rather than to the instance, so only
                // per-instance state is copied.
                if (!Modifier.isStatic(state.getModifiers())) {
                    state.setAccessible(true);
                    state.set(this, state.get(current));
                }
            }
            Field field = ActivityThread.class.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            field.set(ActivityThread.currentActivityThread(), this);
            // base and injected are assigned only after the ActivityThread field is set, so a
            // failure part way through does not record a replacement that never took place.
            base = current;
            injected = true;
        } catch (ReflectiveOperationException e) {
            injected = false;
        }
    }

    public final Instrumentation currentInstrumentation() {
        return ActivityThread.currentActivityThread().getInstrumentation();
    }

    @Override
    public void callActivityOnCreate(final Activity activity, final Bundle bundle) {
        // Forwarded unchanged; base is null until inject succeeds.
        base.callActivityOnCreate(activity, bundle);
    }

    @Override
    public void callActivityOnCreate(final Activity activity, final Bundle bundle, final PersistableBundle persistableBundle) {
        base.callActivityOnCreate(activity, bundle, persistableBundle);
    }

    /**
     * The app's instrumentation finishes as the one the hook replaced.
     */
    @Override
    public void finish(int resultCode, Bundle results) {
        base.finish(resultCode, results);
    }

    /**
     * Run after an activity is finished: puts the hook back where the app's instrumentation was
     * replaced meanwhile.
     */
    public void ensureInjected() {
        if (currentInstrumentation() != this) {
            inject();
        }
    }

    static {
        u39fperationCompat.init0(89);
        FACTORY = new SingletonHolder() {
            static {
                u39fperationCompat.init0(45);
            }

            @Override
            public Object create() {
                // The instance created here has no base yet, so callers must run inject before it
                // forwards anything.
                return new InstrumentationHook();
            }
        };
    }

    public static class Options {

    }
}
