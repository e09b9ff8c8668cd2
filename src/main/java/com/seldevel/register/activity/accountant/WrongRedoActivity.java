/*
 * Shows a user's wrong-answer questions for one course, one page at a time, in two tabs: the
 * user's own mistakes (tab 0) and a course-wide mistake ranking (tab 1). The own-mistake tab loads
 * in three chained requests, getWrongQuestion then getQuestionByQid then getUserFavListByQid; the
 * ranking tab uses getQuestionRanking then getUserFavListByQid. Each request starts the next one
 * from its success callback. The steps share NowPage, MaxPage, qids, tabPosition and
 * chapterQuestionBeanList, which feeds the adapters, the practice screen and removals. Removing a
 * question asks for confirmation, posts to the server, then drops the item from the local page.
 */
package com.seldevel.register.activity.accountant;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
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
import com.seldevel.register.activity.accountant.adapter.WrongQuestionAdapter;
import com.seldevel.register.activity.accountant.adapter.WrongRankingAdapter;
import com.seldevel.register.activity.accountant.bean.BaseChapterQuestionBean;
import com.seldevel.register.activity.accountant.bean.ChapterQuestionBean;
import com.seldevel.register.activity.accountant.bean.UserFavBaseBean;
import com.seldevel.register.activity.accountant.bean.UserFavDataBean;
import com.seldevel.register.activity.accountant.bean.WrongQuestionBaseBean;
import com.seldevel.register.activity.accountant.bean.WrongQuestionBean;
import com.seldevel.register.activity.accountant.bean.WrongQuestionListBaseBean;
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

public class WrongRedoActivity extends BaseActivity {

    private Context mContext = this;
    private ImageView imageView_back;
    private TextView textView_title;
    private TextView textView_position;
    private TextView textView_no_wrong;
    private ExpandableLayoutListView listView_question;
    private LinearLayout LinearLayout_next;
    private LinearLayout LinearLayout_previous;
    private LinearLayout LinearLayout_redo;
    private LinearLayout loading_layout;
    private WrongQuestionAdapter wrongQuestionAdapter;
    private WrongRankingAdapter wrongRankingAdapter;
    /**
     * Raw wrong-question records of the current page; they are only read to build qids before the
     * details request.
     */
    private List<WrongQuestionBean> wrongQuestionBeanList = new ArrayList<>();
    /**
     * Question details for the current page. Each load reassigns it and hands it to the adapter
     * with setList. The same list is sent to ChapterExercisesActivity and is edited by
     * removeMistake.
     */
    private List<ChapterQuestionBean> chapterQuestionBeanList = new ArrayList<>();
    /**
     * Progress dialog shown while a removal request runs; both removeMistake callbacks dismiss it.
     */
    private AlertDialog alertDialog;
    private AlertDialog removeAlertDialog;
    private TabLayout tabLayout_option;

    /**
     * Replaced by HRapplication.userID in initData before any request is sent.
     */
    private String operid = "621";
    private int courseid;
    /**
     * Sent as pagesize on both list requests.
     */
    private int pageSize = 50;
    /**
     * Page numbers start at 1 for the previous-page check. Every list response overwrites NowPage
     * and MaxPage with the page the server reports.
     */
    private int NowPage = 1;
    private int MaxPage = 1;
    /**
     * Comma-joined question ids with a trailing comma: ids 12 and 15 give "12,15,".
     */
    private String qids = "";
    /**
     * 0 is the own-mistake tab and 1 is the ranking tab. It chooses the adapter, the loader, the
     * practice title and the wrongPosition extra.
     */
    private int tabPosition = 0;
    private String title = "";

