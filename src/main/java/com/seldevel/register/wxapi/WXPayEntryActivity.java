/*
 * Receives what WeChat sends back after a payment. It turns a pay response's error code into one
 * of three messages and posts that message on the default EventBus, then closes. The API object is
 * built with the id WeiXinPay kept from the last payment request.
 */
package com.seldevel.register.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seldevel.register.my_enentbus.MessageEvent;
import com.seldevel.register.weixin.WeiXinPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat calls this activity (the SDK requires package name + ".wxapi.WXPayEntryActivity") with
 * the result of a payment; the result is posted as a MessageEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeiXinPay.APP_ID);
        // Nothing from WeChat to handle: nothing to show either.
        if (!api.handleIntent(getIntent(), this)) {
            // An intent that is not WeChat's finishes the activity at once, with nothing shown.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the one WeChat sent when it
        // reuses this activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String message;
            // Code 0 is success and -2 is the user cancelling; any other code is reported as a
            // failure. Responses of other types are ignored and leave the activity open.
            if (resp.errCode == 0) {
                message = "支付成功";
            } else if (resp.errCode == -2) {
                message = "支付取消";
            } else {
                message = "支付失败";
            }
            EventBus.getDefault().post(new MessageEvent(message));
            finish();
        }
    }
}
