/*
 * Order payment screen. It reads the order name, id, total and server callback URL from the
 * launching intent, shows them, and on a pay tap hands them to WeiXinPay once it has checked for a
 * network and WeChat. The screen subscribes to EventBus from initLayout until onDestroy, and any
 * MessageEvent closes it. initLayout must run before initView, since the views exist only after
 * the content view is set. inEvent uses the fields that initView fills.
 */
package com.seldevel.register.weixin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevel.register.R;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.my_enentbus.MessageEvent;
import com.seldevel.register.utils.L;
import com.seldevel.register.utils.NetWorkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiXin extends BaseActivity {

    /**
     * Filled from the intent extras. Server_pay_back comes from the key "Server_payback_url", and
     * a missing key leaves its field null.
     */
    private String ordername, orderId, pay_total,Server_pay_back;
    private TextView tv_ordername, tv_orderid, tv_pay_total, tv_action_pay;
    private WeiXinPay weiXinPay;
    private String TAG = "-----WeiXin";

    @Override
    public void initLayout() {
        HRapplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_wei_xin);
        // Paired with the unregister in onDestroy, so events stop reaching a destroyed screen.
        EventBus.getDefault().register(this);
        // The launching intent must carry extras, otherwise the getString calls fail on null.
        Bundle bundle = getIntent().getExtras();
        ordername = bundle.getString("ordername");
        orderId = bundle.getString("orderid");
        pay_total = bundle.getString("pay_total");
        Server_pay_back = bundle.getString("Server_payback_url");
    }

    @Override
    public void initView() {
        weiXinPay = new WeiXinPay(this);
        tv_ordername = (TextView) findViewById(R.id.order_name);
        tv_orderid = (TextView) findViewById(R.id.order_id);
        tv_pay_total = (TextView) findViewById(R.id.order_total);
        tv_action_pay = (TextView) findViewById(R.id.order_pay);
        // Shared by inEvent, which gives it a listener, and widgetClick, which shows it.
        viewGroup_ProgressBar = (ViewGroup) findViewById(R.id.layout_progressbar);
    }

    @Override
    public void initData() {

        initTitle();

    }

    @Override
    public void inEvent() {
        tv_action_pay.setOnClickListener(this);
        // Giving the overlay a click listener makes it consume taps, so the pay button cannot be
        // pressed again while it is shown.
        viewGroup_ProgressBar.setOnClickListener(this);

        //设置页面
        tv_ordername.setText(ordername);
        tv_orderid.setText(orderId);
        // Appending "" turns a null total into the text "null" instead of failing.
        tv_pay_total.setText(pay_total + "");

    }

    @Override
    public void widgetClick(View v) {

        // Order data is handed to WeiXinPay and the progress overlay is shown only when there is a
        // network and WeChat is installed. Otherwise a toast explains why. A tap on the overlay
        // itself only stops the tap from reaching the page.
        if (v.getId() == R.id.layout_progressbar) {
            return;
        }
        if (NetWorkUtils.isNetworkConnected(this)){
            //判断是否安装微信
            if (isWeixinAvilible(getApplicationContext())) {
                // The argument order is name, id, callback URL, then total, which differs from the
                // order of the fields.
                weiXinPay.setOrderPayData(ordername, orderId,Server_pay_back, pay_total);
                //---进度条---
                viewGroup_ProgressBar.setVisibility(View.VISIBLE);

            } else {
                Toast.makeText(this, "APP暂时只支持微信支付！\n请下载微信\n或者联系客服支付", Toast.LENGTH_SHORT).show();

            }
        }else {
            Toast.makeText(this,"没有网络!",Toast.LENGTH_SHORT).show();
        }



    }


    private ViewGroup viewGroup_ProgressBar;

    public void initTitle() {

        TextView tv_title = (TextView) findViewById(R.id.title_name);
        // The text shown inside the progress overlay while payment loads.
        TextView progresstv = (TextView) findViewById(R.id.progressbar_text);
        progresstv.setText("加载微信支付...");
        tv_title.setText("订单详情");

        LinearLayout goback = (LinearLayout) findViewById(R.id.title_left);

        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back area in the title bar only closes this screen.
                WeiXin.this.finish();

            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        // Logs the message with the screen's tag in front.
        L.e(TAG + messageEvent.getMessage());

        // Closes the screen for every MessageEvent, whatever its message says.
        finish();

    }

   /*
    * 判断是否安装微信APP
    * */

    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for the name com.tencent.mm and returns on the first
        // match. A null list or no match gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

}