    @Override
    public void initLayout() {
        // Registers this activity with the application object before the layout is inflated.
        HRapplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_wrong_redo);
    }

    @Override
    public void initView() {
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_position = (TextView) findViewById(R.id.textView_position);
        textView_no_wrong = (TextView) findViewById(R.id.textView_no_wrong);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        listView_question = (ExpandableLayoutListView) findViewById(R.id.listView_question);
        LinearLayout_next = (LinearLayout) findViewById(R.id.LinearLayout_next);
        LinearLayout_previous = (LinearLayout) findViewById(R.id.LinearLayout_previous);
        LinearLayout_redo = (LinearLayout) findViewById(R.id.LinearLayout_redo);
        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
        tabLayout_option = (TabLayout) findViewById(R.id.tabLayout_option);
    }

    @Override
    public void inEvent() {
        imageView_back.setOnClickListener(this);
        LinearLayout_next.setOnClickListener(this);
        LinearLayout_previous.setOnClickListener(this);
        LinearLayout_redo.setOnClickListener(this);

        tabLayout_option.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs sets NowPage to 0, swaps the adapter and reloads; the page the
                // server returns then replaces the 0 in NowPage.
                tabPosition = tab.getPosition();
                loading_layout.setVisibility(View.VISIBLE);
                if (tabPosition == 0) {
                    NowPage = 0;
                    listView_question.setAdapter(wrongQuestionAdapter);
                    getWrongQuestion();
                } else if (tabPosition == 1) {
                    NowPage = 0;
                    listView_question.setAdapter(wrongRankingAdapter);
                    getQuestionRanking();
                }
            }

            // Unselect and reselect do nothing, so tapping the current tab does not reload it.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initData() {
        // Requests use the logged-in user's id rather than the field's initial value.
        operid = HRapplication.userID;
        Intent intent = getIntent();
        textView_title.setText(intent.getStringExtra("title") + "错题汇总");
        title = intent.getStringExtra("title");
        // The course id is sent as scid and defaults to 1 when the intent has no such extra.
        courseid = intent.getIntExtra("courseid", 1);
        // Both adapters start on the same list and share one row listener, so the redo and remove
        // buttons behave the same in either tab.
        wrongQuestionAdapter = new WrongQuestionAdapter(chapterQuestionBeanList, mContext);
        wrongRankingAdapter = new WrongRankingAdapter(chapterQuestionBeanList, mContext);
        wrongQuestionAdapter.setItemLayoutOnClick(onClickListener);
        wrongRankingAdapter.setItemLayoutOnClick(onClickListener);
        // The own-mistake adapter is attached first to match tabPosition 0, then its first page is
        // loaded.
        listView_question.setAdapter(wrongQuestionAdapter);
        getWrongQuestion();
    }

    /**
     * Handles the redo and remove buttons inside list rows; the adapters set the row's
     * ChapterQuestionBean as the button's tag.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //得到当前点击项对应的题目
            ChapterQuestionBean chapterQuestionBean = (ChapterQuestionBean) v.getTag();
            switch (v.getId()) {
                case R.id.textView_redo:
                    // Opens practice on the whole current page, starting at the index of the
                    // tapped question. It passes showType 4 and the current tab as wrongPosition.
                    Intent intent = new Intent(mContext, ChapterExercisesActivity.class);
                    intent.putExtra("chapterQuestionList", (Serializable) chapterQuestionBeanList);
                    intent.putExtra("initPosition", chapterQuestionBeanList.indexOf(chapterQuestionBean));
                    intent.putExtra("showType", 4);
                    intent.putExtra("title", tabPosition == 0 ? title + "错题练习" : title + "错题排行练习");
                    intent.putExtra("wrongPosition", tabPosition);
                    startActivity(intent);
                    break;
                case R.id.textView_remove:
                    // Removal goes through a confirmation dialog. The id goes to the server and
                    // the bean is used to delete the row locally.
                    showRemoveDialog(chapterQuestionBean.c_qid, chapterQuestionBean);
                    break;
            }
        }
    };

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.LinearLayout_previous://上一页
                // Blocks paging below page 1 with a toast.
                if (NowPage == 1) {
                    Utils.Toastshow(mContext, "已经是第一页了");
                } else {
                    NowPage--;
                    loading_layout.setVisibility(View.VISIBLE);
                    // Only the active tab's loader runs. The loading overlay shown just above is
                    // hidden later by a success step of that loader's chain.
                    if (tabPosition == 0) {
                        getWrongQuestion();
                    }
                    if (tabPosition == 1) {
                        getQuestionRanking();
                    }
                }
                break;
            case R.id.LinearLayout_next://下一页
                // Stops at the MaxPage taken from the last response, which is always 4 on the
                // ranking tab.
                if (NowPage == MaxPage) {
                    Utils.Toastshow(mContext, "已经是最后一页了");
                } else {
                    NowPage++;
                    loading_layout.setVisibility(View.VISIBLE);
                    if (tabPosition == 0) {
                        getWrongQuestion();
                    }
                    if (tabPosition == 1) {
                        getQuestionRanking();
                    }
                }
                break;
            case R.id.LinearLayout_redo://练习本页

                // Practices the whole page from its first question; an empty or null page gets a
                // toast instead.
                if (chapterQuestionBeanList == null || chapterQuestionBeanList.size() == 0) {
                    Utils.Toastshow(mContext, "当前页面没有错题！");
                } else {
                    Intent intent = new Intent(mContext, ChapterExercisesActivity.class);
                    intent.putExtra("initPosition", 0);
                    intent.putExtra("showType", 4);
                    intent.putExtra("title", tabPosition == 0 ? title + "错题练习" : title + "错题排行练习");
                    intent.putExtra("chapterQuestionList", (Serializable) chapterQuestionBeanList);
                    intent.putExtra("wrongPosition", tabPosition);
                    startActivity(intent);
                }

                break;
            case R.id.imageView_back://点击返回
                finish();
                break;
        }
    }

    //错题列表
    private void getWrongQuestion() {
        // Fetches page NowPage of the user's wrong-question records for courseid, pageSize per
        // page, as the first step of the own-mistake chain.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.AllWrongQuestion)
                .addParams("scid", "" + courseid)
                .addParams("operid", "" + operid)
                .addParams("page", "" + NowPage)
                .addParams("pagesize", "" + pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A network failure only logs and shows a toast; the chain stops here.
                        Log.e("Exception", e.toString());
                        Utils.Toastshow(mContext, "网络连接超时!");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<WrongQuestionBaseBean>() {
                        }.getType();
                        // Success requires both ErrCode and Status to be 0; otherwise the server's
                        // ErrMsg is shown.
                        WrongQuestionBaseBean wqbb = gson.fromJson(s, type);
                        if (wqbb.ErrCode == 0 && wqbb.Status == 0) {
                            // A null List ends the chain with no change to the screen.
                            if (wqbb.Data.List != null) {
                                NowPage = wqbb.Data.NowPage;
                                MaxPage = wqbb.Data.MaxPage;
                                // If the reported page is past the last one, the page is clamped
                                // and the request repeats. Example: a reply of NowPage 5 with
                                // MaxPage 4 sets NowPage to 4 and fetches page 4.
                                if (NowPage > MaxPage) {
                                    NowPage = MaxPage;
                                    getWrongQuestion();
                                    Log.e("point", "1");
                                } else {
                                    Log.e("point", "2");
                                    textView_position.setText(NowPage + "/" + MaxPage);
                                    wrongQuestionBeanList = wqbb.Data.List;
                                    qids = "";
                                    // Builds the id string that getQuestionByQid and
                                    // getUserFavListByQid both send.
                                    for (WrongQuestionBean wrongQuestionBean : wrongQuestionBeanList) {
                                        qids += wrongQuestionBean.qid + ",";
                                    }
                                    // An empty page clears the shared list in place, shows the
                                    // empty notice and hides the overlay without requesting
                                    // details.
                                    if (wrongQuestionBeanList.size() == 0) {
                                        chapterQuestionBeanList.clear();
                                        wrongQuestionAdapter.setList(chapterQuestionBeanList);
                                        textView_no_wrong.setVisibility(View.VISIBLE);
                                        loading_layout.setVisibility(View.GONE);
                                    } else {
                                        textView_no_wrong.setVisibility(View.GONE);
                                        // A non-empty page continues the chain by fetching the
                                        // question details for these ids.
                                        getQuestionByQid();
                                    }
                                }
                            }
                        } else {
                            Utils.Toastshow(mContext, wqbb.ErrMsg);
                        }
                    }
                });
    }


    //通过qid获取章节练习题目详情
    private void getQuestionByQid() {
        // Second step of the own-mistake chain: fetches full question records for the ids in the
        // qids field.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.QuestionByQid)
                .addParams("qids", "" + qids)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("Exception", e.toString());
                        Utils.Toastshow(mContext, "网络连接超时!");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<WrongQuestionListBaseBean>() {
                        }.getType();
                        WrongQuestionListBaseBean wqlbb = gson.fromJson(s, type);
                        if (wqlbb.ErrCode == 0 && wqlbb.Status == 0) {
                            // Replaces the shared page list with the returned details, gives it to
                            // the own-mistake adapter, then asks for favourites of the same ids.
                            chapterQuestionBeanList = wqlbb.Data;
                            wrongQuestionAdapter.setList(chapterQuestionBeanList);
                            for (ChapterQuestionBean chapterQuestionBean : chapterQuestionBeanList) {
                                // Logs each question's text.
                                Log.e("chapterQuestionBean", chapterQuestionBean.c_text);
                            }
                            getUserFavListByQid(qids);
                        } else {
                            Utils.Toastshow(mContext, wqlbb.ErrMsg);
                        }
                    }
                });
    }


    //获取收藏列表
    private void getUserFavListByQid(String qids) {
        // Last step of both chains. The parameter shadows the field, so the caller decides which
        // ids are checked.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.UserFavListByQid)
                .addParams("operid", operid)
                .addParams("qids", qids)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("Exception", e.toString());
                        Toast.makeText(mContext, "网络连接超时!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<UserFavBaseBean>() {
                        }.getType();
                        UserFavBaseBean ufbb = gson.fromJson(s, type);
                        if (ufbb.ErrCode == 0 && ufbb.Status == 0) {
                            // The overlay is hidden only when this request succeeds. Favourite
                            // flags are set on the shared list, then both adapters are refreshed
                            // even though only one is attached.
                            loading_layout.setVisibility(View.GONE);
                            setUserCollection(ufbb.Data);
                            wrongQuestionAdapter.notifyDataSetChanged();
                            wrongRankingAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, ufbb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //得到错题排行列表
    private void getQuestionRanking() {
        // Fetches a page of the course-wide mistake ranking. It sends no operid, and the reply
        // already holds full question records, so there is no details step.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.MistakeRanking)
                .addParams("scid", "" + courseid)
                .addParams("page", "" + NowPage)
                .addParams("pagesize", "" + pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("Exception", e.toString());
                        Utils.Toastshow(mContext, "网络连接超时!");
                    }

                    @Override
                    public void onResponse(String s, int i) {

                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseChapterQuestionBean>() {
                        }.getType();
                        BaseChapterQuestionBean bcqb = gson.fromJson(s, type);
                        if (bcqb.ErrCode == 0 && bcqb.Status == 0) {
                            NowPage = bcqb.Data.NowPage;
                            // MaxPage is set to 4 whatever the server returns. The indicator
                            // therefore reads N/4, and a reply past page 4 is clamped to 4 and
                            // refetched.
                            MaxPage = 4;
                            if (NowPage > MaxPage) {
                                NowPage = MaxPage;
                                getQuestionRanking();
                            } else {
                                Log.e("MaxPage", "" + MaxPage);
                                // On this tab the overlay is hidden before the favourites request;
                                // the own-mistake chain waits for favourites.
                                loading_layout.setVisibility(View.GONE);
                                textView_position.setText(NowPage + "/" + MaxPage);
                                chapterQuestionBeanList = bcqb.Data.List;
                                qids = "";
                                // Builds qids from c_qid, which is the field removals send.
                                for (ChapterQuestionBean chapterQuestionBean : chapterQuestionBeanList) {
                                    qids += chapterQuestionBean.c_qid + ",";
                                }
                                wrongRankingAdapter.setList(chapterQuestionBeanList);
                                // An empty ranking page shows the empty notice and skips the
                                // favourites request.
                                if (chapterQuestionBeanList.size() == 0) {
                                    textView_no_wrong.setVisibility(View.VISIBLE);
                                    loading_layout.setVisibility(View.GONE);
                                } else {
                                    textView_no_wrong.setVisibility(View.GONE);
                                    getUserFavListByQid(qids);
                                }
                            }
                        } else {
                            Toast.makeText(mContext, bcqb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //移除错题
    private void removeMistake(int qid, ChapterQuestionBean chapterQuestionBean) {
        // Posts the question id and user id. The server result decides whether the row is removed
        // locally.
        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.RemoveMistake)
                .addParams("qid", "" + qid)
                .addParams("operid", "" + operid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // The progress dialog is closed on failure as well as on success, so it
                        // never outlives the request.
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        Utils.Toastshow(mContext, "移除失败！请重试");
                        Log.e("Exception", e.toString());
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        Gson gson = new Gson();
                        Type type = new TypeToken<AuthorityBean>() {
                        }.getType();
                        AuthorityBean ab = gson.fromJson(s, type);
                        // On server success the bean is removed from the current page list using
                        // List.remove's equals match. It returns false if a reload has replaced
                        // the list with one that lacks an equal item. Only the active tab's
                        // adapter is notified.
                        if (ab.ErrCode == 0 && ab.Status == 0) {
                            try {
                                if (chapterQuestionBeanList.remove(chapterQuestionBean)) {
                                    if (tabPosition == 0) {
                                        wrongQuestionAdapter.notifyDataSetChanged();
                                    }
                                    if (tabPosition == 1) {
                                        wrongRankingAdapter.notifyDataSetChanged();
                                    }
                                    Utils.Toastshow(mContext, "恭喜您！又学会一道题");
                                } else {
                                    Utils.Toastshow(mContext, "移除失败！请重试");
                                }
                            } catch (Exception e) {
                                Utils.Toastshow(mContext, "移除失败！请重试");
                            }
                        } else {
                            Utils.Toastshow(mContext, "移除失败！请重试");
                        }
                    }
                });
    }

    /**
     * 设置收藏状态
     *
     * @param collectionList 已收藏的题目列表
     */
    private void setUserCollection(List<UserFavDataBean> collectionList) {
        // Every question on the page whose c_qid matches a favourite is flagged. Each favourite is
        // checked against the whole page, so duplicate ids are all marked. The caller refreshes
        // the list.
        for (UserFavDataBean userFavDataBean : collectionList) {
            // Flags are only ever set to true here; questions missing from the favourites list
            // keep the isCollection value they arrived with.
            if (chapterQuestionBeanList != null) {
                for (int i = 0; i < chapterQuestionBeanList.size(); i++) {
                    if (chapterQuestionBeanList.get(i).c_qid == userFavDataBean.c_qid) {
                        chapterQuestionBeanList.get(i).isCollection = true;
                    }
                }
            }
        }
    }


    //移除对话框
    private void showRemoveDialog(int qid, ChapterQuestionBean chapterQuestionBean) {
        // Confirming shows the progress dialog and then calls removeMistake; the negative button
        // does nothing. Both the id and the bean are captured for the request and the local
        // removal.
        removeAlertDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "温馨提示", "您确定学会这道题了吗?", "学会了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAlertDialog("正在移除...", "亲！当前正在移除错题，请稍后");
                try {
                    removeMistake(qid,chapterQuestionBean);
                } catch (Exception e) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    Utils.Toastshow(mContext, "移除失败！");
                }
            }
        }, "再温习下", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, true).create();
        removeAlertDialog.show();
    }

    /**
     * Builds a dialog whose two buttons have empty labels and are hidden after it is shown; the
     * removeMistake callbacks dismiss it.
     */
    private void showAlertDialog(String title, String content) {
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
        // The buttons can only be fetched after show() has built the dialog's views, so hiding
        // them has to follow show().
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
    }

}
