package valbeno.com.dropwizsheets;

/**
 * One route record of RouteList1.rt1: where and when it started and stopped, and its distance.
 */
public class Ddata2 {
    /**
     * dDist is in metres: three 100 m steps give about 300 in RouteLogTest.
     */
    String dOrg;
    String dType;
    String dWhen1;
    String dWhere1;
    String dWhen2;
    String dWhere2;
    String dGps1;
    String dGps2;
    double dDist;
    double dRate;
    double dValue;
}
