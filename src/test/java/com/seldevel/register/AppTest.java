package com.seldevel.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.webkit.WebView;

import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.androidjs.JsInterface;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the local server with the setting pointing at it, and the helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = LocalServer.start(0);
            System.setProperty("register.server", server.url());
        }
    }

    /** Screens of an earlier test stay registered on the default EventBus: each test starts with a new one. */
    @Before
    public void newEventBus() throws Exception {
        java.lang.reflect.Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The exam portal as the home screen's 注册会计师 tile opens it. */
    protected static BrowserActivity portal() {
        return startNextAfterClick(HomeTest.launch(), R.id.layout_kj_zhuce, BrowserActivity.class);
    }

    /** The bridge object that the portal exposed to its page. */
    protected static JsInterface bridge(BrowserActivity portal) {
        WebView webView = findWebView(portal.getWindow().getDecorView());
        return (JsInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <T extends Activity> T startNextAfterClick(Activity from, int id, Class<T> type) {
        click(from, id);
        return startNext(from, type);
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the last startActivity call named, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
