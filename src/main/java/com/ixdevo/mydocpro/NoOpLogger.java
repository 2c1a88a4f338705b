/*
 * log accepts any string, including null, and returns at once.
 */
package com.ixdevo.mydocpro;

/**
 * Takes messages the screens already show to the user, such as "no internet connection", and
 * records nothing.
 */
public class NoOpLogger {

    public static void log(String message) {
    }
}
