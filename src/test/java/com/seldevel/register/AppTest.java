package com.seldevel.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.activity.accountant.NavigationActivity;
import com.seldevel.register.androidjs.JsInterface;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the local server with the setting pointing at it, and the helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static LocalServer server;
    protected static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /** The server's reply when it refuses a request. */
    protected static final String REFUSED = "{\"ErrCode\":1,\"ErrMsg\":\"服务器繁忙\",\"Status\":1,\"Ver\":\"1.0\",\"Data\":null}";
    /** An address where no server answers. */
    protected static final String NO_SERVER = "http://127.0.0.1:1";

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = LocalServer.start(0);
            System.setProperty("register.server", server.url());
        }
    }

    /** Until closed, the app's requests go to the address. */
    protected static AutoCloseable serverAt(String address) {
        String before = System.getProperty("register.server");
        System.setProperty("register.server", address);
        return () -> System.setProperty("register.server", before);
    }

    /** Until closed, every request of the app gets this reply. */
    protected static AutoCloseable serverReplying(String reply) throws Exception {
        HttpServer replying = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        replying.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        replying.start();
        AutoCloseable setting = serverAt("http://127.0.0.1:" + replying.getAddress().getPort());
        return () -> {
            setting.close();
            replying.stop(0);
        };
    }

    /** Screens of an earlier test stay registered on the default EventBus: each test starts with a new one. */
    @Before
    public void newEventBus() throws Exception {
        java.lang.reflect.Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Screens left open end with the test, as when the app is closed (practice keeps its pages in a static list).
     * So do requests on the way: a reply arriving later would run on the next test's main thread.
     */
    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> controller : controllers.values()) {
            controller.pause().stop().destroy();
        }
        controllers.clear();
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        for (long end = System.currentTimeMillis() + 10000; !requestsEnded() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    /** No request of the app is on the way any more (their replies may still wait on the main thread). */
    protected static boolean requestsEnded() {
        return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
    }

    /** The exam portal as the home screen's 注册会计师 tile opens it. */
    protected static BrowserActivity portal() {
        return startNextAfterClick(HomeTest.launch(), R.id.layout_kj_zhuce, BrowserActivity.class);
    }

    /** The bridge object that the portal exposed to its page. */
    protected static JsInterface bridge(BrowserActivity portal) {
        return (JsInterface) shadowOf(webView(portal)).getJavascriptInterface("android");
    }

    protected static WebView webView(BrowserActivity portal) {
        return (WebView) portal.findViewById(R.id.webView);
    }

    protected static String loadedUrl(BrowserActivity portal) {
        return shadowOf(webView(portal)).getLastLoadedUrl();
    }

    /** The subject list the portal started, once it has its adapter. */
    protected static NavigationActivity startSubjectList(BrowserActivity portal) throws Exception {
        final NavigationActivity navigation = startNext(portal, NavigationActivity.class);
        final ListView list = (ListView) navigation.findViewById(R.id.listView_subject);
        await(() -> list.getAdapter() != null);
        return navigation;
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

    /** As startNext, keeping the controller so the screen can be closed or come back as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Extras travel as a parcel, as between Android screens (a list passed on is a copy).
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Destroys a screen that finished itself. */
    protected static void closed(Activity activity) {
        assertTrue(activity.isFinishing());
        controllers.remove(activity).pause().stop().destroy();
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

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Measures and lays the view out on a 480x800 screen (Robolectric draws no frames). */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    protected static float sp(Activity activity, int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }
}
