package valbeno.com.dropwizsheets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The start (README): the phone boots, the service starts and shows its toast, and is stopped. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() {
        ServiceController<GPsService> service = Phone.boot();
        // Prints the toast rather than asserting it; destroy stops the service and its polling
        // thread.
        System.out.println(ShadowToast.getTextOfLatestToast());
        service.destroy();
    }
}
