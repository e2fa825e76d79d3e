package valbeno.com.dropwizsheets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.function.BooleanSupplier;

/** Plays the phone: the settings file that the larger app writes, the boot, GPS fixes, time. */
final class Phone {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes OtherF.dat in the order that LoadOther reads it. */
    static void settings(int rtime2, String dtype, boolean cSaftyf, boolean cSpeedf, boolean cMlogf,
                         boolean cSlogf, int rgChargerf, int rgMilesf) throws Exception {
        ObjectOutputStream oos = new ObjectOutputStream(
                new FileOutputStream(new File(app().getFilesDir(), "OtherF.dat")));
        oos.writeInt(rtime2);
        // The second int (awake_f in g) is always written as 0.
        oos.writeInt(0);
        oos.writeObject(dtype);
        oos.writeBoolean(cSaftyf);
        oos.writeBoolean(cSpeedf);
        oos.writeBoolean(cMlogf);
        oos.writeBoolean(cSlogf);
        oos.writeInt(rgChargerf);
        oos.writeInt(rgMilesf);
        // f1ststart, the last field, is always written as false.
        oos.writeBoolean(false);
        oos.close();
    }

    /** Delivers BOOT_COMPLETED, then creates and starts the service that MyReceiver asked for. */
    static ServiceController<GPsService> boot() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Robolectric records startService instead of running it, so the service is built here
        // from that intent.
        Intent started = shadowOf(app()).getNextStartedService();
        if (started == null) throw new AssertionError("MyReceiver started no service at boot");
        // No flags, start id 1.
        return Robolectric.buildService(GPsService.class, started).create().startCommand(0, 1);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix at the given speed in m/s, seconds after the first. */
    static void fix(double lat, double lng, float speed, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(5);
        // Wall-clock time is epoch millis, and elapsed realtime counts from 0, so successive
        // positions are spaced by whole seconds.
        location.setTime(1_700_000_000_000L + second * 1000L);
        location.setElapsedRealtimeNanos(second * 1_000_000_000L);
        // Only listeners already registered receive this, so callers idle after boot until updates
        // are requested.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /** A BLE scan result from a device of this name, to every scan that is running. */
    static void beacon(String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback scan
                : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Only scans running now receive it, with an empty scan record and RSSI -60.
            scan.onLeScan(device, -60, new byte[0]);
        }
        idle();
    }

    /** Runs the main looper while the polling thread works, until the condition holds. */
    static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Idling runs the main-thread work that the polling thread posts, such as toasts and
            // speech, before each check.
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
