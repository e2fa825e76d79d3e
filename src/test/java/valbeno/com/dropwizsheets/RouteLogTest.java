/*
 * Drives the route log with GPS fixes: fixes at 15 m/s start a route, still fixes stop it, and the
 * record read back from RouteList1.rt1 is checked. A restarted service and a goodbye that ends a
 * route are covered too.
 */
package valbeno.com.dropwizsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteLogTest {

    // About 100 m of latitude.
    static final double STEP = 0.0009;
    /**
     * Matches a time stamp of year, month, day, hour and minute, joined by underscores and a
     * colon; SpeedTest uses it for its log lines too.
     */
    static final String DATE = "\\d{4}_\\d\\d_\\d\\d_\\d\\d:\\d\\d";

    @Before
    public void settings() throws Exception {
        // The fields of g are static and outlive a test, so route state left by an earlier test
        // would otherwise be resumed by the next one.
        g.speed_f = false;
        g.Dnext = 0;
        g.pLat = 0;
        g.pLng = 0;
        g.Sdelay = 0;
        g.timedata = "";
        Phone.settings(3, "Car", false, false, true, false, 2, 0);
    }

    static void fastFixes(int count) {
        // Each fix is one STEP further north and 4 s later, so three fixes span 0.0018 degrees,
        // about 200 m.
        for (int i = 0; i < count; i++) Phone.fix(51.5 + i * STEP, -0.12, 15, i * 4);
    }

    static void slowFixes(double lat, int first) {
        for (int i = 0; i < 3; i++) Phone.fix(lat, -0.12, 0, first + i * 4);
    }

    /** The one record of RouteList1.rt1, as LoadDatalist2 reads it. */
    static Ddata2 loggedRoute(GPsService service) {
        service.LoadDatalist2();
        assertEquals(1, g.DrouteList.size());
        return g.DrouteList.get(0);
    }

    @Test
    public void fastFixesStartARouteAndSlowFixesStopItWithItsDistance() {
        GPsService service = Phone.boot().get();
        Phone.idle();
        fastFixes(3);
        assertTrue(ShadowToast.showedToast("Start Car"));
        Phone.fix(51.5 + 3 * STEP, -0.12, 15, 12);
        slowFixes(51.5 + 3 * STEP, 16);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Stop Distance = "));

        Ddata2 route = loggedRoute(service);
        assertEquals("Car", route.dType);
        assertTrue(route.dWhen1.matches(DATE));
        assertTrue(route.dWhen2.matches(DATE));
        // The start position is the third fast fix, where the Start toast had come.
        assertEquals(String.format("%.7f, %.7f", 51.5 + 2 * STEP, -0.12), route.dGps1);
        assertEquals(String.format("%.7f, %.7f", 51.5 + 3 * STEP, -0.12), route.dGps2);
        // The distance runs from the first fix: 0.0027 degrees of latitude is about 300 m.
        assertEquals(300, route.dDist, 10);
        assertEquals(0, g.Dnext, 0);
    }

    @Test
    public void aRestartedServiceResumesTheRouteAndCompletesItsRecord() {
        ServiceController<GPsService> first = Phone.boot();
        Phone.idle();
        fastFixes(3);
        first.destroy();
        // Cleared so that the assert below shows the second service reading the route state back,
        // not leftover statics.
        g.speed_f = false;
        g.Dnext = 0;

        GPsService service = Phone.boot().get();
        assertTrue(g.speed_f);
        slowFixes(51.5 + 2 * STEP, 8);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Stop Distance = "));
        // The record that the first service started, completed with the distance carried over.
        Ddata2 route = loggedRoute(service);
        assertTrue(route.dWhen2.matches(DATE));
        // Carried over from the first service, whose three fixes span about 200 m; the still fixes
        // at that latitude add nothing.
        assertTrue(route.dDist >= 200);
    }

    @Test
    public void theGoodbyeClosesARouteInProgress() throws Exception {
        Phone.settings(3, "Car", true, false, true, false, 2, 0);
        GPsService service = Phone.boot().get();
        Phone.idle();
        Phone.beacon("bluerem");
        fastFixes(3);
        assertTrue(g.speed_f);

        assertTrue(Phone.waitFor(() -> !g.speed_f, 15));
        assertTrue(ShadowToast.showedToast("Goodbye"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Stop Distance = "));
        assertTrue(loggedRoute(service).dWhen2.matches(DATE));
    }
}
