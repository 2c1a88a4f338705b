/*
 * Runs the app end to end under Robolectric as a manual launcher and prints each screen along the
 * way. It opens the splash screen with a launcher intent, answers any first dialog, and logs in if
 * the login link appears. It then taps each bottom tab in turn.
 */
package com.ixdevo.mydocpro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ixdevo.mydocpro.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start (README): the app in its host, Robolectric, as a device starts it: MyDocProApplication, then the
 * launcher SplashScreenActivity, against the stand-in server (mydocpro.server, or one started here). It is
 * driven as a user would: the root warning answered, the login link, the doctor's credentials
 * (-Dstart.email, -Dstart.password; the seed doctor's by default), then each home tab; every screen is
 * printed as it shows. Not a test: surefire runs it only when asked (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The tab ids in the order they are visited; each one is tapped, settled and printed.
     */
    private static final int[] TABS = {R.id.navigation_consults, R.id.navigation_messages, R.id.navigation_patients,
            R.id.navigation_video_calls, R.id.navigation_more};

    @Test
    public void start() {
        Device.boot();
        // Read after Device.boot, which sets this property when no server was given.
        System.out.println("Server: " + System.getProperty("mydocpro.server"));
        Activity splash = Device.open(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        if (Device.dialogText() != null) {
            System.out.println("Dialog: " + Device.dialogText() + "\n  -> Yes");
            Device.answer(DialogInterface.BUTTON_POSITIVE);
        }
        View loginLink = splash.findViewById(R.id.txtLogin);
        // Two outcomes end the wait: a visible login link, or a next activity already started
        // because a stored session led past login.
        Device.waitFor("the login link or the home screen", () -> loginLink.getVisibility() == View.VISIBLE
                || Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        System.out.println(Device.screen(splash));
        if (loginLink.getVisibility() == View.VISIBLE) {
            Activity login = Device.logIn(splash, System.getProperty("start.email", "dr.tan@mydocpro.example"),
                    System.getProperty("start.password", "Doctor#2024"));
            System.out.println(Device.screen(login));
            // A login screen still open means the login failed. Its dialog is printed and the run
            // stops before visiting any tab.
            if (!login.isFinishing()) {
                System.out.println("Dialog: " + Device.dialogText());
                return;
            }
            // returnResult hands the login's result back to the splash screen, which then starts
            // home.
            Device.returnResult(login, splash);
        }
        Activity home = Device.next(splash);
        for (int tab : TABS) {
            Device.tap(home, tab);
            // Settling between the tap and the print lets the tab's content draw first.
            Device.settle();
            System.out.println(Device.screen(home));
        }
    }
}
