package valbeno.com.dropwizsheets;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts GPsService at boot, and tells its polling thread when a charger or a Bluetooth link
 * comes and goes.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Either boot action starts GPsService; the quickboot action has no Intent constant, hence
        // the string.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            context.startService(new Intent(context, GPsService.class));
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)
                || BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // A Bluetooth link counts as a charger here, and the latest event of either kind wins.
            g.charger = true;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)
                || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            g.charger = false;
        }
    }
}
