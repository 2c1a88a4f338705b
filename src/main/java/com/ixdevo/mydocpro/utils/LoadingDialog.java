/*
 * A ProgressDialog with a factory that sets the title, message and cancelability, then shows the
 * dialog. The caller keeps the returned dialog to dismiss it.
 */
package com.ixdevo.mydocpro.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while a request runs. It is a ProgressDialog, so callers set its style and
 * show, dismiss or cancel it as one.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Passes straight to setMessage, so it also works after the dialog is showing.
     */
    public void setProgressMessage(String message) {
        setMessage(message);
    }

    /**
     * Builds, shows and returns a loading dialog with the given title and message.
     */
    public static LoadingDialog showProgressDialog(Context context, String title, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
