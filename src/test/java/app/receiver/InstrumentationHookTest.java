/*
 * Checks that the host's InstrumentationHook is installed as ActivityThread's Instrumentation and
 * that activity creation passes through it. It also checks that a ReceiverRegistrationTask posted
 * with the hook finishes its activity and reinstalls the hook. HostedActivity detects the hook by
 * inspecting its own call stack.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InstrumentationHookTest {

    /**
     * An activity as the host creates one: it records whether its creation passed through the hook.
     */
    public static class HostedActivity extends Activity {
        /**
         * Counts the creations whose call stack held a frame of InstrumentationHook.
         */
        int throughHook;
        PersistableBundle persistentState;

        @Override
        public void onCreate(Bundle bundle, PersistableBundle persistentState) {
            // Stored before super, because Activity's two-argument onCreate goes on to the
            // one-argument one, where the hook is checked.
            this.persistentState = persistentState;
            super.onCreate(bundle, persistentState);
        }

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // Matches by class name, so any frame of the hook in the chain counts, however deep it
            // is.
            if (Arrays.stream(new Throwable().getStackTrace()).anyMatch(frame -> frame.getClassName().equals(InstrumentationHook.class.getName()))) {
                throughHook++;
            }
        }
    }

    @Test
    public void theStartInjectsTheHookAndActivitiesPassThroughIt() {
        InstrumentationHook hook = InstrumentationHook.getInstance();
        assertSame(hook, ActivityThread.currentActivityThread().getInstrumentation());
        assertTrue(hook.injected);
        assertNotNull(hook.base);

        // create() goes through ActivityThread's Instrumentation, so one creation gives a count of
        // 1.
        HostedActivity created = Robolectric.buildActivity(HostedActivity.class).create().get();
        assertEquals(1, created.throughHook);

        HostedActivity persisted = Robolectric.buildActivity(HostedActivity.class).get();
        PersistableBundle state = new PersistableBundle();
        // Calling the hook directly with a PersistableBundle must reach the two-argument onCreate
        // and still pass through the hook once.
        hook.callActivityOnCreate(persisted, null, state);
        assertEquals(1, persisted.throughHook);
        assertSame(state, persisted.persistentState);
    }

    @Test
    public void kindZeroTaskFinishesTheActivityAndPutsTheHookBack() {
        InstrumentationHook hook = InstrumentationHook.getInstance();
        HostedActivity activity = Robolectric.buildActivity(HostedActivity.class).create().get();
        // Puts the base Instrumentation back, so the test can see that the task reinstalls the
        // hook.
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mInstrumentation", hook.base);

        new Handler(Looper.getMainLooper()).post(new ReceiverRegistrationTask(hook, activity));
        // Runs the posted task on the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertSame(hook, ActivityThread.currentActivityThread().getInstrumentation());
    }
}
