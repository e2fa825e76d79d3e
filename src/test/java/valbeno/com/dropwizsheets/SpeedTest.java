/*
 * Checks the spoken speed and the speed log: a fix at 15 m/s is announced and logged, one at 8 m/s
 * is not.
 */
package valbeno.com.dropwizsheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    /** A fix at the given speed in m/s, with no announcement in the last 150 ticks. */
    static String spoken(ShadowTextToSpeech tts, int rgMilesf, float speed, int second) {
        // Clearing speedt2 stands for no announcement in the last 150 ticks, so fixes that follow
        // each other closely can each be spoken.
        g.rgMilesf = rgMilesf;
        g.speedt2 = 0;
        Phone.fix(51.5, -0.12, speed, second);
        return tts.getLastSpokenText();
    }

    @Test
    public void speedsAtTheUnitsThresholdAreAnnouncedWithTheUnitAtAChange() throws Exception {
        Phone.settings(3, "Car", false, true, false, false, 2, 0);
        GPsService service = Phone.boot().get();
        Phone.idle();
        ShadowTextToSpeech tts = shadowOf(service.t1);

        assertNull(spoken(tts, 0, 8, 0));
        // 15 m/s is 33.6 mph, spoken as 33 with the fraction dropped; 8 m/s, about 18 mph, gave
        // nothing. The same 15 m/s is 54 km/h and 29.2 knots below.
        assertEquals("33, miles per hour", spoken(tts, 0, 15, 4));
        assertEquals("54, kilometers per hour", spoken(tts, 1, 15, 8));
        assertEquals("29, knots", spoken(tts, 2, 15, 12));
        // With cSaftyf on, the safety reminder is spoken ahead of the speed.
        g.cSaftyf = true;
        assertEquals("Check Speed and Mirror, Brake and Honk, and Door open, Mirror, 33, miles per hour",
                spoken(tts, 0, 15, 16));
    }

    @Test
    public void theSpeedLogRecordsTimePositionAndSpeed() throws Exception {
        Phone.settings(3, "Car", false, false, false, true, 2, 0);
        Phone.boot();
        Phone.idle();
        Phone.fix(51.5, -0.12, 8, 0);
        Phone.fix(51.5, -0.12, 15, 4);

        List<String> lines = Files.readAllLines(new File(Phone.app().getFilesDir(), "SpeedLog.txt").toPath());
        // A single line, because the 8 m/s fix was not logged and the 15 m/s fix was, as 33 mph.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).matches(RouteLogTest.DATE + " .*"));
        assertTrue(lines.get(0).endsWith(String.format(" %.7f, %.7f 33 mph", 51.5, -0.12)));
    }
}
