/*
 * Boots the service with rgChargerf 0 and shows that a device named bluerem, but not bluerem2,
 * brings the welcome and connects location. It then waits for the polling thread to miss the
 * beacon, say goodbye and disconnect location again.
 */
package valbeno.com.dropwizsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Alone in its class: a polling thread of another test's service could say the goodbye. */
@RunWith(RobolectricTestRunner.class)
public class BeaconArrivalTest {

    @Test
    public void theBeaconWelcomesAndGoodbyeFollowsWhenItIsNoLongerSeen() throws Exception {
        Phone.settings(3, "Car", true, false, false, false, 0, 0);
        GPsService service = Phone.boot().get();

        // A longer name that starts with the beacon's name is not taken for it, so the start toast
        // is still the latest and location stays off.
        Phone.beacon("bluerem2");
        assertEquals("Route Log Service Started", ShadowToast.getTextOfLatestToast());
        assertFalse(service.mGoogleApiClient.isConnected());

        Phone.beacon("bluerem");
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertEquals("Welcome, check Brake, lights and Lock", shadowOf(service.t1).getLastSpokenText());
        assertTrue(service.mGoogleApiClient.isConnected());

        // Nothing renews the sighting, so the goodbye must come from the polling thread; waitFor
        // keeps running the main looper so that its toast can show.
        assertTrue(Phone.waitFor(() -> "Goodbye".equals(ShadowToast.getTextOfLatestToast()), 15));
        assertEquals("Goodbye, check Brake, lights and Door open, Mirror",
                shadowOf(service.t1).getLastSpokenText());
        // With rgChargerf 0 location is dropped at the goodbye, while ChargerArrivalTest with
        // rgChargerf 2 finds it still connected.
        assertFalse(service.mGoogleApiClient.isConnected());
    }
}
