/*
 * Starts the app against a local server and prints the text of the first screen and of a dialog,
 * if one opens. The server's URL goes into the "register.server" property before the launch, so
 * the app's requests reach it. The main looper is then run for up to two seconds, waiting for a
 * dialog.
 */
package com.seldevel.register;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. Starts the local server, points the app at it through the setting,
 * launches the app as Android does (the launcher intent of its package) and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The port comes from the "port" system property and is 8123 when that property is not
        // set.
        LocalServer server = LocalServer.start(Integer.getInteger("port", 8123));
        System.setProperty("register.server", server.url());
        System.out.println("server: " + server.url());
        Activity activity = HomeTest.launch();
        System.out.println("started: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        // The launch's requests are answered on other threads, so the looper is idled every 50 ms
        // until a dialog appears or two seconds pass.
        long end = System.currentTimeMillis() + 2000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        // Stopped after printing, so the process does not keep serving.
        server.stop();
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all its children. Each text view with text prints
        // one line at the same indent, however deep it sits.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
