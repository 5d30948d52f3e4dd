/*
 * Checks under Robolectric that the test application is a MultiAppApplication, and that starting
 * it has set up its package manager and its broker's receiver registry.
 */
package app.multiapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void hostCreatesTheApplicationAndItsParts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MultiAppApplication);
        MultiAppApplication app = (MultiAppApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.packageManager);
        assertNotNull(app.broker.receiverRegistry);
    }
}
