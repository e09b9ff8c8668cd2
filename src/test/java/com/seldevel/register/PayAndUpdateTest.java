/*
 * Drives the WeChat payment path and the startup update check through Robolectric. The payment
 * tests open the order screen through the portal's bridge. They then press pay and watch the
 * progress overlay, the toasts and the SDK's hand-off to the pay entry screen; lost network and a
 * missing WeChat package are faked through shadows of the connectivity and package managers. The
 * update tests have the test server offer a version, start the app with startAndCheck and act on
 * the dialog's buttons. They check the installer Intent, the shown size against the downloaded
 * file, and that an ignored or already installed version brings no dialog.
 */
package com.seldevel.register;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.weixin.WeiXin;
import com.seldevel.register.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order with WeChat (the billing service stays unpaid here) and the update check. */
public class PayAndUpdateTest extends AppTest {
    /**
     * Order number handed to the bridge; the order screen must show it unchanged in its order id
     * field.
     */
    private static final String ORDER = "201703010001";
    /**
     * Change log offered with each version; the dialog's minor tip must show it after a fixed
     * prefix, line breaks kept.
     */
    private static final String CHANGE_LOG = "1. 新增错题排行\n2. 修复已知问题";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clearing the shadow's active network info makes the app's connectivity checks see no
     * network, so a later order or pay call stops with a toast.
     */
    private static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Registers a package under WeChat's package name in the shadow package manager, so the app's
     * installed check passes and pay goes on to the SDK.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature("0a0b0c")};
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /**
     * The start of the WeiXin screen happens after the bridge call returns, so the helper polls
     * until the portal has queued an Intent; startNext then builds the screen from it.
     */
    private static WeiXin orderScreen() throws Exception {
        final BrowserActivity portal = portal();
        bridge(portal).WeiXinOrderByHtml("1", ORDER);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(portal).peekNextStartedActivity() != null;
            }
        });
        return startNext(portal, WeiXin.class);
    }

    @Test
    public void orderFromThePortalOpensWeiXinWithTheOrderOfItsPayServer() throws Exception {
        // Name and total are not arguments of the bridge call, so they come from the pay server's
        // record of this order.
        WeiXin weiXin = orderScreen();
        assertEquals("税法题库一年", text(weiXin, R.id.order_name));
        assertEquals(ORDER, text(weiXin, R.id.order_id));
        assertEquals("0.01", text(weiXin, R.id.order_total));
    }

    @Test
    public void orderWithAnUnknownSystemOrWithoutNetworkOnlyToasts() {
        BrowserActivity portal = portal();
        // System "9" is not one the app handles, so it only toasts; the network is still up here,
        // so this toast is about the data.
        bridge(portal).WeiXinOrderByHtml("9", ORDER);
        assertEquals("数据异常！", lastToast());
        // The network goes away only after the first check, so the second call, with a valid
        // system, can fail on connectivity alone.
        noNetwork();
        bridge(portal).WeiXinOrderByHtml("1", ORDER);
        assertEquals("没有网络哦！", lastToast());
        // getNextStartedActivity takes the first queued Intent; null proves that neither call
        // opened the order screen.
        assertNull(shadowOf(portal).getNextStartedActivity());
    }

    @Test
    public void payAsksThePrepayDataHandsItToTheSdkAndAPaymentResultClosesThePayScreen() throws Exception {
        final WeiXin weiXin = orderScreen();
        // WeChat must be installed before the tap, or pay stops at the installed check as in the
        // next test.
        installWeChat();
        weiXin.findViewById(R.id.order_pay).performClick();
        // The overlay stays up while the prepay request is out.
        assertEquals(View.VISIBLE, weiXin.findViewById(R.id.layout_progressbar).getVisibility());
        // a tap on the overlay pays nothing more
        weiXin.findViewById(R.id.layout_progressbar).performClick();
        // The prepay data arrives and goes to the SDK, which refuses a WeChat without WeChat's signature.
        await(AppTest::requestsEnded);
        assertEquals("调起微信支付失败!", lastToast());
        // Exactly one toast proves the tap on the overlay started no second pay request.
        assertEquals(1, ShadowToast.shownToastCount());
        // The overlay hides again after the SDK refuses, so the screen is usable again.
        assertEquals(View.GONE, weiXin.findViewById(R.id.layout_progressbar).getVisibility());

        // WeChat answers through the SDK's channel, as it does after a payment (here: not paid).
        PayResp resp = new PayResp();
        // -2 is the SDK's cancel code, so the payment did not go through; the pay screen must
        // close all the same.
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The reply is addressed to this app's own WXPayEntryActivity.
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // The wrapper reports WeChat's package name, so the message looks as if it came from
        // WeChat; send must report success.
        assertTrue(MMessageActV2.send(new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        // send started the entry screen through the application, so its Intent is taken from the
        // application's queue and used to build the activity.
        Intent fromWeChat = shadowOf(app()).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
        // Idling the main looper runs any work the entry screen posted before the two screens are
        // checked as finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertTrue(weiXin.isFinishing());
    }

    @Test
    public void payWithoutNetworkOrWeChatOnlyToastsAndTheBackArrowCloses() throws Exception {
        WeiXin weiXin = orderScreen();
        // Without WeChat installed, pay stops at the first check; contains is used because only
        // part of the toast is fixed.
        click(weiXin, R.id.order_pay);
        assertTrue(lastToast().contains("只支持微信支付"));
        installWeChat();
        noNetwork();
        // With WeChat present but no network, pay toasts and must not leave the overlay showing.
        click(weiXin, R.id.order_pay);
        assertEquals("没有网络!", lastToast());
        assertEquals(View.GONE, weiXin.findViewById(R.id.layout_progressbar).getVisibility());
        click(weiXin, R.id.title_left);
        assertTrue(weiXin.isFinishing());
    }

    /** Starts the app and lets its update check finish: the update dialog it opened, or null. */
    private static AlertDialog startAndCheck() throws Exception {
        // HomeTest.launch starts the app, whose startup check asks the server for the version;
        // once requests end, the looper is idled so that a dialog posted from the reply gets
        // shown. getLatestAlertDialog can still return a dialog from an earlier start, so only a
        // showing one counts.
        HomeTest.launch();
        await(AppTest::requestsEnded);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Waits until the finished download has made the app start an Intent, takes that Intent off
     * the queue and checks that it views an Android package file.
     */
    private static Intent awaitInstaller() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }

    @Test
    public void updateDialogDownloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
        server.offerVersion("2.0", 2, CHANGE_LOG);
        AlertDialog dialog = startAndCheck();
        String tip = text(dialog.getWindow().getDecorView(), R.id.txt_main_tip);
        assertTrue(tip, tip.startsWith("1.0 ——> 2.0 / ") && tip.endsWith("M"));
        assertEquals("更新内容：\n" + CHANGE_LOG, text(dialog.getWindow().getDecorView(), R.id.txt_minor_tip));
        dialog.findViewById(R.id.btn_action_1).performClick();
        // The download button closes the dialog before the download ends.
        assertFalse(dialog.isShowing());
        File apk = new File(awaitInstaller().getData().getPath());
        assertTrue(apk.isFile());
        // Takes the text between the last space and the trailing M: "1.0 ——> 2.0 / 1.52M" gives
        // 1.52, which must match the file length divided by 1048576 within 0.005.
        float shownSize = Float.parseFloat(tip.substring(tip.lastIndexOf(' ') + 1, tip.length() - 1));
        assertEquals(apk.length() / 1048576f, shownSize, 0.005f);
        boolean complete = false;
        // Any log line of the tag that reports 100 percent counts; the |= keeps the flag once it
        // is set.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("register")) {
            complete |= item.msg.equals("-----onPercent100");
        }
        assertTrue("download progress reported", complete);

        // The next start finds the package downloaded: the dialog names it and installs it at once.
        dialog = startAndCheck();
        // With the package already downloaded, the tip drops the size and ends with the app's
        // label, and the button opens the same file without a new download.
        assertEquals("1.0 ——> 2.0" + app().getApplicationInfo().loadLabel(app().getPackageManager()),
                text(dialog.getWindow().getDecorView(), R.id.txt_main_tip));
        dialog.findViewById(R.id.btn_action_1).performClick();
        assertEquals(apk.getPath(), shadowOf(app()).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void ignoredVersionStaysAwayUntilALaterOneAndCancelCloses() throws Exception {
        server.offerVersion("2.0", 2, CHANGE_LOG);
        AlertDialog dialog = startAndCheck();
        dialog.findViewById(R.id.txt_action_3).performClick();
        assertFalse(dialog.isShowing());
        // The same version is offered again after it was ignored, so no dialog shows.
        assertNull(startAndCheck());
        // A higher version passes the ignore, so the dialog comes back naming 3.0.
        server.offerVersion("3.0", 3, "3.0");
        dialog = startAndCheck();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.txt_main_tip).startsWith("1.0 ——> 3.0 / "));
        dialog.findViewById(R.id.txt_action_2).performClick();
        assertFalse(dialog.isShowing());
        // Cancel starts no installer, so the queue stays empty.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void noDialogWhenTheInstalledVersionIsTheOneOffered() throws Exception {
        server.offerVersion("2.0", 2, CHANGE_LOG);
        // Setting the installed versionCode to the offered 2 leaves nothing newer to offer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        assertNull(startAndCheck());
    }
}
