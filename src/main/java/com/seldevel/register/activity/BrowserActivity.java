/*
 * Shows the portal page named by the intent in a WebView and reacts to EventBus events: most of
 * them open a native screen (NavigationActivity with a target screen name, or MockExamActivity),
 * and the rest load a page back into the same WebView. The subscription is opened in initLayout
 * and closed in onDestroy, so events reach this screen only while it exists. Every handler runs on
 * the main thread, because each one starts an activity or drives the WebView.
 */
package com.seldevel.register.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.NavigationActivity;
import com.seldevel.register.activity.mock_exam.MockExamActivity;
import com.seldevel.register.androidjs.JsInterface;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.event_bus_inter.ExamEvent;
import com.seldevel.register.event_bus_inter.FavListEvent;
import com.seldevel.register.event_bus_inter.LoadIndexEvent;
import com.seldevel.register.event_bus_inter.LoadPageEvent;
import com.seldevel.register.event_bus_inter.MockExamDataEvent;
import com.seldevel.register.event_bus_inter.SummaryOfErrorsEvent;
import com.seldevel.register.event_bus_inter.VideoBuyEvent;
import com.seldevel.register.event_bus_inter.VideoMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows an exam's web portal (extras web_url and web_title). The page talks to the app through
 * JsInterface, exposed as the JavaScript object "android"; the events the bridge posts open the
 * native screens.
 */
public class BrowserActivity extends BaseActivity {

    private TextView textView_title;
    private WebView webView;
    private String web_url;

    @Override
    public void initLayout() {
        // Registers with the application so that HRapplication.exit() can finish this screen along
        // with the others.
        HRapplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_browser);
        // Subscribes all the @Subscribe methods below; they stay subscribed until onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        textView_title = (TextView) findViewById(R.id.textView_title);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void initData() {
        // Kept in a field because onLoadIndexEvent and onVideoBuyEvent reload this same starting
        // address later.
        web_url = getIntent().getStringExtra("web_url");
        textView_title.setText(getIntent().getStringExtra("web_title"));
        // JavaScript must be on, or the page could not call the "android" object added on the next
        // line.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsInterface(this), "android");
        // Keeps the portal's links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(web_url);
    }

    @Override
    public void inEvent() {

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first; the activity closes only when the page has no
        // history to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the finished activity and keep
        // delivering events to its WebView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * NavigationActivity gets the target screen as a string extra (toClass), plus VideoType and
     * type; callers pass 0 for the values they don't use. For example, an ExamEvent with type 3
     * gives toClass "ChapterExercisesListActivity", VideoType 0 and type 3.
     */
    private void toNavigation(String toClass, int videoType, int type) {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.putExtra("toClass", toClass);
        intent.putExtra("VideoType", videoType);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Calls from the JavaScript interface run on a background thread, so ThreadMode.MAIN moves
     * delivery onto the main thread before an activity is started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoMessageEvent(VideoMessageEvent event) {
        toNavigation("VideoListActivity", event.getVideoType(), 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExamEvent(ExamEvent event) {
        toNavigation("ChapterExercisesListActivity", 0, event.getType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavListEvent(FavListEvent event) {
        toNavigation("CollectionListActivity", 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSummaryOfErrorsEvent(SummaryOfErrorsEvent event) {
        toNavigation("WrongRedoActivity", 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMockExamDataEvent(MockExamDataEvent event) {
        Intent intent = new Intent(this, MockExamActivity.class);
        // The whole event object is passed as the extra, under the key "MockExamDataEvent", so
        // MockExamActivity reads the exam data from it.
        intent.putExtra("MockExamDataEvent", event);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadPageEvent(LoadPageEvent event) {
        // Loads the address the event carries into this same WebView, so Back returns to the page
        // that was shown before.
        webView.loadUrl(event.getUrl());
    }

    /**
     * Leaving a native screen brings the portal back to the exam's page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadIndexEvent(LoadIndexEvent event) {
        webView.loadUrl(web_url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoBuyEvent(VideoBuyEvent event) {
        // Goes back to the starting address, in the same way as onLoadIndexEvent.
        webView.loadUrl(web_url);
    }
}
