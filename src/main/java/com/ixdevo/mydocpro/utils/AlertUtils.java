/*
 * Thin static wrappers that build and show a dialog or toast at once, so they must be called on
 * the main thread.
 */
package com.ixdevo.mydocpro.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Alerts are dialogs the user closes with OK; messages are short toasts. Alerts need an activity
 * context.
 */
public class AlertUtils {

    public static void showAlert(String message, Context context) {
        // Passes a null title, so the dialog carries only the message.
        showAlert(null, message, context);
    }

    public static void showAlert(String title, String message, Context context) {
        // The null button listener means OK just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration is in milliseconds; anything over two seconds shows the long toast.
     */
    public static void showMessage(String message, int duration, Context context) {
        // E.g. 3000 gives LENGTH_LONG, while exactly 2000 gives LENGTH_SHORT.
        Toast.makeText(context, message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
