/*
 * Shows the chapters the current user has marked as favorites for one course, and opens the
 * exercises of a tapped chapter. initData reads the user id and the "courseid" and "title" extras,
 * then getCollectionList fetches the chapters and hands them to the adapter that initView attached
 * to the ListView. onRestart repeats the fetch each time the screen comes back. A row tap passes
 * that row's ChapterBean to ChapterExercisesActivity.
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
import com.seldevel.register.activity.accountant.adapter.CollectionListAdapter;
import com.seldevel.register.activity.accountant.bean.ChapterBean;
import com.seldevel.register.activity.accountant.bean.CollectionChapterBaseBean;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.utils.APIUtil;
import com.seldevel.register.utils.Constant;
import com.seldevel.register.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我收藏的题目列表界面
 */

public class CollectionListActivity extends BaseActivity {

    private Context                     mContext = this;
    private TextView                    textView_title;
    private ImageView                   imageView_back;
    private ListView                    listView_collection;
    private CollectionListAdapter       collectionListAdapter;
    private List<ChapterBean>           chapterBeanList = new ArrayList<>();
    /**
     * Sent as the operid query parameter; initData replaces this literal with HRapplication.userID
     * before the first request.
     */
    private String                      operid          = "621";
    /**
     * Sent as scid; comes from the "courseid" extra, or is 1 when the caller omits it.
     */
    private int                         courseid;

    /**
     * 我收藏的题目章节列表
     */
    private void getCollectionList() {
        Log.e("operid", operid);
        // Asynchronous GET with the shared API headers and the scid and operid parameters; the
        // results arrive only through the callbacks below.
        OkHttpUtils.get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.FavSectionList)
                .addParams("scid", courseid + "")
                .addParams("operid", operid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("Exception", e.toString());
                        // A failed request only shows a toast, so the list keeps whatever it
                        // showed before.
                        Utils.Toastshow(mContext,"网络连接超时!");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Log.e("s", s);
                        Gson                              gson = new Gson();
                        Type                              type = new TypeToken<CollectionChapterBaseBean>() {}.getType();
                        // The whole body is parsed into the envelope bean, whose Data field
                        // carries the chapter list.
                        CollectionChapterBaseBean  ccbb = gson.fromJson(s, type);
                        // Only a response with both ErrCode and Status equal to 0 counts;
                        // otherwise the server's ErrMsg is toasted and the current rows stay.
                        if (ccbb.ErrCode == 0 && ccbb.Status == 0) {
                            chapterBeanList = ccbb.Data;
                            // Both a null and an empty Data show the tips view, and the value is
                            // still handed to the adapter, so rows from an earlier fetch are
                            // replaced.
                            if (chapterBeanList == null || chapterBeanList.size() == 0) {
                                findViewById(R.id.textView_tips).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.textView_tips).setVisibility(View.GONE);
                            }
                            collectionListAdapter.setList(chapterBeanList);
                        } else {
                            Utils.Toastshow(mContext,ccbb.ErrMsg);
                        }
                    }
                });
    }


    @Override
    public void initLayout() {
        HRapplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_collection_list);
    }

    @Override
    public void initView() {
        textView_title = (TextView) findViewById(R.id.textView_title);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        listView_collection = (ListView) findViewById(R.id.listView_collection);
        // The adapter starts on the empty list, so rows appear only after getCollectionList calls
        // setList.
        collectionListAdapter = new CollectionListAdapter(chapterBeanList, mContext);
        listView_collection.setAdapter(collectionListAdapter);
    }

    @Override
    public void inEvent() {
        imageView_back.setOnClickListener(this);
        listView_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read back from the adapter, so it is the bean last passed to setList
                // at that position.
                ChapterBean chapterBean = (ChapterBean) adapterView.getAdapter().getItem(i);
                Intent      intent      = new Intent(mContext, ChapterExercisesActivity.class);
                // The bean travels as an intent extra, so ChapterBean must be Serializable or
                // Parcelable; showType is a fixed 3 from this screen.
                intent.putExtra("chapterBean", chapterBean);
                intent.putExtra("showType", 3);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        operid = HRapplication.userID;
        Intent intent = getIntent();
        courseid = intent.getIntExtra("courseid", 1);
        // The title resource is a format string filled with the caller's "title" extra.
        textView_title.setText(getString(R.string.collection_list_title, intent.getStringExtra("title")));
        getCollectionList();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        // Refetches whenever the activity returns to the foreground, for example from
        // ChapterExercisesActivity, so the list follows the server state.
        getCollectionList();
        super.onRestart();
    }
}
