package valbeno.com.dropwizsheets;

import java.util.ArrayList;

/**
 * State shared by the service, its receiver and its polling thread. The settings come from
 * OtherF.dat (LoadOther) and the route state from OtherF2.dat (LoadOther2); without those files
 * the defaults below stand.
 */
public class g {
    // Settings.
    static int Rtime2;
    /**
     * With Rtime2 above, these fields follow the order of OtherF.dat as Phone.settings writes it.
     */
    static int awake_f;
    static String dtype = "";
    static boolean cSaftyf;
    static boolean cSpeedf;
    static boolean cMlogf;
    static boolean cSlogf;
    static int rgChargerf;
    /**
     * 0 announces miles per hour, 1 kilometers per hour and 2 knots, as SpeedTest shows.
     */
    static int rgMilesf;
    static boolean f1ststart;

    // Route logging.
    static int Rtime1;
    static int Rtime3;
    static int Sdelay;
    static double lat1;
    static double lng1;
    static double pLat;
    static double pLng;
    static double Dnext;
    /**
     * True while a route is open; a restarted service sets it again from OtherF2.dat.
     */
    static boolean speed_f;
    static String timedata = "";
    static ArrayList<Ddata2> DrouteList = new ArrayList<Ddata2>();
    static int droutePos;
    static boolean load_f1;
    static boolean load_f2;
    static boolean mlocationf;
    static int repeat_c;

    // Speed announcements.
    static int speedt;
    static int speedt2;
    static int speedt3;
    static int speedp;

    // Arrival and departure.
    static boolean charger;
    static int ztime1;
    static int ztime2;
    static boolean zBTfound;
    static boolean zBTnfound;
    static boolean wake_f;
}
