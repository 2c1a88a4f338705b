/*
 * Holds a single static constant that other code reads by class name.
 */
package com.ixdevo.mydocpro.prefs;

public class ProPrefManager {

    /** The app version sent with every request as X-MyDoc-ClientVersion. */
    public static final String APPVERSION = "4.2.45";
}
