/*
 * Logs routes and announces speed from a started background service, using location fixes, a
 * Bluetooth LE device and a charger flag. A polling thread ticks every 1750 ms and counts down
 * g.speedt, g.speedt2, g.speedt3 and g.ztime2. When the named LE device or the charger flag
 * appears or lapses, it sends welcome or goodbye messages to a main-thread Handler. Location
 * updates from Google Play services start once a settings check succeeds and feed
 * onLocationChanged into updateLocationUI. That method opens a route record after sustained speed
 * above 10 km/h, adds up distance, closes the record after a countdown of slow updates, and speaks
 * or logs the speed. onCreate must run first, since it sets the file paths, handlers,
 * text-to-speech engine and API client that onStartCommand and the callbacks use.
 */
package valbeno.com.dropwizsheets;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GPsService  extends Service  implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ResultCallback<LocationSettingsResult> {


    private static final long SCAN_PERIOD = 10000;
    int permissionCheck;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by scanLeDevice so that a repeated enable or disable does not start or stop the LE scan
     * a second time.
     */
    private boolean mScanning;
    private Handler mHandler;
    private Handler mHandler2;
    private Handler mHandler3;

    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Set true by onStartCommand and false first thing in onDestroy. The polling thread checks it
     * on every tick and calls stopSelf once it is false.
     */
    static  boolean isRunning = false;
    // The polling thread of this service, started by the first onStartCommand.
    private Thread pollThread;
    /**
     * Toast text, paired with msgt1 as the speech text. The polling thread or the scan callback
     * sets both just before sending a message to mHandler, which reads them on the main thread.
     */
    private static String msg1 = "";
    private static String msgt1 = "";
    /**
     * Context for the toasts shown inside the handlers; set to this in onCreate.
     */
    Service act1;
    /**
     * Static file references set in onCreate and used by every load and save method. Before
     * onCreate they are null, and those methods just log the resulting exception.
     */
    static File cache_dir;
    static File other_f;
    static File other_f2;
    static File droplist_f;
    static File speedlog_f;

    /**
     * Created in onCreate, with its language set once initialisation reports no error; shut down
     * in onDestroy.
     */
    TextToSpeech t1;
    /**
     * Registered six times in onCreate for different actions and removed by the single
     * unregisterReceiver call in onDestroy.
     */
    MyReceiver broadCastReceiver = new MyReceiver();


    //Gps TAG
    private static final String TAG = "sheetsa2";

    protected static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 4000;

    /**
     * The fastest rate for active location updates. Exact. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    // Keys for storing activity state in the Bundle.
    protected final static String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    protected final static String KEY_LOCATION = "location";
    protected final static String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;

    // Labels.
    protected String mLatitudeLabel;
    protected String mLongitudeLabel;
    protected String mLastUpdateTimeLabel;

    /**
     * Tracks the status of the location updates request. Set once location updates have been
     * requested and cleared once they have been removed.
     */
    protected Boolean mRequestingLocationUpdates;

    /**
     * Time when the location was updated represented as a String.
     */
    protected String mLastUpdateTime;

    /**
     * Main-thread handler that delays the route broadcast in logstart and logstop by one second.
     */
    private Handler mHandler4;

    /**
     * Registers this service for both connection outcomes. The client is only built here;
     * onStartCommand, the polling thread or the scan callback connect it later, and onConnected
     * runs once the connection completes.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request with a 4 second update interval, a 2 second fastest
     * interval and high accuracy priority.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Needs mLocationRequest to exist already, which is why onCreate calls
        // createLocationRequest before this method.
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} method, with the results provided through a {@code PendingResult}.
     */
    protected void checkLocationSettings() {
        // Called from onConnected, so the client is connected. The answer arrives asynchronously
        // in onResult because this service is the result callback.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        result.setResultCallback(this);
    }

    /**
     * The callback invoked when
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} is called. Starts location updates if the settings are adequate,
     * otherwise shows a message when a resolution would be required.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Status codes other than the two handled here leave location updates off and show no
        // message.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // A Service cannot display the settings request dialog, so only inform the user.
                Toast.makeText(this, "No Location permission or Service Running,", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Handles the Start Updates button by checking the location settings.
     */
    public void startUpdatesButtonHandler(View view) {
        checkLocationSettings();
    }

    /**
     * Handles the Stop Updates button, and requests removal of location updates.
     */
    public void stopUpdatesButtonHandler(View view) {
        stopLocationUpdates();
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // This service is the listener, so each fix reaches onLocationChanged. The flag is set
        // when the request's result arrives, whatever that status is.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mRequestingLocationUpdates = true;
            }
        });
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // The flag is cleared when the removal result arrives, whatever its status; onDestroy and
        // the goodbye path call this only while the client is connected.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mRequestingLocationUpdates = false;
            }
        });
    }

    /**
     * Processes the current location.
     */
    private void updateUI() {
        updateLocationUI();
    }

    /**
     * Tracks distance and route start/stop from the current location and announces or logs the speed.
     */

    private void updateLocationUI() {
        // Counts every call, even one without a fix. The toasts below use it so they show only on
        // every tenth update.
        g.Rtime3++;
        // mCurrentLocation is null when onConnected found no last location; such a call still
        // counts in Rtime3.
        if (mCurrentLocation == null) return;
        double speed = 0;
        // Route logging needs a fix with both speed and accuracy, and cMlogf set. Speed arrives in
        // m/s and is turned into km/h, so 10 m/s gives (10 / 1000) * 3600 = 36 km/h.
        if (mCurrentLocation.hasSpeed() && mCurrentLocation.hasAccuracy() && g.cMlogf) {
            g.lat1 = mCurrentLocation.getLatitude();
            g.lng1 = mCurrentLocation.getLongitude();
            speed = (mCurrentLocation.getSpeed() / 1000) * 3600;

            // These Location objects are built only to call distanceTo between the current and the
            // previous point.
            Location curr1 = new Location("");  // provider name is unecessary
            curr1.setLatitude(g.lat1);
            curr1.setLongitude(g.lng1);
            Location prev1 = new Location("");  // provider name is unecessary
            prev1.setLatitude(g.pLat);
            prev1.setLongitude(g.pLng);

            // pLat and pLng both zero mean there is no previous point; logstop resets them to
            // that. Distance in metres is added to Dnext only above 10 km/h, so fixes at 10 km/h
            // or less add none.
            if (g.pLat != 0 || g.pLng != 0) {
                if (speed > 10) {
                    double k = curr1.distanceTo(prev1);
                    g.Dnext += k;
                }
            }
            // Each update above 10 km/h increments Sdelay and refills the Rtime1 stop countdown
            // from Rtime2. Clearing timedata lets the next slow spell stamp its own stop time.
            if (speed > 10) {
                g.Sdelay++;
                g.timedata = "";
                g.Rtime1 = g.Rtime2;
                if (g.awake_f == 1 && (g.Rtime3 % 10) == 0) {
                    Toast.makeText(this, Integer.toString(g.Rtime1), Toast.LENGTH_SHORT).show();
                }
                // A route opens on the third fast update since Sdelay was last cleared, as Sdelay
                // goes 1, 2, 3. speed_f then marks the route as open and is saved at once, so a
                // restarted service still sees it through LoadOther2.
                if (!g.speed_f && g.Sdelay > 2) {
                    g.speed_f = true;
                    logstart();
                    this.SaveOther2();
                }
                // The previous point moves only on fast updates, so the next distance is measured
                // from the last fast fix. While a route is open, its progress is saved on every
                // twentieth update.
                g.pLat = g.lat1;
                g.pLng = g.lng1;
                if (g.speed_f && (g.Rtime3 % 20) == 0) {
                    this.SaveOther2();
                }
            }
            // Speeds from 5 km/h upward also refill the countdown. So speeds between 5 and 10 km/h
            // neither add distance nor let the route close.
            if (speed >= 5) {
                g.Rtime1 = g.Rtime2;
            }
            // The countdown only runs when rgChargerf is 2. timedata keeps the time of the first
            // slow update, which logstop later stores as the end time.
            if (speed < 5 && g.rgChargerf == 2) {
                g.Sdelay = 0;
                if (g.timedata.equals("")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm");
                    g.timedata = sdf.format(new Date());
                }

                if (g.speed_f && (g.Rtime1 % 10) == 0) {
                    Toast.makeText(this, Integer.toString(g.Rtime1) + " " + g.dtype, Toast.LENGTH_SHORT).show();
                }
                if (!g.speed_f && g.awake_f == 1 && (g.Rtime3 % 10) == 0) {
                    Toast.makeText(this, "0" + " " + g.dtype, Toast.LENGTH_SHORT).show();
                }
                // Rtime1 falls by one per slow update and stops at zero. With Rtime2 = 30 and
                // updates about 4 s apart, a route closes roughly 120 s after speed drops below 5
                // km/h.
                if (g.Rtime1 > 0) {
                    g.Rtime1--;
                }
                // speed_f is cleared before logstop, so the route closes once. The state saved
                // afterwards holds the distance and previous point that logstop reset.
                if (g.speed_f && g.Rtime1 <= 0) {
                    g.speed_f = false;
                    logstop();
                    this.SaveOther2();
                }
            }
        } else if (g.cMlogf && g.rgChargerf == 2) {
            g.Sdelay = 0;
            if (g.timedata.equals("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm");
                g.timedata = sdf.format(new Date());
            }
            if (g.speed_f && (g.Rtime1 % 10) == 0) {
                Toast.makeText(this, Integer.toString(g.Rtime1) + " " +g.dtype, Toast.LENGTH_SHORT).show();
            }
            if (!g.speed_f && g.awake_f == 1 && (g.Rtime3 % 10) == 0) {
                Toast.makeText(this, "0" + " " + g.dtype, Toast.LENGTH_SHORT).show();
            }
            if (g.Rtime1 > 0) {
                g.Rtime1--;
            }
            if (g.speed_f && g.Rtime1 <= 0) {
                g.speed_f = false;
                logstop();
                SaveOther2();
            }
        }
        // The announcer runs when either voice (cSpeedf) or speed logging (cSlogf) is on,
        // independently of the route block above, and converts speed again by rgMilesf. For
        // example, 10 m/s gives 22.37 mph (22), 36 km/h, or 19.44 knots (19).
        if (mCurrentLocation.hasSpeed() && mCurrentLocation.hasAccuracy() && (g.cSpeedf || g.cSlogf)) {
            g.lat1 = mCurrentLocation.getLatitude();
            g.lng1 = mCurrentLocation.getLongitude();
            String speedmsg;
            String logline;
            int checkval;
            switch (g.rgMilesf) {
                case 0:
                    speed = (mCurrentLocation.getSpeed() / 1609.344) * 3600;
                    speedmsg = ", miles per hour";
                    logline = " mph";
                    checkval = 20;
                    break;
                case 1:
                    speed = (mCurrentLocation.getSpeed() / 1000) * 3600;
                    speedmsg = ", kilometers per hour";
                    logline = " kmph";
                    checkval = 30;
                    break;
                case 2:
                    speed = (mCurrentLocation.getSpeed() / 1852) * 3600;
                    speedmsg = ", knots";
                    logline = " knots";
                    checkval = 20;
                    break;
                default:
                    // speed keeps the value from the route logging pass
                    speedmsg = "";
                    logline = "";
                    checkval = 0;
            }

            int speed_i = (int) speed;


            // Below the threshold (20 mph, 30 km/h or 20 knots), only the baseline speedp follows
            // the speed, so a threshold crossing is compared with a recent value. At or above it,
            // speedt3 is refilled to 900 ticks, which stops the polling thread from clearing
            // g.charger.
            if (speed_i >= checkval) {
                g.speedt3 = 900;
                int diff1 = speed_i - g.speedp;
                int diff2 = g.speedp - speed_i;
                // A change of 3 or more from speedp clears speedt and moves the baseline; a change
                // of 1 or 2 does neither. For example, speedp 30 and speed 34 give diff1 = 4.
                if (diff1 > 2 || diff2 > 2) {
                    g.speedt = 0;
                    g.speedp = speed_i;
                }
                // A full announcement needs a speed change of 3 or more and no announcement in the
                // last 150 ticks (about 4.4 min). QUEUE_FLUSH interrupts any speech in progress.
                if ((diff1 > 2 || diff2 > 2) && g.speedt2 == 0) {
                    // cSaftyf takes precedence, and its phrase includes the speed. Setting speedt
                    // to 15 afterwards keeps the short repeat below from firing on this same
                    // update.
                    if (g.cSaftyf) {
                        t1.speak("Check Speed and Mirror, Brake and Honk, and Door open, Mirror, " + Integer.toString(speed_i) + speedmsg, TextToSpeech.QUEUE_FLUSH, null);
                    } else if (g.cSpeedf) {
                        t1.speak(Integer.toString(speed_i) + speedmsg, TextToSpeech.QUEUE_FLUSH, null);
                    }
                    if(g.cSlogf) {
                        logspeed(Integer.toString(speed_i) + logline);
                    }
                    g.speedt2 = 150;
                    g.speedt = 15;
                }
                // Reached when speedt has run out, or was just cleared by a change while speedt2
                // still blocks the full phrase. The bare number is queued behind any current
                // speech and repeats at most every 15 ticks, about 26 s.
                if (g.speedt == 0) {
                    if(g.cSpeedf) {
                        t1.speak(Integer.toString(speed_i), TextToSpeech.QUEUE_ADD, null);
                    }
                    if(g.cSlogf) {
                        logspeed(Integer.toString(speed_i) + logline);
                    }
                    g.speedt = 15;
                }
            } else {
                g.speedp = speed_i;
            }
        }
    }

    /**
     * Appends one line to SpeedLog.txt: the time, latitude and longitude to 7 decimals, then the
     * given text, for example 34 mph. The file is opened in append mode for each call, and any
     * failure is only logged.
     */
    void logspeed(String s){
        try {
            FileWriter fw = new FileWriter(speedlog_f, true);
            fw.write(new SimpleDateFormat("yyyy_MM_dd_HH:mm").format(new Date()) + " "
                    + String.format("%.7f",g.lat1) + ", " + String.format("%.7f",g.lng1) + " " + s + "\n");
            fw.close();
        } catch (Exception e) {
            Log.d(TAG, "Error " + e.getMessage());
        }
    }

    public void BackBut(View view) {
    }

    /**
     * Opens a route record. It reloads the list from file unless load_f1 is set, appends a record
     * with the start time and point and blanks in the end fields, and saves the whole list.
     */
    void logstart(){
        Toast.makeText(this, "Start" + " " + g.dtype, Toast.LENGTH_SHORT).show();

        if (!g.load_f1) {
            LoadDatalist2();
        }
        g.load_f2 = true;
        // The new record's index is the list size before the add, for example 3 when three records
        // exist.
        g.droutePos = g.DrouteList.size();
        Ddata2 ddata2 = new Ddata2();
        ddata2.dOrg = " ";
        ddata2.dType = g.dtype;
        ddata2.dWhen1 = new SimpleDateFormat("yyyy_MM_dd_HH:mm").format(new Date());
        ddata2.dGps1 = String.format("%.7f",g.lat1) + ", " + String.format("%.7f",g.lng1);
        ddata2.dWhere1 = " ";
        ddata2.dWhen2 = " ";
        ddata2.dGps2 = " ";
        ddata2.dWhere2 = " ";
        g.DrouteList.add(ddata2);
        SaveDatalist2();

        // Without a launch intent for the package, nothing is launched or broadcast. The activity
        // is started only when load_f1 is false, while the broadcast is posted either way, 1000 ms
        // later on mHandler4.
        final Intent launchIntent = getPackageManager().getLaunchIntentForPackage("valbeno.com.dropwizsheets");
        if (launchIntent != null) {
            launchIntent.setAction(Intent.ACTION_SEND);
            launchIntent.putExtra(Intent.EXTRA_TEXT, "a" + "¬" + "ddr");
            launchIntent.setType("text/plain");
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setAction("com.valbeno.CUSTOM_INTENT_DWS");
            intent.putExtra(Intent.EXTRA_TEXT, "a" + "¬" + "ddr");
            if (!g.load_f1) {
                startActivity(launchIntent);
            }
            g.mlocationf = true;
            g.repeat_c = 5;
            mHandler4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(intent);
                }
            }, 1000);
        }
    }

    /**
     * Closes the last record in the list. It stores the end time from timedata, the end point and
     * the distance in metres from Dnext, then resets Dnext and the previous point for the next
     * route.
     */
    void logstop(){
        if (!g.load_f1) {
            LoadDatalist2();
        }
        g.load_f2 = true;
        Toast.makeText(this, "Stop Distance = " + String.format(" %f", g.Dnext), Toast.LENGTH_SHORT).show();
        // On an empty list, droutePos becomes -1 and no record is changed, but the notice below
        // still goes out.
        g.droutePos = g.DrouteList.size()-1;
        if(g.DrouteList.size() > 0) {
            Ddata2 ddata2 = g.DrouteList.get(g.droutePos);
            // If no slow update has stamped timedata, the current time is used for the end time.
            if(g.timedata.equals("")){
                g.timedata = new SimpleDateFormat("yyyy_MM_dd_HH:mm").format(new Date());
            }
            ddata2.dWhen2 = g.timedata;
            ddata2.dGps2 = String.format("%.7f",g.lat1) + ", " + String.format("%.7f",g.lng1);
            ddata2.dWhere2 = " ";
            ddata2.dDist = g.Dnext;
            g.Dnext = 0;
            g.pLat = 0;
            g.pLng = 0;
            g.DrouteList.set(g.droutePos, ddata2);
            SaveDatalist2();
        }
        final Intent launchIntent = getPackageManager().getLaunchIntentForPackage("valbeno.com.dropwizsheets");
        if (launchIntent != null) {
            launchIntent.setAction(Intent.ACTION_SEND);
            launchIntent.putExtra(Intent.EXTRA_TEXT, "a" + "¬" + "ddr");
            launchIntent.setType("text/plain");
            final Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setAction("com.valbeno.CUSTOM_INTENT_DWS");
            intent.putExtra(Intent.EXTRA_TEXT, "a" + "¬" + "ddr");
            if (!g.load_f1) {
                startActivity(launchIntent);
            }
            g.mlocationf = true;
            g.repeat_c = 5;
            mHandler4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(intent);
                }
            }, 1000);
        }
    }

    /**
     * Replaces DrouteList with the records in RouteList1.rt1. The layout is a record count, the
     * saved position, an int that is read and dropped, and a header object, then per record eight
     * strings in the order below and three doubles. A missing or broken file leaves the list
     * empty, or holding the records read before the error.
     */
    public void LoadDatalist2() {

        g.droutePos = 0;
        g.DrouteList.clear();
        try (FileInputStream fis = new FileInputStream(droplist_f)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            int recnum = ois.readInt();
            g.droutePos = ois.readInt();
            ois.readInt();
            // Route type header, not needed here
            ois.readObject();
            for(int i=0;i<recnum;i++) {
                Ddata2 ddata2 = new Ddata2();
                ddata2.dOrg = (String) ois.readObject();
                ddata2.dType = (String) ois.readObject();
                ddata2.dWhen1 = (String) ois.readObject();
                ddata2.dWhere1 = (String) ois.readObject();
                ddata2.dWhen2 = (String) ois.readObject();
                ddata2.dWhere2 = (String) ois.readObject();
                ddata2.dGps1 = (String) ois.readObject();
                ddata2.dGps2 = (String) ois.readObject();
                ddata2.dDist = ois.readDouble();
                ddata2.dRate = ois.readDouble();
                ddata2.dValue = ois.readDouble();
                g.DrouteList.add(ddata2);

            }
            ois.close();

        } catch (Exception e) {
            Log.d(TAG, "Error " + e.getMessage());
        }
    }

    /**
     * The write order is mirrored by LoadDatalist2; change both together.
     */
    public void SaveDatalist2() {
        try {
            FileOutputStream fos = new FileOutputStream(droplist_f);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Rewrites the whole file on every call: the count, droutePos, a zero, the current
            // g.dtype as the header, then each record.
            oos.writeInt(g.DrouteList.size());
            oos.writeInt(g.droutePos);
            oos.writeInt(0);
            oos.writeObject(g.dtype);
            for (Ddata2 ddata2 : g.DrouteList) {
                oos.writeObject(ddata2.dOrg);
                oos.writeObject(ddata2.dType);
                oos.writeObject(ddata2.dWhen1);
                oos.writeObject(ddata2.dWhere1);
                oos.writeObject(ddata2.dWhen2);
                oos.writeObject(ddata2.dWhere2);
                oos.writeObject(ddata2.dGps1);
                oos.writeObject(ddata2.dGps2);
                oos.writeDouble(ddata2.dDist);
                oos.writeDouble(ddata2.dRate);
                oos.writeDouble(ddata2.dValue);
            }
            oos.flush();
            oos.close();
        } catch (Exception e) {
            Log.d(TAG, "Error " + e.getMessage());
        }
    }

    public void LoadOther() {
        // Reads settings in this fixed order: Rtime2, awake_f, dtype, the four check flags,
        // rgChargerf, rgMilesf and f1ststart. On any error, the fields not yet read keep the
        // values they already held.
        try (FileInputStream fis = new FileInputStream(other_f)) { // prevent crash

            ObjectInputStream ois = new ObjectInputStream(fis);
            g.Rtime2 = ois.readInt();
            g.awake_f = ois.readInt();
            g.dtype = (String) ois.readObject();
            g.cSaftyf = ois.readBoolean();
            g.cSpeedf = ois.readBoolean();
            g.cMlogf = ois.readBoolean();
            g.cSlogf = ois.readBoolean();
            g.rgChargerf = ois.readInt();
            g.rgMilesf = ois.readInt();
            g.f1ststart = ois.readBoolean();

            ois.close();
        } catch (Exception e) {
            Log.d(TAG, "Error " + e.getMessage());
        }

    }

    public void LoadOther2() {
        try (FileInputStream fis = new FileInputStream(other_f2)) { // prevent crash

            // Restores what SaveOther2 wrote, in the same order: distance so far, previous point,
            // whether a route is open, and the charger flag. This lets a restarted service carry
            // on with an open route.
            ObjectInputStream ois = new ObjectInputStream(fis);
            g.Dnext = ois.readDouble();
            g.pLat = ois.readDouble();
            g.pLng = ois.readDouble();
            g.speed_f = ois.readBoolean();
            g.charger = ois.readBoolean();

            ois.close();
        } catch (Exception e) {
            Log.d(TAG, "Error " + e.getMessage());
        }
    }


    public void SaveOther2() {
         try {
            // Overwrites OtherF2.dat on every call; the field order must match LoadOther2.
            FileOutputStream fos = new FileOutputStream(other_f2);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeDouble(g.Dnext);
            oos.writeDouble(g.pLat);
            oos.writeDouble(g.pLng);
            oos.writeBoolean(g.speed_f);
            oos.writeBoolean(g.charger);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            Log.d(TAG, "Error " + e.getMessage());
        }
    }



    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Each key is restored only if present. updateUI runs for any non-null bundle, and without
        // a location it only counts Rtime3.
        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle.
            if (savedInstanceState.keySet().contains(KEY_REQUESTING_LOCATION_UPDATES)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        KEY_REQUESTING_LOCATION_UPDATES);
            }

            // Update the value of mCurrentLocation from the Bundle.
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                mCurrentLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            }

            // Update the value of mLastUpdateTime from the Bundle and update the UI.
            if (savedInstanceState.keySet().contains(KEY_LAST_UPDATED_TIME_STRING)) {
                mLastUpdateTime = savedInstanceState.getString(KEY_LAST_UPDATED_TIME_STRING);
            }
            updateUI();
        }
    }


    @Override
    public void onCreate() {
        // Register for Power changes.
        registerReceiver(broadCastReceiver , new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(broadCastReceiver , new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));

        // Register for boot completed changes.
        registerReceiver(broadCastReceiver , new IntentFilter("android.intent.action.BOOT_COMPLETED"));
        registerReceiver(broadCastReceiver , new IntentFilter("android.intent.action.QUICKBOOT_POWERON"));

        // Register for Bluetooth events
        registerReceiver(broadCastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        registerReceiver(broadCastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

        // All four files sit in the app's private files directory, and the static references are
        // reassigned by every onCreate.
        cache_dir = getFilesDir();
        other_f = new File(cache_dir.getAbsoluteFile() + File.separator + "OtherF.dat");
        other_f2 = new File(cache_dir.getAbsoluteFile() + File.separator + "OtherF2.dat");
        droplist_f = new File(cache_dir.getAbsoluteFile() + File.separator + "RouteList1.rt1");
        speedlog_f = new File(cache_dir.getAbsoluteFile() + File.separator + "SpeedLog.txt");

        act1 = this;
        // getDefaultAdapter returns null on a device without Bluetooth; scanLeDevice then logs the
        // exception instead of scanning.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


      // Handlers made here with the no-argument constructor use the main thread's looper. Their
      // messages and posts therefore run on the main thread, even when the polling thread sends
      // them.
      mHandler4 = new Handler();

        // Set up the Text To Speech engine.
        t1 = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    t1.setLanguage(Locale.UK);
                }
            }

        });

        mHandler3 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(act1, "Service Running", Toast.LENGTH_SHORT).show();
            }
        };

 // Shows msg1 and speaks msgt1, dropping any speech in progress. Every message, welcome or
 // goodbye, also closes an open route when route logging is on, first resetting Sdelay and the
 // countdown.
 mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(act1, msg1, Toast.LENGTH_SHORT).show();
                t1.speak(msgt1, TextToSpeech.QUEUE_FLUSH, null);
                if (g.speed_f && g.cMlogf) {
                    if (g.timedata.equals("")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm");
                        g.timedata = sdf.format(new Date());
                    }
                    g.Sdelay = 0;
                    g.Rtime1 = g.Rtime2;
                    g.speed_f = false;
                    logstop();
                    SaveOther2();
                }
            }
        };

        mHandler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        mLatitudeLabel = getResources().getString(R.string.latitude_label);
        mLongitudeLabel = getResources().getString(R.string.longitude_label);
        mLastUpdateTimeLabel = getResources().getString(R.string.last_update_time_label);

        // Kick off building a GoogleApiClient for the LocationServices API.
        mRequestingLocationUpdates = false;
        // mRequestingLocationUpdates starts false, so the connect calls elsewhere do not start
        // updates themselves. Updates begin from onConnected through the settings check and
        // onResult.
        mLastUpdateTime = "";
        buildGoogleApiClient();

        // Create the LocationRequest.
        createLocationRequest();

        // Create the LocationSettingsRequest.
        buildLocationSettingsRequest();

     }

    /**
     * Reacts only to a device advertising exactly the name shown. Each sighting clears g.charger
     * and refills ztime2 to 5 ticks (about 8.75 s), so the polling thread's goodbye fires only
     * after sightings stop for that long. The first sighting after a goodbye connects the client,
     * holds off the full speed phrase for 150 ticks and sends the welcome.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            String str_name = device.getName();
            if ((str_name != null) && (str_name.length() > 0)) {
                if (str_name.equals("bluerem")) {
                    g.charger = false;
                    g.ztime2 = 5;
                    if(!g.zBTfound) {
                        if (!mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.connect();
                            if (mGoogleApiClient.isConnected()) {
                                if (mRequestingLocationUpdates) {
                                    startLocationUpdates();
                                }
                            }
                        }
                        g.speedt2 = 150;
                        msg1 = "Welcome";
                        msgt1 = "Welcome, check Brake, lights and Lock";
                        Message msg = mHandler.obtainMessage();
                        msg.obj = "00";
                        mHandler.sendMessage(msg);
                    }
                    g.zBTfound = true;
                    g.zBTnfound = true;
                }
            }
        }
    };

    /**
     * An exception, such as one from a null adapter, is logged and leaves mScanning as it was,
     * because the flag is set only after the adapter call returns.
     */
    private void scanLeDevice(final boolean enable) {
        try{
            if (enable) {
                if (!mScanning) mBluetoothAdapter.startLeScan(mLeScanCallback);
                mScanning = true;
            } else {
                if (mScanning) mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mScanning = false;
            }
        }catch (Exception ex){
            Log.d(TAG, "Error " + ex.getMessage());

        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request. It reloads settings and route progress from file each time
        // and connects the API client here only when rgChargerf is 2; otherwise the welcome paths
        // connect it.
        Log.i(TAG, "Service onStartCommand");
        Toast.makeText(this, "Route Log Service Started", Toast.LENGTH_LONG).show();
        isRunning = true;
        LoadOther();
        LoadOther2();
        scanLeDevice(true);

        if (!mGoogleApiClient.isConnected()) {
            if (g.rgChargerf == 2) {
                mGoogleApiClient.connect();
                if (mGoogleApiClient.isConnected()) {
                    if (mRequestingLocationUpdates) {
                        startLocationUpdates();
                    }
                }
            }
        }

        // A repeated start keeps the polling thread that already runs.
        if (pollThread != null) return Service.START_STICKY;

    /*Creating new thread for my service.
     *Always write your long running tasks in a separate thread, to avoid ANR
     */
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(true){
                    try {
                        // One tick is 1750 ms, so speedt 15 is about 26 s, speedt2 150 about 262
                        // s, speedt3 900 about 26 min, and ztime2 5 about 8.75 s. ztime1 cycles
                        // from 0 to 3.
                        Thread.sleep(1750);

                        g.ztime1++;
                        if (g.ztime1 > 3) g.ztime1 = 0;
                        if(g.ztime2 > 0) g.ztime2--;
                        if (g.speedt > 0) g.speedt--;
                        if (g.speedt2 > 0) g.speedt2--;
                        if (g.speedt3 > 0) g.speedt3--;
                        // g.charger drops once 900 ticks pass without a speed at or above the
                        // announce threshold.
                        if (g.speedt3 == 0) g.charger = false;
                    } catch (InterruptedException e) {
                        // onDestroy interrupts the thread: the service has stopped.
                        return;
                    } catch (Exception e) {
                        // Ignore and keep polling
                    }
                    if (isRunning) {
                        // A set charger flag works like a device sighting: ztime2 is refilled, and
                        // the first tick after a goodbye connects and welcomes. Here the welcome
                        // message is sent only when cSaftyf is on, and wake_f records the state.
                        if(g.charger){
                            g.ztime2 = 5;
                            if(!g.zBTfound){
                                if (!mGoogleApiClient.isConnected()) {
                                    mGoogleApiClient.connect();
                                    if (mGoogleApiClient.isConnected()) {
                                        if (mRequestingLocationUpdates) {
                                            startLocationUpdates();
                                        }
                                    }
                                }
                                g.speedt2 = 150;
                                msg1 = "Welcome";
                                msgt1 = "Welcome, check Brake, lights and Lock";
                                Message msg = mHandler.obtainMessage();
                                msg.obj = "00";
                                g.wake_f = true;
                                if (g.cSaftyf) mHandler.sendMessage(msg);
                            }
                            g.zBTfound = true;
                            g.zBTnfound = true;
                        }
                        // The goodbye comes once ztime2 has run down after a welcome. When
                        // rgChargerf is 2, location stays connected; otherwise updates are removed
                        // and the client disconnected. Clearing both flags arms the next welcome.
                        if( (g.ztime2 == 0) && g.zBTnfound){
                            if (g.rgChargerf != 2) {
                                if (mGoogleApiClient.isConnected()) {
                                    stopLocationUpdates();
                                }
                                mGoogleApiClient.disconnect();
                            }
                            msg1 = "Goodbye";
                            msgt1 = "Goodbye, check Brake, lights and Door open, Mirror";
                            Message msg = mHandler.obtainMessage();
                            msg.obj = "00";
                            g.wake_f = false;
                            if (g.cSaftyf) mHandler.sendMessage(msg);
                            g.zBTnfound = false;
                            g.zBTfound = false;
                        }
                    } else {
                        // Once isRunning is false, stopSelf is called until onDestroy interrupts
                        // the thread, which then ends.
                        stopSelf();
                    }
                }
            }
        });
        pollThread.start();

        // START_STICKY asks the system to restart the service after it is killed, which calls this
        // method again in a new service with its own polling thread.
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {
        isRunning = false;
        // isRunning is cleared before the interrupt, and the interrupt ends the sleeping thread
        // through its InterruptedException return.
        if (pollThread != null) pollThread.interrupt();
        scanLeDevice(false);
        // A single call removes all six registrations of this receiver.
        unregisterReceiver(broadCastReceiver);
        t1.shutdown();

        // Updates are removed only while connected, but disconnect is called either way.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        mGoogleApiClient.disconnect();

        Log.i(TAG, "Service onDestroy");

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so binding returns null.
        return null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Get the last known location. Null if not available
        if (mCurrentLocation == null) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

            updateLocationUI();
        }
        checkLocationSettings();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every delivered fix, requested at 4 s with 2 s as the fastest, runs both route logging
        // and speed announcing.
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateLocationUI();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

}
