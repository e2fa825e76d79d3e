// Stand-in for Play services' ConnectionResult, which no registry here serves: the stand-in
// client never fails to connect, so it carries nothing.
package com.google.android.gms.common;

public class ConnectionResult {
}
