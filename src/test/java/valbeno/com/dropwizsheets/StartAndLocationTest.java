/*
 * Checks the service's start: the boot toast, one polling thread however often it is started and
 * none after destroy, a fix delivered once location is connected and the settings check has
 * passed, and the toast shown when GPS is off.
 */
package valbeno.com.dropwizsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLocationTest {

    @Before
    public void settings() throws Exception {
        // Every flag is off and rgChargerf is 2, so location is connected at start.
        Phone.settings(3, "Car", false, false, false, false, 2, 0);
    }

    @Test
    public void bootStartsTheServiceWithItsToast() {
        Phone.boot();
        assertEquals("Route Log Service Started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondStartKeepsOnePollingThreadAndTheStopEndsIt() throws Exception {
        // Counted before boot, since threads of earlier tests in this JVM may still be alive.
        int before = pollingThreads();
        // A second start, with start id 2; the sleep gives any new thread time to appear before
        // counting.
        ServiceController<GPsService> service = Phone.boot().startCommand(0, 2);
        Thread.sleep(500);
        assertEquals(before + 1, pollingThreads());
        service.destroy();
        assertTrue(Phone.waitFor(() -> pollingThreads() == before, 5));
    }

    /** Live threads whose stack runs through one of the service's Runnables. */
    static int pollingThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The service's Runnables are nested classes named GPsService$..., and the break
                // counts a thread once however many run frames it holds.
                if (frame.getClassName().startsWith(GPsService.class.getName() + "$")
                        && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Test
    public void aFixReachesTheServiceAfterConnectAndTheSettingsCheck() {
        GPsService service = Phone.boot().get();
        // Idling runs the posted onConnected and the settings-check callback, after which updates
        // are requested.
        Phone.idle();
        assertTrue(service.mRequestingLocationUpdates);
        Phone.fix(51.5, -0.12, 0, 0);
        assertEquals(51.5, service.mCurrentLocation.getLatitude(), 1e-9);
    }

    @Test
    public void withGpsOffTheServiceToastsThatLocationIsMissing() {
        // With the GPS provider off, the location settings check answers RESOLUTION_REQUIRED.
        shadowOf(Phone.app().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Phone.boot();
        Phone.idle();
        assertEquals("No Location permission or Service Running,", ShadowToast.getTextOfLatestToast());
    }
}
