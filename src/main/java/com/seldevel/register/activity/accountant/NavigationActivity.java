/*
 * Lists a fixed set of subjects, fetches the user's rights, and opens a destination screen for the
 * tapped subject. initData picks the destination from the "toClass" extra, parses the built-in
 * subject JSON and starts getRightsList. That request's response attaches the subject adapter and
 * stores the rights list that hasAuthority searches. A row tap sends the subject's courseid and
 * name, the forwarded VideoType and type extras, and the hasAuthority result. EventBus is
 * registered in initLayout and unregistered in onDestroy. A back press posts LoadIndexEvent, and a
 * VideoBuyEvent closes the screen.
 */
package com.seldevel.register.activity.accountant;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.adapter.SubjectListAdapter;
import com.seldevel.register.activity.accountant.bean.SubjectBean;
import com.seldevel.register.activity.accountant.bean.UserAuthorityBaseBean;
import com.seldevel.register.activity.accountant.bean.UserAuthorityBean;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.event_bus_inter.LoadIndexEvent;
import com.seldevel.register.event_bus_inter.VideoBuyEvent;
import com.seldevel.register.utils.APIUtil;
import com.seldevel.register.utils.Constant;
import com.seldevel.register.utils.Utils;
import com.yalantis.phoenix.PullToRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationActivity extends BaseActivity {
    private Context mContext = this;
    /**
     * Target of row taps, set once from the "toClass" extra; it stays null for any name
     * selectToClass does not match, and taps then do nothing.
     */
    private Class<?> toClass;

    private TextView textView_title;
    private ImageView imageView_back;
    private ListView listView_subject;
    private PullToRefreshView mPullToRefreshView;
    private SubjectListAdapter subjectListAdapter;
    /**
     * Replaced in initData by the list parsed from subjectJson, not appended to.
     */
    private List<SubjectBean> subjectBeanList = new ArrayList<>();
    /**
     * Empty until the first successful rights response, so hasAuthority returns false for every
     * subject before then.
     */
    private List<UserAuthorityBean> userAuthorityBeanList = new ArrayList<>();
    private String operid = "";
    private int ModuleType = 1;
    /**
     * Sent as the keytype query parameter and also gates the request in initData; it stays 1 in
     * this class.
     */
    private int keytype = 1;

    /**
     * Matches the extra's simple class name exactly and case-sensitively against four activities.
     */
    private void selectToClass(String toClassName) {
        switch (toClassName) {
            case "VideoListActivity":
                toClass = VideoListActivity.class;
                break;
            case "ChapterExercisesListActivity":
                toClass = ChapterExercisesListActivity.class;
                break;
            case "WrongRedoActivity":
                toClass = WrongRedoActivity.class;
                break;
            case "CollectionListActivity":
                toClass = CollectionListActivity.class;
                break;
        }
    }

    /**
     * 获取用户权限列表，并显示科目列表
     */
    private void getRightsList() {
        // GET with the shared headers, operid, a fixed kid of "0" and keytype; a pull-to-refresh
        // calls it again.
        OkHttpUtils.get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.UserRightsList)
                .addParams("operid", operid)
                .addParams("kid", "0")
                .addParams("keytype", keytype + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // The refresh spinner is cleared in both callbacks, so it stops after a
                        // failure too.
                        mPullToRefreshView.setRefreshing(false);
                        Log.e("Exception", e.toString());
                        Utils.Toastshow(mContext, "网络连接超时!");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Log.e("String", s);
                        mPullToRefreshView.setRefreshing(false);
                        // The subjects are attached on every response, whether or not the rights
                        // parse succeeds, and each refresh installs a new adapter over the same
                        // list.
                        subjectListAdapter = new SubjectListAdapter(subjectBeanList, mContext);
                        listView_subject.setAdapter(subjectListAdapter);
                        // A body Gson cannot parse, or an empty one that yields a null bean, is
                        // caught here and reported with a toast.
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<UserAuthorityBaseBean>() {
                            }.getType();
                            UserAuthorityBaseBean bb = gson.fromJson(s, type);
                            if (bb.ErrCode == 0 && bb.Status == 0) {
                                // Replaces the whole rights list; an error status leaves the
                                // previous list in place.
                                userAuthorityBeanList = bb.Data;
                            } else {
                                Utils.Toastshow(mContext, bb.ErrMsg);
                            }
                        } catch (Exception e) {
                            Utils.Toastshow(mContext, "数据解析出错!");
                        }
                    }
                });
    }

    /**
     * Linear scan that returns true at the first right whose appKey equals the subject's courseid.
     * For example, rights with appKey 2 and 5 give true for courseid 2 and false for courseid 3.
     */
    private boolean hasAuthority(SubjectBean subjectBean) {
        for (UserAuthorityBean userAuthorityBean : userAuthorityBeanList) {
            if (userAuthorityBean.appKey == subjectBean.courseid) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initLayout() {
        HRapplication.getInstance().addActivity(this);
        // Registering here keeps the subscriber active for the screen's whole life, until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_navigation);
    }

    @Override
    public void initView() {
        textView_title = (TextView) findViewById(R.id.textView_title);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        listView_subject = (ListView) findViewById(R.id.listView_subject);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
    }

    @Override
    public void inEvent() {
        imageView_back.setOnClickListener(this);
        listView_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (toClass != null) {
                    SubjectBean subjectBean = (SubjectBean) adapterView.getAdapter().getItem(i);
                    Intent intent = new Intent(mContext, toClass);
                    // VideoType and type are copied from this screen's own intent, defaulting to 0
                    // when absent.
                    intent.putExtra("VideoType", getIntent().getIntExtra("VideoType", 0));
                    intent.putExtra("courseid", subjectBean.courseid);
                    intent.putExtra("title", subjectBean.coursename);
                    intent.putExtra("type", getIntent().getIntExtra("type", 0));
                    // Evaluated at tap time, so it reflects the rights from the latest successful
                    // fetch.
                    intent.putExtra("hasAuthority", hasAuthority(subjectBean));
                    startActivity(intent);
                }
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRightsList();
            }
        });
    }

    /**
     * Built-in catalog of six subjects with courseid 1 to 6; hasAuthority compares these ids with
     * each right's appKey.
     */
    private String subjectJson = "[{\"courseid\":1,\"coursename\":\"税法\"},{\"courseid\":2,\"coursename\":\"会计\"},{\"courseid\":3,\"coursename\":\"财务成本管理\"},{\"courseid\":4,\"coursename\":\"公司战略与风险管理\"},{\"courseid\":5,\"coursename\":\"审计\"},{\"courseid\":6,\"coursename\":\"经济法\"}]";

    @Override
    public void initData() {
        textView_title.setText("科目列表");
        operid = HRapplication.userID;
        selectToClass(getIntent().getStringExtra("toClass"));
        Gson gson = new Gson();
        Type type = new TypeToken<List<SubjectBean>>() {
        }.getType();
        // The spinner shows before the request starts, and either callback clears it.
        mPullToRefreshView.setRefreshing(true);
        subjectBeanList = gson.fromJson(subjectJson, type);
        if (keytype == 1) {
            getRightsList();
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Posted before super.onBackPressed, so it is sent while this screen is still open.
        EventBus.getDefault().post(new LoadIndexEvent());
        super.onBackPressed();
    }

    /**
     * Delivered on the posting thread with priority 1; any VideoBuyEvent closes this screen.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onVideoBuyEvent(VideoBuyEvent videoBuyEvent) {
        finish();
    }
}
