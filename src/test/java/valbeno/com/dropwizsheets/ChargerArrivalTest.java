package valbeno.com.dropwizsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Alone in its class: a polling thread of another test's service could answer the charger. */
@RunWith(RobolectricTestRunner.class)
public class ChargerArrivalTest {

    @Test
    public void powerConnectedWelcomesAndPowerDisconnectedSaysGoodbye() throws Exception {
        Phone.settings(3, "Car", true, true, false, false, 2, 0);
        GPsService service = Phone.boot().get();
        // Idling lets the service connect and request updates before the first position is
        // simulated.
        Phone.idle();
        // A fix at the announce threshold sets speedt3, without which the thread clears g.charger.
        Phone.fix(51.5, -0.12, 15, 0);

        // The receiver only sets g.charger, and the welcome comes from the polling thread, hence
        // the wait.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(Phone.waitFor(() -> "Welcome".equals(ShadowToast.getTextOfLatestToast()), 5));
        assertEquals("Welcome, check Brake, lights and Lock", shadowOf(service.t1).getLastSpokenText());

        // The goodbye must come more than six seconds after the disconnect, not at once.
        long off = System.currentTimeMillis();
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(Phone.waitFor(() -> "Goodbye".equals(ShadowToast.getTextOfLatestToast()), 15));
        assertTrue(System.currentTimeMillis() - off > 6000);
        assertEquals("Goodbye, check Brake, lights and Door open, Mirror",
                shadowOf(service.t1).getLastSpokenText());
        // With rgChargerf 2 location stays connected for the route log.
        assertTrue(service.mGoogleApiClient.isConnected());
    }
}
