// Stand-in for the payment SDK's PingppLog: only the debug switch the app sets.
package com.pingplusplus.android;

public class PingppLog {
    public static boolean DEBUG = false;
}
