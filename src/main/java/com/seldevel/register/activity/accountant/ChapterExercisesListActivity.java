/*
 * Lists the chapters of a course for practice and opens the exercise screen for a chosen chapter
 * and mode. initData reads type, courseid, hasAuthority and title from the starting intent, then
 * calls getChapterData. That request loads the chapters, collects their ids into sctids and calls
 * getChapterRecord. The record request copies status and start time onto matching chapters and
 * posts REFRESH_LIST_DATA, so the adapter receives the merged list. onRestart repeats only the
 * record request. Taps on a chapter's four actions are gated by the trial-account check or by
 * hasAuthority, and the clear-record action posts a removal before the exercises open.
 */
package com.seldevel.register.activity.accountant;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.adapter.ChapterListAdapter;
import com.seldevel.register.activity.accountant.bean.BaseChapterBean;
import com.seldevel.register.activity.accountant.bean.ChapterBean;
import com.seldevel.register.activity.accountant.bean.ChapterRecordBaseBean;
import com.seldevel.register.activity.accountant.bean.ChapterRecordBean;
import com.seldevel.register.activity.bean.AuthorityBean;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.utils.APIUtil;
import com.seldevel.register.utils.Constant;
import com.seldevel.register.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ChapterExercisesListActivity extends BaseActivity {
    private Context mContext = this;
    private LinearLayout loadingLayout;
    private ExpandableLayoutListView expandableLayoutListView;

    private List<ChapterBean> chapterBeenList = new ArrayList<>(); //章节类型列表（父组件列表项内容列表）
    private List<ChapterRecordBean> chapterRecordList = new ArrayList<>(); // 章节类型记录列表
    private ChapterListAdapter chapterListAdapter;
    /**
     * Comma-joined chapter ids sent as the sctids parameter. getChapterData appends to it;
     * getChapterRecord reads it, including when onRestart calls it.
     */
    private String sctids = "";
    private ImageView imageView_back;
    private TextView textView_title;
    /**
     * Default only; initData replaces it with HRapplication.userID before any request is sent.
     */
    private String operid = "633";
    /**
     * These defaults apply when the starting intent lacks the extras, and both are sent with the
     * chapter-list request.
     */
    private int courseid = 1;
    private int type = 0;
    /**
     * Gates the chapter actions for every account except the trial one, whose user id is "1".
     */
    private boolean hasAuthority = false;

    private final int REFRESH_LIST_DATA = 0x00;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     * setList therefore runs there, whichever thread delivered the network reply.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case REFRESH_LIST_DATA:
                    // The responses reassign chapterBeenList. The adapter was built with the
                    // first, empty list and sees the loaded one only through this call.
                    chapterListAdapter.setList(chapterBeenList);
                    break;
            }
        }
    };

    private void getChapterData(){
        // Requests page 1 with a page size of 100, filtered by the intent's type and course id.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.ChapterList)
                .addParams("page", "1")
                .addParams("pagesize", "100")
                .addParams("type", ""+type)
                .addParams("courseId", ""+courseid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("Exception",e.toString());

                        // The loading view stays visible on this path.
                        Toast.makeText(mContext, "网络连接超时!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseChapterBean>() {
                        }.getType();
                        BaseChapterBean bcb = gson.fromJson(s, type);
                        // A failure code only shows a toast. Parsing still goes on with whatever
                        // Data holds, none when the reply has no Data.
                        if(bcb.ErrCode != 0 || bcb.Status != 0){ // 0-成功
                            Toast.makeText(mContext, bcb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                        chapterBeenList = bcb.Data == null ? null : bcb.Data.List;
                        if(chapterBeenList!=null){
                            for (int j = 0 ; j<chapterBeenList.size(); j++){
                                // Each id is followed by a comma, so chapters with ids 3 and 7 add
                                // "3,7,".
                                sctids += chapterBeenList.get(j).c_sctid + ",";
                            }
                            // Records are requested only after the chapters arrive, because that
                            // request needs their ids in sctids.
                            getChapterRecord();
                        }
                    }
                });
    }

    private void getChapterRecord(){
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.ChapterRecord)
                .addParams("sctids", sctids)
                .addParams("operid", operid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(mContext, "网络连接超时!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        // The loading view is hidden on any reply, even one whose codes report
                        // failure; on a network error it stays visible.
                        loadingLayout.setVisibility(View.GONE);

                        Gson gson = new Gson();
                        Type type = new TypeToken<ChapterRecordBaseBean>() {
                        }.getType();
                        ChapterRecordBaseBean crbb = gson.fromJson(s, type);
                        if(crbb.ErrCode != 0 || crbb.Status != 0){ // 0-成功
                            Toast.makeText(mContext, crbb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                        chapterRecordList = crbb.Data;
                        // Without chapters (their reply had no list) there is nothing to merge into.
                        if(chapterRecordList!=null && chapterBeenList!=null){
                            for (int j = 0 ; j<chapterBeenList.size(); j++){
                                // Every chapter is compared with every record. A chapter with no
                                // record keeps its values, and when several records share an id
                                // the last one's values remain.
                                for (int k = 0; k<chapterRecordList.size(); k++){
                                    if(chapterBeenList.get(j).c_sctid == chapterRecordList.get(k).c_sctid){
                                        chapterBeenList.get(j).c_status = chapterRecordList.get(k).c_status;
                                        chapterBeenList.get(j).c_begintime = chapterRecordList.get(k).c_begintime;
                                    }
                                }
                            }
                            // Posted only when both lists exist, so a reply without Data leaves
                            // the shown list as it was.
                            mHandler.sendEmptyMessage(REFRESH_LIST_DATA);
                        }
                    }
                });
    }

    /**
     * Asks the server to clear this chapter's answer record. The intent is started only when
     * ErrCode and Status are both 0; otherwise a toast asks the user to retry.
     */
    private void removeRecord(int sctid, final Intent intent) { // 清空记录
        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.RemoveExamRecord)
                .addParams("sctid", sctid+"")
                .addParams("operid", operid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // The progress dialog that the redo confirmation opened is closed on both
                        // outcomes.
                        if(alertDialog!=null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        Utils.Toastshow(mContext, "清空失败！请重试");
                        Log.e("Exception",e.toString());
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        if(alertDialog!=null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        Gson gson = new Gson();
                        Type type = new TypeToken<AuthorityBean>() {
                        }.getType();
                        AuthorityBean ab = gson.fromJson(s, type);
                        if(ab.ErrCode != 0 || ab.Status != 0){ // 0-成功
                            Utils.Toastshow(mContext, "提交失败！请重试");
                        }else{
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public void initLayout() {
        HRapplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_chapter_exercises_list);
    }

    @Override
    public void initView() {
        textView_title = (TextView) findViewById(R.id.textView_title);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        expandableLayoutListView = (ExpandableLayoutListView) findViewById(R.id.expandableLayoutListView);
    }

    @Override
    public void inEvent() {
        imageView_back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Must run before getChapterData, so the record requests carry the current user's id.
        operid = HRapplication.userID;
        Intent i_get = getIntent();
        type = i_get.getIntExtra("type", 0);
        courseid = i_get.getIntExtra("courseid", 1);
        hasAuthority = i_get.getBooleanExtra("hasAuthority",false);
        textView_title.setText(i_get.getStringExtra("title"));
        // The adapter starts with the empty list field; rows appear once REFRESH_LIST_DATA
        // delivers the merged list.
        chapterListAdapter = new ChapterListAdapter(chapterBeenList,mContext, type);
        // One listener serves all four actions on every row. It tells them apart by view id and
        // reads the ChapterBean from the view's tag.
        chapterListAdapter.setItemLayoutOnClick(onClickListener);
        expandableLayoutListView.setAdapter(chapterListAdapter);
        getChapterData();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.imageView_back:
                finish();
                break;

        }
    }

    @Override
    protected void onRestart() {
        // Refreshes statuses when this screen comes back into view, reusing the chapter list and
        // sctids from the first load.
        getChapterRecord();
        super.onRestart();
    }

    private void toChapterExercises(View v, ChapterBean chapterBean){
        // One intent carries the chapter, the whole chapter list, type and course id. The tapped
        // view sets showType: textView_zjlx gives 0, textView_ctcz 2, textView_wdsc 3.
        // textView_qkjl also uses 0 but goes through the redo dialog, which clears the record
        // before the screen opens.
        Intent i = new Intent();
        i.putExtra("chapterBean", chapterBean);
        // The cast needs a Serializable list; Gson fills a List field with an ArrayList.
        i.putExtra("chapterBeenList", (Serializable) chapterBeenList);
        i.putExtra("type", type);
        i.putExtra("courseid", courseid);

        switch (v.getId()){
            case R.id.textView_zjlx:
                i.putExtra("showType", 0);
                i.setClass(mContext, ChapterExercisesActivity.class);
                startActivity(i);
                break;
            case R.id.textView_ctcz:
                i.putExtra("showType", 2);
                i.setClass(mContext, ChapterExercisesActivity.class);
                startActivity(i);
                break;
            case R.id.textView_wdsc:
                i.putExtra("showType", 3);
                i.setClass(mContext, ChapterExercisesActivity.class);
                startActivity(i);
                break;
            case R.id.textView_qkjl:
                i.putExtra("showType", 0);
                i.setClass(mContext, ChapterExercisesActivity.class);
                showRedoAlertDialog(chapterBean.c_sctid, i);
                break;
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // t stays -1 when the view id matches no case, and that counts as not allowed.
            int t = -1;//判断标识
            ChapterBean chapterBean = (ChapterBean)v.getTag();
            Log.e("chapterBean.c_sctid", "" + chapterBean.c_sctid);

            // The trial account may open only views whose int tag, stored under their own id, is
            // 0. Every other account needs hasAuthority.
            if ("1".equals(HRapplication.userID)) { // 判断是否是试用账号
                switch (v.getId()) {
                    case R.id.textView_zjlx:
                        t = (int) v.getTag(R.id.textView_zjlx);
                        break;
                    case R.id.textView_ctcz:
                        t = (int) v.getTag(R.id.textView_ctcz);
                        break;
                    case R.id.textView_wdsc:
                        t = (int) v.getTag(R.id.textView_wdsc);
                        break;
                    case R.id.textView_qkjl:
                        t = (int) v.getTag(R.id.textView_qkjl);
                        break;
                }
                if (t == 0) {
                    toChapterExercises(v, chapterBean);
                } else {
                    showTestUserDialog();//试用账号提示框
                }
            } else {
                if(hasAuthority){
                    toChapterExercises(v, chapterBean);
                }else{
                    showTipBuyDialog();//无权限提示框
                }
            }
        }


    };

    /**
     * Kept in a field so that removeRecord's callbacks can dismiss the progress dialog.
     */
    private AlertDialog alertDialog;
    private AlertDialog redoAlertDialog;
    private AlertDialog tipBuyDialog;
    private AlertDialog testUserDialog;
    /**
     * Confirming shows the progress dialog before the request starts, so it is up while
     * removeRecord runs. Cancelling does nothing.
     */
    private void showRedoAlertDialog(final int sctid, final Intent intent){
        redoAlertDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info,"温馨提示","重做本套会清空本套的答题记录","我再想想",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },"确认重做",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlertDialog("正在清空...","亲！当前正在清空记录，请保持网络畅通！");
                        removeRecord(sctid, intent);
                    }
                },true).create();
        redoAlertDialog.show();
    }

    private void showTipBuyDialog(){
        tipBuyDialog = Utils.createAlertDialogBuilder(mContext,R.drawable.info,"温馨提示","您没有权限查看本科目内容，请联系客服开通：123456789。","确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 复制客服QQ号到剪贴板
                        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText("123456789");
                        Utils.Toastshow(mContext,"QQ号码已复制到剪贴板");
                    }
                },"",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },true).create();
        tipBuyDialog.show();
        // getButton returns the button only after show(), so hiding it must come after show.
        tipBuyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);//隐藏取消按钮
    }

    private void showAlertDialog(String title, String content) {
        // Both buttons are hidden after show, so this dialog offers no button of its own and is
        // closed by removeRecord's callbacks.
        alertDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, title, content, "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, false).create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
    }

    private void showTestUserDialog(){
        // Shown when the trial account taps an action whose tag is not 0. Its negative button is
        // hidden after show, which leaves one button to acknowledge the message.
        testUserDialog = Utils.createAlertDialogBuilder(mContext,R.drawable.info,"温馨提示","尊敬的用户您好。试用账号只能查看各科目的 第一章节 的题目。如果需要完整题库请登录","知道了",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        },"",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        },true).create();
        testUserDialog.show();
        testUserDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);//隐藏取消按钮
    }
}
