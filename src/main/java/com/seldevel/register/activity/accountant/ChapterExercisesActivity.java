/*
 * Runs a chapter-practice screen that shows one question per ViewPager page and lets the user
 * answer, save progress, submit for a score, and manage favourites, mistakes and cloud notes. The
 * showType extra picks where the questions come from: 0 pages through a section from the server, 2
 * and 3 load mistake and favourite lists, and 4 takes a list passed in the intent. Loading is a
 * chain of network callbacks (questions, the user's record, favourites) that ends on a worker
 * thread. That thread inflates empty page views into the static viewListTemp, and mHandler on the
 * main thread then fills them through initViewList. The shared fields chapterQuestionList and
 * position connect the pieces: answer clicks, text edits, saves, favourites and notes act on the
 * question at position, and initChildrenView rebinds the widget fields to the page being filled,
 * so initViewByPosition must run right after it for the same page.
 */
package com.seldevel.register.activity.accountant;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.adapter.CloudNoteRecyclerViewAdapter;
import com.seldevel.register.activity.accountant.adapter.MyViewPagerAdapter;
import com.seldevel.register.activity.accountant.adapter.QuestionCardAdapter;
import com.seldevel.register.activity.accountant.bean.BaseChapterQuestionBean;
import com.seldevel.register.activity.accountant.bean.BaseMistakeQuestionBean;
import com.seldevel.register.activity.accountant.bean.ChapterBean;
import com.seldevel.register.activity.accountant.bean.ChapterQuestionBean;
import com.seldevel.register.activity.accountant.bean.NoteBaseBean;
import com.seldevel.register.activity.accountant.bean.NoteBean;
import com.seldevel.register.activity.accountant.bean.NoteListBaseBean;
import com.seldevel.register.activity.accountant.bean.OneSelfFavNoteBean;
import com.seldevel.register.activity.accountant.bean.PositionBean;
import com.seldevel.register.activity.accountant.bean.UserExamInfoBean;
import com.seldevel.register.activity.accountant.bean.UserFavBaseBean;
import com.seldevel.register.activity.accountant.bean.UserFavDataBean;
import com.seldevel.register.activity.accountant.bean.UserRecordBaseBean;
import com.seldevel.register.activity.accountant.bean.UserRecordBean;
import com.seldevel.register.activity.bean.AuthorityBean;
import com.seldevel.register.activity.mock_exam.adapter.SpaceItemDecoration;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.bean.ComparatorChapterQuestionBean;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.listener.MyImageGetter;
import com.seldevel.register.listener.MyTagHandler;
import com.seldevel.register.utils.APIUtil;
import com.seldevel.register.utils.Constant;
import com.seldevel.register.utils.StringUtil;
import com.seldevel.register.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;

/**
 * 章节练习
 */
public class ChapterExercisesActivity extends BaseActivity implements TextWatcher {
    /**
     * The activity itself, used by the inner popups and the request callbacks for inflating
     * layouts, reading resources and showing toasts.
     */
    private Context mContext = this;
    private ViewPager viewPager;
    /**
     * Sections passed in by the intent. isHasNext and initNextSection find chapterBean in it by
     * c_sctid and step to the entry after it.
     */
    private List<ChapterBean> chapterBeenList = new ArrayList<>();

    /**
     * Section title in the top bar; initNextSection rewrites it when the section changes.
     */
    private TextView textView_title;
    private TextView textView_collect;
    /**
     * Covers the screen until the pages are built; INIT_VIEW_LIST, INIT_WRONG_QUESTION and
     * getUserFavListByQid hide it, and initNextSection shows it again.
     */
    private LinearLayout loading_layout;
    /**
     * Bottom action bar, kept hidden while loading so its buttons cannot act on an empty question
     * list.
     */
    private LinearLayout linearLayout_bottom;
    /**
     * imageView_cache carries the "more" icon and opens MorePopupWindow; imageView_answer and
     * imageView_collect mirror the current page's solution and favourite state.
     */
    private ImageView imageView_back, imageView_cache, imageView_answer, imageView_collect;
    /**
     * Bottom bar buttons routed through widgetClick; delete and submit are swapped in and out by
     * mode (mistake lists show delete and hide submit).
     */
    private LinearLayout LinearLayout_submit, LinearLayout_delete, LinearLayout_previous, LinearLayout_next, LinearLayout_answer, LinearLayout_collect;
    /**
     * Current section. Its c_sctid is sent with the chapter, record, favourite, delete and
     * add-favourite requests; several of those send "0" when it is null.
     */
    private ChapterBean chapterBean;
    private MyViewPagerAdapter myViewPagerAdapter;

    /**
     * Page number for the QuestionOfChapter request. getChapterData increments it while the server
     * reports more pages, and initNextSection resets it to 1 before loading another section.
     */
    private int nowPage = 1;
    /**
     * One page view per question, kept in the same order as chapterQuestionList so a list index is
     * also a pager index. Being static, it outlives the instance, which is why onDestroy and
     * initNextSection clear it.
     */
    private static List<View> mListViews = new ArrayList<>();
    /**
     * Views inflated off the main thread by InitViewListThread or runnable; initViewList picks
     * them up by index and moves them into mListViews.
     */
    private static List<View> viewListTemp = new ArrayList<>();
    /**
     * alertDialog is the shared progress dialog set by showAlertDialog; most request callbacks
     * dismiss it through this field when they finish.
     */
    private AlertDialog timeUpAlertDialog, congratsAlertDialog, removeAlertDialog, alertDialog, submitAlertDialog, redoAlertDialog, testUserDialog;

    private AlertDialog deleteNoteDialog;
    /**
     * Bottom sheet holding the cloud notes list and the user's own note; note add, update and
     * delete callbacks refresh it only while it is showing.
     */
    private BottomSheetDialog cloudNotesDialog;

    private CloudNoteRecyclerViewAdapter cloudNoteRecyclerViewAdapter;

    /**
     * Result of the last submitExam, read by UserExamPopupWindow to show score and counts.
     */
    private UserExamInfoBean userExamInfoBean;
    private UserExamPopupWindow userExamPopupWindow;
    /**
     * The current user's own note on the question, or null when the server reports an error or
     * none.
     */
    private NoteBean noteBean;

    /**
     * Notes fetched by NoteListByQid. getNoteList replaces it with page 1 and loadMoreNoteList
     * appends further pages.
     */
    private List<NoteBean> noteBeanList = new ArrayList<>();

    /**
     * Becomes true once the fetched list size equals the server's AllNum, which stops load-more;
     * the sheet's dismiss listener resets it.
     */
    private boolean isLoadDone = false;
    /**
     * Page of the notes list. The first fetch asks for page 1 directly and load-more increments
     * before requesting, so the first load-more asks for page 2.
     */
    private int notePage = 1;

    private FeedbackPopupWindow feedbackPopupWindow;
    private AddOrUpdatePopupWindow addOrUpdatePopupWindow;

    /**
     * Question text size in sp, moved in steps of 2 between 14 and 22 by FontSizePopupWindow.
     */
    private int fontSize = 16;

    /**
     * Message id understood by MyHandler, a separate handler from mHandler, so it does not clash
     * with the ids mHandler uses.
     */
    private final static int RESET_TEXTVIEW_SIZE = 1;
    /**
     * Replaced with a new image getter and tag handler for each question in initViewByPosition,
     * because the getter is bound to that page's question TextView.
     */
    private MyImageGetter imageGetter;
    private MyTagHandler tagHandler;

    /**
     * HTML labels put in front of the reference answer and the analysis text before Html.fromHtml
     * renders them.
     */
    private String answerLabelHtml = "<font color=\"#32afed\">参考答案：</font>";
    private String analysisLabelHtml = "<font color=\"#32afed\">深入解析：</font>";


    /**
     * Full-screen result popup shown after a successful submission. It displays score, right,
     * total and answered counts with progress bars, and its buttons continue, redo, review
     * mistakes or move to the next section.
     */
    class UserExamPopupWindow extends PopupWindow implements View.OnClickListener {
        /**
         * 0 means dismissing the popup also finishes the activity; buttons that keep the user on
         * this screen set it to 1 just before dismiss().
         */
        public int flag = 0;

        public UserExamPopupWindow(UserExamInfoBean userExamInfoBean) {
            //加载弹出框的布局
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_window_user_score, null);
            TextView textView_score = (TextView) popupView.findViewById(R.id.textView_score);
            TextView textView_right_num = (TextView) popupView.findViewById(R.id.textView_right_num);
            TextView textView_all_num = (TextView) popupView.findViewById(R.id.textView_all_num);
            TextView textView_progress = (TextView) popupView.findViewById(R.id.textView_progress);
            TextView textView_correct_rate = (TextView) popupView.findViewById(R.id.textView_correct_rate);

            ProgressBar progressBar_progress = (ProgressBar) popupView.findViewById(R.id.progressBar_progress);
            ProgressBar progressBar_correct_rate = (ProgressBar) popupView.findViewById(R.id.progressBar_correct_rate);

            Button button_continue = (Button) popupView.findViewById(R.id.button_continue);
            Button button_redo = (Button) popupView.findViewById(R.id.button_redo);
            Button button_check_wrong = (Button) popupView.findViewById(R.id.button_check_wrong);
            Button button_next = (Button) popupView.findViewById(R.id.button_next);
            ImageView imageView_back = (ImageView) popupView.findViewById(R.id.imageView_back);
            ImageView imageView_score = (ImageView) popupView.findViewById(R.id.imageView_score);
            // Score bands pick the picture: 70 or more, 50 to below 70, and below 50. A score of
            // 65 falls in the middle band.
            if (userExamInfoBean.getScores() >= 70) {
                imageView_score.setImageDrawable(getResources().getDrawable(R.drawable.bangbangda));
            } else if (userExamInfoBean.getScores() >= 50) {
                imageView_score.setImageDrawable(getResources().getDrawable(R.drawable.bucuoo));
            } else {
                imageView_score.setImageDrawable(getResources().getDrawable(R.drawable.rengxunuli));
            }

            // Score, right count and total are formatted into string resources as text.
            textView_score.setText(getString(R.string.score, userExamInfoBean.getScores() + ""));
            textView_right_num.setText(getString(R.string.question_num, userExamInfoBean.getRightNum() + ""));
            textView_all_num.setText(getString(R.string.question_num, userExamInfoBean.getAllNum() + ""));

            // Answered count over total, for example 9 of 20.
            textView_progress.setText(getString(R.string.question_progress, userExamInfoBean.getMakeNumber() + "", userExamInfoBean.getAllNum() + ""));
            // Correct rate is right answers times 100 divided by answered questions in integer
            // maths, with 0 when nothing was answered; 7 right of 9 answered gives 77.
            textView_correct_rate.setText(getString(R.string.correct_rate, userExamInfoBean.getMakeNumber() == 0 ? 0 : userExamInfoBean.getRightNum() * 100 / userExamInfoBean.getMakeNumber() + ""));

            // The progress bar counts answered questions against the total.
            progressBar_progress.setMax(userExamInfoBean.getAllNum());
            progressBar_progress.setProgress(userExamInfoBean.getMakeNumber());

            progressBar_correct_rate.setMax(100);
            // Same integer percentage as the rate label, on a bar with a maximum of 100.
            progressBar_correct_rate.setProgress(userExamInfoBean.getMakeNumber() == 0 ? 0 : userExamInfoBean.getRightNum() * 100 / userExamInfoBean.getMakeNumber());

            // With no mistakes the review button is greyed and disabled, so initThisTimeMistake is
            // never reached with an empty result.
            if (userExamInfoBean.getMistakeNum() == 0) {
                button_check_wrong.setText("无错题");
                button_check_wrong.setBackground(getResources().getDrawable(R.drawable.gray_btn_bg));
                button_check_wrong.setEnabled(false);
            } else {
                button_check_wrong.setText(getString(R.string.pop_look_wrong, userExamInfoBean.getMistakeNum() + ""));
            }
            // When the current section is the last one in chapterBeenList, the next-section button
            // is greyed and disabled.
            if (!isHasNext()) {
                button_next.setBackground(getResources().getDrawable(R.drawable.gray_btn_bg));
                button_next.setEnabled(false);
            }
            imageView_back.setOnClickListener(this);
            button_continue.setOnClickListener(this);
            button_redo.setOnClickListener(this);
            button_check_wrong.setOnClickListener(this);
            button_next.setOnClickListener(this);
            // Any dismissal that did not set flag first, such as the back key on this focusable
            // popup, closes the activity.
            setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (flag == 0) {
                        finish();
                    }
                }
            });
            //设置弹出窗体的View
            this.setContentView(popupView);
            //设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体可点击
            this.setFocusable(true);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x20000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
        }

        @Override
        public void onClick(View v) {
            // Dispatches the result popup's buttons.
            switch (v.getId()) {
                case R.id.imageView_back:
                    dismiss();
                    finish();
                    break;
                case R.id.button_continue:
                    // Continue keeps the current pages and answers; flag 1 stops the dismiss
                    // listener from finishing the activity.
                    flag = 1;
                    dismiss();
                    break;
                case R.id.button_redo:
                    // Redo asks for confirmation first; the confirmed path ends in
                    // deleteExamRecord, whose success sets flag 1 and dismisses this popup.
                    showRedoDialog();
                    break;
                case R.id.button_check_wrong:
                    // Rebuilds the pager from this submission's wrong answers before the popup
                    // closes, so the user lands on the mistakes.
                    initThisTimeMistake();
                    flag = 1;
                    dismiss();
                    break;
                case R.id.button_next:
                    // A user id of "1" gets the trial-account dialog and stays on this popup
                    // instead of loading the next section.
                    if ("1".equals(HRapplication.userID)) {
                        showTestUserDialog();
                    } else {
                        // Starts loading the next section (or reloads the current one when it is
                        // the last), then closes the popup without finishing the activity.
                        initNextSection();
                        flag = 1;
                        dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Note editor popup. flag 1 adds a new note for qid, flag 2 updates note nid. After a
     * successful save both paths fetch the user's own note again and refresh the open cloud notes
     * sheet.
     */
    class AddOrUpdatePopupWindow extends PopupWindow implements View.OnClickListener {
        private EditText editText_note;
        private TextView textView_cancel, textView_save;
        /**
         * Question the note belongs to, the note id for updates (0 when adding), and the mode: 1
         * add, 2 update.
         */
        private int qid = 0;
        private int nid = 0;
        private int flag = 0;

        public AddOrUpdatePopupWindow(int qid, int flag, int nid) {
            this.qid = qid;
            this.nid = nid;
            this.flag = flag;
            //加载弹出框的布局
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.popup_window_add_update_note, null);

            // Cancel closes the editor; save validates and sends the request.
            textView_cancel = (TextView) popupView.findViewById(R.id.textView_cancel);
            textView_save = (TextView) popupView.findViewById(R.id.textView_save);
            editText_note = (EditText) popupView.findViewById(R.id.editText_note);

            textView_cancel.setOnClickListener(this);
            textView_save.setOnClickListener(this);
            //设置弹出窗体的View
            this.setContentView(popupView);
            //设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体可点击
            this.setFocusable(true);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x99000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            /** 点击输入区域上方时隐藏软键盘
             **/
            popupView.setOnTouchListener(new View.OnTouchListener() {
                // Consumes touches on the popup's root; on ACTION_UP above the content block
                // LinearLayout1 it hides the soft keyboard instead of closing the editor.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int top = popupView.findViewById(R.id.LinearLayout1).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top) {
                            hideKeyboard(editText_note.getWindowToken());
                        }
                    }
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Dispatches cancel and save.
            switch (v.getId()) {
                case R.id.textView_cancel:
                    dismiss();
                    break;
                case R.id.textView_save:
                    // Blank input is rejected with a toast and the editor stays open; no request
                    // is sent.
                    if (editText_note != null && StringUtil.isBlank(editText_note.getText().toString())) {
                        Utils.Toastshow(mContext, "输入内容不能为空！");
                        return;
                    }
                    // The mode chosen at construction decides the request; a flag other than 1 or
                    // 2 makes save do nothing.
                    if (flag == 1) {
                        addNote();
                    }
                    if (flag == 2) {
                        updateNote();
                    }
                    break;
            }
        }

        @Override
        public void dismiss() {
            // Hides the keyboard before the window goes away, while editText_note can still return
            // its window token.
            hideKeyboard(editText_note.getWindowToken());
            super.dismiss();
        }

        /**
         * POSTs the new note (operid, kid "0", qid, content) behind the progress dialog. On
         * success it GETs the user's own note for qid, which updates noteBean, refreshes the sheet
         * and closes the editor.
         */
        private void addNote() {
            showAlertDialog("正在提交...", "亲！当前正在提交");
            OkHttpUtils
                    .post().headers(APIUtil.getHeadMap())
                    .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.AddNote)
                    .addParams("operid", operid)
                    .addParams("kid", "0")
                    .addParams("qid", getQid() + "")
                    .addParams("content", editText_note == null ? "" : editText_note.getText().toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // On network failure the progress dialog closes and the editor stays
                            // open with its text.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            Utils.Toastshow(mContext, "笔记提交失败！");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            Log.e("onResponse", s);
                            Gson gson = new Gson();
                            Type type = new TypeToken<AuthorityBean>() {
                            }.getType();
                            AuthorityBean ab = gson.fromJson(s, type);
                            // ErrCode 0 together with Status 0 is the success test used for every
                            // AuthorityBean response here.
                            if (ab.ErrCode == 0 && ab.Status == 0) {
                                OkHttpUtils.get().headers(APIUtil.getHeadMap())
                                        .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.UserSlefNote)
                                        .addParams("operid", operid)
                                        .addParams("kid", "0")
                                        .addParams("qid", qid + "")
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int i) {
                                                if (alertDialog != null && alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }
                                                Utils.Toastshow(mContext, "获取笔记失败");
                                                Log.e("Exception", e.toString());
                                            }

                                            @Override
                                            public void onResponse(String s, int i) {
                                                // The reload closes the progress dialog before
                                                // parsing, so the dialog goes away whatever the
                                                // reload returns.
                                                if (alertDialog != null && alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }
                                                Gson gson = new Gson();
                                                Type type = new TypeToken<NoteBaseBean>() {
                                                }.getType();
                                                NoteBaseBean nbb = gson.fromJson(s, type);
                                                // On success noteBean becomes the server's copy;
                                                // otherwise it is cleared to null.
                                                if (nbb.ErrCode == 0 && nbb.Status == 0) {
                                                    noteBean = nbb.Data;
                                                } else {
                                                    noteBean = null;
                                                }
                                                // The sheet is updated only while it is showing. The
                                                // tags on the add and delete buttons carry the note,
                                                // which is how widgetClick later chooses update over
                                                // add and finds the nid to delete.
                                                if (cloudNotesDialog != null && cloudNotesDialog.isShowing()) {
                                                    cloudNotesDialog.findViewById(R.id.textView_add_note).setTag(noteBean);
                                                    cloudNotesDialog.findViewById(R.id.imageView_delete).setTag(noteBean);
                                                    if (noteBean != null) {
                                                        cloudNotesDialog.findViewById(R.id.textView_write_tips).setVisibility(View.GONE);
                                                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_info).setVisibility(View.VISIBLE);
                                                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_note).setVisibility(View.VISIBLE);
                                                        ((TextView) cloudNotesDialog.findViewById(R.id.textView_add_note)).setText("修改笔记");
                                                        ((TextView) cloudNotesDialog.findViewById(R.id.textView_name)).setText(noteBean.operName);
                                                        ((TextView) cloudNotesDialog.findViewById(R.id.textView_time)).setText(noteBean.insertTime);
                                                        ((TextView) cloudNotesDialog.findViewById(R.id.textView_note)).setText(noteBean.content);
                                                    } else {
                                                        cloudNotesDialog.findViewById(R.id.textView_write_tips).setVisibility(View.VISIBLE);
                                                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_info).setVisibility(View.GONE);
                                                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_note).setVisibility(View.GONE);
                                                    }
                                                }
                                                // The editor closes only after the reload answers,
                                                // so a failed reload leaves it open.
                                                if (addOrUpdatePopupWindow != null && addOrUpdatePopupWindow.isShowing()) {
                                                    addOrUpdatePopupWindow.dismiss();
                                                }
                                            }
                                        });
                                // Shown as soon as the add succeeds, before the reload returns.
                                Utils.Toastshow(mContext, "笔记提交成功！");
                            } else {
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                Utils.Toastshow(mContext, "笔记提交失败！");
                            }
                        }
                    });
        }

        /**
         * Same flow as addNote but POSTs to UpdateNote and also sends nid to name the note being
         * changed.
         */
        private void updateNote() {
            showAlertDialog("正在提交...", "亲！当前正在提交");
            OkHttpUtils
                    .post().headers(APIUtil.getHeadMap())
                    .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.UpdateNote)
                    .addParams("operid", operid)
                    .addParams("nid", nid + "")
                    .addParams("kid", "0")
                    .addParams("qid", getQid() + "")
                    .addParams("content", editText_note == null ? "" : editText_note.getText().toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            Utils.Toastshow(mContext, "笔记提交失败！");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            Log.e("onResponse", s);
                            // Here the progress dialog closes as soon as the update answer
                            // arrives, before the reload is sent.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            Gson gson = new Gson();
                            Type type = new TypeToken<AuthorityBean>() {
                            }.getType();
                            AuthorityBean ab = gson.fromJson(s, type);
                            if (ab.ErrCode == 0 && ab.Status == 0) {
                                OkHttpUtils.get().headers(APIUtil.getHeadMap())
                                        .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.UserSlefNote)
                                        .addParams("operid", operid)
                                        .addParams("kid", "0")
                                        .addParams("qid", qid + "")
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int i) {
                                                if (alertDialog != null && alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }
                                                Utils.Toastshow(mContext, "获取笔记失败");
                                                Log.e("Exception", e.toString());
                                            }

                                            @Override
                                            public void onResponse(String s, int i) {
                                                if (alertDialog != null && alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }
                                                Gson gson = new Gson();
                                                Type type = new TypeToken<NoteBaseBean>() {
                                                }.getType();
                                                NoteBaseBean nbb = gson.fromJson(s, type);
                                                if (nbb.ErrCode == 0 && nbb.Status == 0) {
                                                    noteBean = nbb.Data;
                                                } else {
                                                    noteBean = null;
                                                }
                                                if (cloudNotesDialog != null && cloudNotesDialog.isShowing()) {
                                                    cloudNotesDialog.findViewById(R.id.textView_add_note).setTag(noteBean);
                                                    cloudNotesDialog.findViewById(R.id.imageView_delete).setTag(noteBean);
                                                    if (noteBean != null) {
                                                        cloudNotesDialog.findViewById(R.id.textView_write_tips).setVisibility(View.GONE);
                                                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_info).setVisibility(View.VISIBLE);
                                                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_note).setVisibility(View.VISIBLE);
                                                        ((TextView) cloudNotesDialog.findViewById(R.id.textView_add_note)).setText("修改笔记");
                                                        ((TextView) cloudNotesDialog.findViewById(R.id.textView_name)).setText(noteBean.operName);
                                                        ((TextView) cloudNotesDialog.findViewById(R.id.textView_time)).setText(noteBean.insertTime);
                                                        ((TextView) cloudNotesDialog.findViewById(R.id.textView_note)).setText(noteBean.content);
                                                    } else {
                                                        cloudNotesDialog.findViewById(R.id.textView_write_tips).setVisibility(View.VISIBLE);
                                                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_info).setVisibility(View.GONE);
                                                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_note).setVisibility(View.GONE);
                                                    }
                                                }
                                                if (addOrUpdatePopupWindow != null && addOrUpdatePopupWindow.isShowing()) {
                                                    addOrUpdatePopupWindow.dismiss();
                                                }
                                            }
                                        });
                                Utils.Toastshow(mContext, "笔记提交成功！");
                                Utils.Toastshow(mContext, "笔记提交成功！");
                            } else {
                                // On a rejected update the editor stays open so the text can be
                                // saved again.
                                Utils.Toastshow(mContext, "笔记提交失败！");
                            }
                        }
                    });
        }

        public int getQid() {
            return qid;
        }

        /**
         * Prefills the editor with the existing note text; updateCloudNote calls it after showing
         * the popup.
         */
        public void setEditText(String string) {
            if (editText_note != null) {
                editText_note.setText(string);
            }
        }
    }

    /**
     * Error-report popup for one question: the user picks a category in the radio group, writes
     * details and submits.
     */
    class FeedbackPopupWindow extends PopupWindow implements View.OnClickListener {
        private int qid = 0;
        private RadioGroup radioGroup_option;
        private EditText editText_details;

        public FeedbackPopupWindow(int qid) {
            this.qid = qid;
            //加载弹出框的布局
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.popup_window_feedback, null);

            TextView textView_close = (TextView) popupView.findViewById(R.id.textView_close);
            TextView textView_submit = (TextView) popupView.findViewById(R.id.textView_submit);
            // The checked radio button id is turned into the server's error type by
            // Utils.getFeedbackType at submit time.
            radioGroup_option = (RadioGroup) popupView.findViewById(R.id.radioGroup_option);
            editText_details = (EditText) popupView.findViewById(R.id.editText_details);

            textView_submit.setOnClickListener(this);
            textView_close.setOnClickListener(this);
            //设置弹出窗体的View
            this.setContentView(popupView);
            //设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体可点击
            this.setFocusable(true);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x90000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_submit:
                    // Blank details are rejected with a toast and nothing is sent.
                    if (editText_details != null && StringUtil.isBlank(editText_details.getText().toString())) {
                        Utils.Toastshow(mContext, "输入内容不能为空！");
                        return;
                    }
                    submitFeedback();
                    break;
                case R.id.textView_close:
                    dismiss();
                    break;
            }
        }

        @Override
        public void dismiss() {
            // Hides the keyboard before dismissing, while the details box still has a window
            // token.
            hideKeyboard(editText_details.getWindowToken());
            super.dismiss();
        }

        /**
         * POSTs the report with the question id, error type, description, submitter, kid "0" and
         * an "Android:" version string, behind the progress dialog.
         */
        private void submitFeedback() {
            showAlertDialog("正在提交...", "亲！当前正在提交");
            OkHttpUtils
                    .post().headers(APIUtil.getHeadMap())
                    .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.WrongFeedback)
                    .addParams("QId", getQid() + "")
                    .addParams("ErrorType", Utils.getFeedbackType(radioGroup_option.getCheckedRadioButtonId()) + "")
                    .addParams("Describe", editText_details == null ? "" : editText_details.getText().toString())
                    .addParams("Submiter", operid + "")
                    .addParams("operid", operid + "")
                    .addParams("kid", "0")
                    .addParams("version", "Android:" + Utils.getVersionName(mContext)).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            Utils.Toastshow(mContext, "反馈提交失败！");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            Log.e("onResponse", s);
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            Gson gson = new Gson();
                            Type type = new TypeToken<AuthorityBean>() {
                            }.getType();
                            AuthorityBean ab = gson.fromJson(s, type);
                            if (ab.ErrCode == 0 && ab.Status == 0) {
                                // Closes through the feedbackPopupWindow field, which holds the
                                // instance widgetClick last created.
                                if (feedbackPopupWindow != null) {
                                    feedbackPopupWindow.dismiss();
                                }
                                Utils.Toastshow(mContext, "反馈提交成功！");
                            } else {
                                Utils.Toastshow(mContext, "反馈提交失败！");
                            }
                        }
                    });
        }

        public int getQid() {
            return qid;
        }
    }

    /**
     * 解析试题传入的类型，分行显示试题
     */
    private void initViewByPosition(int position) {
        // -1 arrives from handlerRefreshView when the bundle holds no position.
        if (position == -1) {
            return;
        }
        if (chapterQuestionList == null || chapterQuestionList.size() == 0) {
            return;
        }
        // Every page starts with the solution hidden and the closed-eye icon. showAnswerState
        // re-syncs the icon when paging.
        LinearLayout_solution.setVisibility(View.GONE);
        imageView_answer.setImageDrawable(getResources().getDrawable(R.drawable.eye_close));

        // Fills the widget fields bound by the last initChildrenView call, so the caller must bind
        // the page for this index first.
        final ChapterQuestionBean chapterQuestionBean = chapterQuestionList.get(position);
        // Sets both the page's own star marker and the bottom bar's favourite button; the bar is
        // re-synced by onPageScrolled when the user changes page.
        if (chapterQuestionBean.isCollection) {
            imageView_isCollection.setVisibility(View.VISIBLE);
            imageView_collect.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
            textView_collect.setText("取消收藏");
        } else {
            textView_collect.setText("收藏");
            imageView_collect.setImageDrawable(getResources().getDrawable(R.drawable.star));
            imageView_isCollection.setVisibility(View.GONE);
        }
        // The countdown label is shown only in chapter mode (showType 0).
        if (showType != 0) {
            textView_countdown.setVisibility(View.GONE);
        }
        questionType = chapterQuestionBean.c_questiontype;
        // Plain text is set first and replaced by the rendered HTML below.
        textView_questions.setText(chapterQuestionBean.c_text);
        //分析样式
        imageGetter = new MyImageGetter(this, textView_questions, 0);
        tagHandler = new MyTagHandler(this);
        // Newlines become <br>, because Html.fromHtml collapses plain newlines into spaces.
        String s = chapterQuestionBean.c_text.replace("\n", "<br>");
        textView_questions.setText(Html.fromHtml(Utils.getHtmlStr(s, chapterQuestionBean.c_qid), imageGetter, tagHandler));
        // The reference answer line is shown for choice and true/false types (4, 5, 6, 14); the
        // other types rely on the analysis text.
        if (chapterQuestionBean.c_questiontype == 4 || chapterQuestionBean.c_questiontype == 5 || chapterQuestionBean.c_questiontype == 6 || chapterQuestionBean.c_questiontype == 14) {
            textView_solution.setVisibility(View.VISIBLE);
        } else {
            textView_solution.setVisibility(View.GONE);
        }
        // The answer is shown as letters or a verdict word built by answerByType; for types it
        // does not map, only the label appears.
        textView_solution.setText(Html.fromHtml(answerLabelHtml + answerByType(chapterQuestionBean.c_questiontype, chapterQuestionBean.c_answer)));
        s = chapterQuestionBean.c_tips.replace("\n", "<br>");
        textView_tips.setText(Html.fromHtml(Utils.getTipsHtmlStr(analysisLabelHtml + s, chapterQuestionBean.c_qid), imageGetter, tagHandler));
        PositionBean positionBean;
        // Lists passed by intent (showType 4) are located by qid; the other modes locate by
        // c_sortid. Both also set the page's type label.
        if (showType == 4) {
            positionBean = positionByQid(chapterQuestionBean.c_questiontype, chapterQuestionBean.c_qid);
        } else {
            positionBean = positionBySortId(chapterQuestionBean.c_questiontype, chapterQuestionBean.c_sortid);
        }
        // The computed position and size are kept on the bean as well as shown on the page.
        chapterQuestionBean.positionBean = positionBean;
        textView_position.setText(getString(R.string.question_position, positionBean.position + "", positionBean.size + ""));
        // The input widgets are shown and pre-filled last, from the stored user answer.
        showOptionByType(chapterQuestionBean.c_questiontype, chapterQuestionBean.c_options, chapterQuestionBean.userAnswer);
    }

    /**
     * 方法功能：获取当前试题的位置/总数
     */
    private PositionBean positionBySortId(int type, double sortid) {
        // Groups the loaded questions by type (4, 5, 6 and 9 to 13) and returns the 1-based index
        // of the question with this sortid inside its type group, plus the group size. Types [4,
        // 4, 5, 4] with the last question's sortid give position 3 of size 3. For a type without a
        // group, the bean is returned as PositionBean builds it.
        PositionBean positionBean = new PositionBean();
        List<ChapterQuestionBean> singleChoiceList = new ArrayList<>();
        List<ChapterQuestionBean> multipleChoiceList = new ArrayList<>();
        List<ChapterQuestionBean> trueFalseList = new ArrayList<>();
        List<ChapterQuestionBean> calculationAnswerList = new ArrayList<>();
        List<ChapterQuestionBean> caseAnalysisList = new ArrayList<>();
        List<ChapterQuestionBean> calculationAnalysisList = new ArrayList<>();
        List<ChapterQuestionBean> comprehensiveList = new ArrayList<>();
        List<ChapterQuestionBean> shortAnswerList = new ArrayList<>();
        // One pass over the whole list fills all eight type groups, in list order.
        for (int i = 0; i < chapterQuestionList.size(); i++) {
            if (chapterQuestionList.get(i).c_questiontype == 4) {
                singleChoiceList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 5) {
                multipleChoiceList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 6) {
                trueFalseList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 9) {
                calculationAnswerList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 10) {
                caseAnalysisList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 11) {
                calculationAnalysisList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 12) {
                comprehensiveList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 13) {
                shortAnswerList.add(chapterQuestionList.get(i));
            }
        }
        // Only the group for the requested type is searched; the type label is set as a side
        // effect.
        if (type == 4) {
            textView_type.setText(R.string.single_topic);
            positionBean.size = singleChoiceList.size();
            for (int j = 0; j < singleChoiceList.size(); j++) {
                // sortid is a double compared with ==; if several questions share it, the last
                // match sets the position.
                if (sortid == singleChoiceList.get(j).c_sortid) {
                    positionBean.position = j + 1;
                }
            }
        } else if (type == 5) {
            textView_type.setText(R.string.multiple_choice);
            positionBean.size = multipleChoiceList.size();
            for (int j = 0; j < multipleChoiceList.size(); j++) {
                if (sortid == multipleChoiceList.get(j).c_sortid) {
                    positionBean.position = j + 1;
                }
            }
        } else if (type == 6) {
            textView_type.setText(R.string.true_or_false);
            positionBean.size = trueFalseList.size();
            for (int j = 0; j < trueFalseList.size(); j++) {
                if (sortid == trueFalseList.get(j).c_sortid) {
                    positionBean.position = j + 1;
                }
            }
        } else if (type == 9) {
            textView_type.setText(R.string.calculate_the_answer);
            positionBean.size = calculationAnswerList.size();
            for (int j = 0; j < calculationAnswerList.size(); j++) {
                if (sortid == calculationAnswerList.get(j).c_sortid) {
                    positionBean.position = j + 1;
                }
            }
        } else if (type == 10) {
            textView_type.setText(R.string.case_analysis);
            positionBean.size = caseAnalysisList.size();
            for (int j = 0; j < caseAnalysisList.size(); j++) {
                if (sortid == caseAnalysisList.get(j).c_sortid) {
                    positionBean.position = j + 1;
                }
            }
        } else if (type == 11) {
            textView_type.setText(R.string.calculate_the_analysis);
            positionBean.size = calculationAnalysisList.size();
            for (int j = 0; j < calculationAnalysisList.size(); j++) {
                if (sortid == calculationAnalysisList.get(j).c_sortid) {
                    positionBean.position = j + 1;
                }
            }
        } else if (type == 12) {
            textView_type.setText(R.string.comprehensive_question);
            positionBean.size = comprehensiveList.size();
            for (int j = 0; j < comprehensiveList.size(); j++) {
                if (sortid == comprehensiveList.get(j).c_sortid) {
                    positionBean.position = j + 1;
                }
            }
        } else if (type == 13) {
            textView_type.setText(R.string.short_answer);
            positionBean.size = shortAnswerList.size();
            for (int j = 0; j < shortAnswerList.size(); j++) {
                if (sortid == shortAnswerList.get(j).c_sortid) {
                    positionBean.position = j + 1;
                }
            }
        }
        return positionBean;
    }

    /**
     * 方法功能：获取当前试题的位置/总数
     */
    private PositionBean positionByQid(int type, int qid) {
        // Same counting as positionBySortId, but it matches on qid. Example: qids [7, 9,
        // 3] all of type 5, with qid 3, give position 3 of size 3.
        PositionBean positionBean = new PositionBean();
        List<ChapterQuestionBean> singleChoiceList = new ArrayList<>();
        List<ChapterQuestionBean> multipleChoiceList = new ArrayList<>();
        List<ChapterQuestionBean> trueFalseList = new ArrayList<>();
        List<ChapterQuestionBean> calculationAnswerList = new ArrayList<>();
        List<ChapterQuestionBean> caseAnalysisList = new ArrayList<>();
        List<ChapterQuestionBean> calculationAnalysisList = new ArrayList<>();
        List<ChapterQuestionBean> comprehensiveList = new ArrayList<>();
        List<ChapterQuestionBean> shortAnswerList = new ArrayList<>();
        for (int i = 0; i < chapterQuestionList.size(); i++) {
            if (chapterQuestionList.get(i).c_questiontype == 4) {
                singleChoiceList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 5) {
                multipleChoiceList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 6) {
                trueFalseList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 9) {
                calculationAnswerList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 10) {
                caseAnalysisList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 11) {
                calculationAnalysisList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 12) {
                comprehensiveList.add(chapterQuestionList.get(i));
            }
            if (chapterQuestionList.get(i).c_questiontype == 13) {
                shortAnswerList.add(chapterQuestionList.get(i));
            }
        }
        // Separate ifs instead of an else-if chain; since type has one value, at most one branch
        // runs.
        if (type == 4) {
            textView_type.setText(R.string.single_topic);
            positionBean.size = singleChoiceList.size();
            for (int j = 0; j < singleChoiceList.size(); j++) {
                if (qid == singleChoiceList.get(j).c_qid) {
                    positionBean.position = j + 1;
                }
            }
        }
        if (type == 5) {
            textView_type.setText(R.string.multiple_choice);
            positionBean.size = multipleChoiceList.size();
            for (int j = 0; j < multipleChoiceList.size(); j++) {
                if (qid == multipleChoiceList.get(j).c_qid) {
                    positionBean.position = j + 1;
                }
            }
        }
        if (type == 6) {
            textView_type.setText(R.string.true_or_false);
            positionBean.size = trueFalseList.size();
            for (int j = 0; j < trueFalseList.size(); j++) {
                if (qid == trueFalseList.get(j).c_qid) {
                    positionBean.position = j + 1;
                }
            }
        }
        if (type == 9) {
            textView_type.setText(R.string.calculate_the_answer);
            positionBean.size = calculationAnswerList.size();
            for (int j = 0; j < calculationAnswerList.size(); j++) {
                if (qid == calculationAnswerList.get(j).c_qid) {
                    positionBean.position = j + 1;
                }
            }
        }
        if (type == 10) {
            textView_type.setText(R.string.case_analysis);
            positionBean.size = caseAnalysisList.size();
            for (int j = 0; j < caseAnalysisList.size(); j++) {
                if (qid == caseAnalysisList.get(j).c_qid) {
                    positionBean.position = j + 1;
                }
            }
        }
        if (type == 11) {
            textView_type.setText(R.string.calculate_the_analysis);
            positionBean.size = calculationAnalysisList.size();
            for (int j = 0; j < calculationAnalysisList.size(); j++) {
                if (qid == calculationAnalysisList.get(j).c_qid) {
                    positionBean.position = j + 1;
                }
            }
        }
        if (type == 12) {
            textView_type.setText(R.string.comprehensive_question);
            positionBean.size = comprehensiveList.size();
            for (int j = 0; j < comprehensiveList.size(); j++) {
                if (qid == comprehensiveList.get(j).c_qid) {
                    positionBean.position = j + 1;
                }
            }
        }
        if (type == 13) {
            textView_type.setText(R.string.short_answer);
            positionBean.size = shortAnswerList.size();
            for (int j = 0; j < shortAnswerList.size(); j++) {
                if (qid == shortAnswerList.get(j).c_qid) {
                    positionBean.position = j + 1;
                }
            }
        }
        return positionBean;
    }

    /**
     * 方法功能：根据传进来的参数匹配选项布局并设置选项文字
     */
    private void showOptionByType(int type, String options, String userAnswer) {
        // switch on a null String throws, so a null answer is turned into "" before either switch.
        if (userAnswer == null) {
            userAnswer = "";
        }
        // All four input groups are hidden first, then the one matching the type is shown.
        radioGroup_single.setVisibility(View.GONE);
        LinearLayout_multiple.setVisibility(View.GONE);
        radioGroup_trueOrFalse.setVisibility(View.GONE);
        editText_short_answer.setVisibility(View.GONE);

        // Options are '|'-separated and are read only for types 4 and 5, and only when a '|' is
        // present. With "p|q|r" the first three labels are set and the fourth keeps its layout
        // text; entries after the fourth are ignored.
        if (options.contains("|")) {
            String[] array = options.split("\\|");
            if (type == 4) {
                radioGroup_single.setVisibility(View.VISIBLE);
                // Stored codes "1" to "4" check options A to D, and "" clears the group; any other
                // value leaves the group as inflated.
                switch (userAnswer == null ? "" : userAnswer) {
                    case "":
                        radioGroup_single.clearCheck();
                        break;
                    case "1":
                        radioButton_a.setChecked(true);
                        break;
                    case "2":
                        radioButton_b.setChecked(true);
                        break;
                    case "3":
                        radioButton_c.setChecked(true);
                        break;
                    case "4":
                        radioButton_d.setChecked(true);
                        break;
                }
                for (int i = 0; i < array.length; i++) {
                    if (i == 0) {
                        radioButton_a.setText(array[i]);
                    }
                    if (i == 1) {
                        radioButton_b.setText(array[i]);
                    }
                    if (i == 2) {
                        radioButton_c.setText(array[i]);
                    }
                    if (i == 3) {
                        radioButton_d.setText(array[i]);
                    }
                }
            }
            // Multiple choice: labels first, then the check boxes from the stored codes.
            if (type == 5) {
                LinearLayout_multiple.setVisibility(View.VISIBLE);
                for (int i = 0; i < array.length; i++) {
                    if (i == 0) {
                        checkBox_a.setText(array[i]);
                    }
                    if (i == 1) {
                        checkBox_b.setText(array[i]);
                    }
                    if (i == 2) {
                        checkBox_c.setText(array[i]);
                    }
                    if (i == 3) {
                        checkBox_d.setText(array[i]);
                    }
                }
                if (userAnswer == null) {
                    return;
                }
                // A stored "1|3" checks A and C. Boxes are only ever set to true here, except that
                // "" (which splits to one empty code) clears all four.
                String[] answer = userAnswer.split("\\|");
                for (int i = 0; i < answer.length; i++) {
                    if ("".equals(answer[i])) {
                        checkBox_a.setChecked(false);
                        checkBox_b.setChecked(false);
                        checkBox_c.setChecked(false);
                        checkBox_d.setChecked(false);
                    }
                    if ("1".equals(answer[i])) {
                        checkBox_a.setChecked(true);
                    }
                    if ("2".equals(answer[i])) {
                        checkBox_b.setChecked(true);
                    }
                    if ("3".equals(answer[i])) {
                        checkBox_c.setChecked(true);
                    }
                    if ("4".equals(answer[i])) {
                        checkBox_d.setChecked(true);
                    }
                }
            }
        }
        // True/false does not depend on the options text: "0" checks false, "1" checks true, ""
        // clears.
        if (type == 6) {
            radioGroup_trueOrFalse.setVisibility(View.VISIBLE);
            switch (userAnswer) {
                case "":
                    radioGroup_trueOrFalse.clearCheck();
                    break;
                case "0":
                    radioButton_false.setChecked(true);
                    break;
                case "1":
                    radioButton_true.setChecked(true);
                    break;
            }
        }
        // Text-answer types show the edit box with the stored answer.
        if (type == 9 || type == 10 || type == 11 || type == 12 || type == 13) {
            editText_short_answer.setVisibility(View.VISIBLE);
            // setText fires afterTextChanged, which stores the text into the question at the
            // activity's position rather than this page's; initViewList saves and restores the
            // first question's answer around the build because of this.
            editText_short_answer.setText(userAnswer);
        }
    }

    /**
     * 方法功能：获取答案
     */
    private String answerByType(int type, String answer) {
        // Turns stored answer codes into display text: for type 4 "3" becomes "C"; for type 5
        // "1|3" becomes "AC"; for type 6 "0" and "1" become the two verdict words. Other types,
        // and unknown codes, give "".
        String s = "";
        if (type == 4) {
            switch (answer) {
                case "1":
                    s = "A";
                    break;
                case "2":
                    s = "B";
                    break;
                case "3":
                    s = "C";
                    break;
                case "4":
                    s = "D";
                    break;
            }
        }
        if (type == 5) {
            // A multiple-choice answer is converted only when it contains '|'; a single code such
            // as "2" yields "".
            if (answer.contains("|")) {
                String[] array = answer.split("\\|");
                for (int i = 0; i < array.length; i++) {
                    switch (array[i]) {
                        case "1":
                            s = s + "A";
                            break;
                        case "2":
                            s = s + "B";
                            break;
                        case "3":
                            s = s + "C";
                            break;
                        case "4":
                            s = s + "D";
                            break;
                    }
                }
            }
        }
        if (type == 6) {
            // Codes other than "0" and "1" map to -1, which matches neither case and leaves the
            // text empty.
            int flag = 0;
            switch (answer) {
                case "0":
                    flag = 0;
                    break;
                case "1":
                    flag = 1;
                    break;
                default:
                    flag = -1;
                    break;
            }
            switch (flag) {
                case 0:
                    s = "错误";
                    break;
                case 1:
                    s = "正确";
                    break;
            }
        }
        return s;
    }

    /**
     * 方法功能：根据记录的题目设置初始位置
     */
    private void setNowQuestion(int nowQuestion) {
        // Maps the resume qid to a list index. If no qid matches, initPosition keeps its current
        // value, 0 after initNextSection. If qids repeat, the last match wins.
        int i = 0;
        for (ChapterQuestionBean chapterQuestionBean : chapterQuestionList) {
            if (chapterQuestionBean.c_qid == nowQuestion) {
                initPosition = i;
            }
            i = i + 1;
        }
    }

    /**
     * 方法功能：匹配用户答案
     */
    private void setUserQuestion(List<UserRecordBean> examDetail) {
        // Copies saved answers from the server record onto the questions with the same qid; record
        // entries whose qid is not in the list are ignored, and nothing happens if the list is
        // null.
        if (chapterQuestionList != null) {
            for (UserRecordBean userRecordBean : examDetail) {
                for (int i = 0; i < chapterQuestionList.size(); i++) {
                    if (chapterQuestionList.get(i).c_qid == userRecordBean.c_qid) {
                        chapterQuestionList.get(i).userAnswer = userRecordBean.c_useranswer;
                    }
                }
            }
        }
    }

    /**
     * 方法功能：设置用户收藏的数据
     */
    private void setUserCollection(List<UserFavDataBean> collectionList) {
        // Marks matching qids as favourites. It only sets the flag to true; questions not in the
        // given list keep whatever flag they had.
        for (UserFavDataBean userFavDataBean : collectionList) {
            if (chapterQuestionList != null) {
                for (int i = 0; i < chapterQuestionList.size(); i++) {
                    if (chapterQuestionList.get(i).c_qid == userFavDataBean.c_qid) {
                        chapterQuestionList.get(i).isCollection = true;
                    }
                }
            }
        }
    }

    /**
     * 方法功能：获取章节数据
     */
    private void getChapterData() {
        // Requests one page of up to 100 questions for the section and appends it to
        // chapterQuestionList, then either asks for the next page or moves on to the user's
        // record.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.QuestionOfChapter)
                .addParams("page", nowPage + "")
                .addParams("pagesize", 100 + "")
                .addParams("sctid", chapterBean.c_sctid + "")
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
                        Type type = new TypeToken<BaseChapterQuestionBean>() {
                        }.getType();
                        BaseChapterQuestionBean bcqb = gson.fromJson(s, type);
                        // An error status shows the server message, but the Data check below still
                        // runs.
                        if (bcqb.ErrCode != 0 || bcqb.Status != 0) {
                            Toast.makeText(mContext, bcqb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                        // A missing Data or page list ends the chain, and the loading view stays
                        // visible.
                        if (bcqb.Data != null && bcqb.Data.List != null) {
                            chapterQuestionList.addAll(bcqb.Data.List);
                            // Pages are fetched one after another: with MaxPage 3 there are three
                            // requests and nowPage ends at 3.
                            if (bcqb.Data.NowPage < bcqb.Data.MaxPage) {
                                nowPage = nowPage + 1;
                                getChapterData();
                            } else {
                                // Answers are cleared after the last page so the only answers
                                // shown are the ones getUserRecord brings back.
                                for (ChapterQuestionBean cqb : chapterQuestionList) {
                                    cqb.userAnswer = "";
                                }
                                // An empty section stops the chain here, and the loading view
                                // stays up.
                                if (chapterQuestionList.size() > 0) {
                                    getUserRecord();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 方法功能：获取用户做过的题
     */
    private void getUserRecord() {
        // Loads the user's record for the section: the exam id used by later saves, the saved
        // answers, and the question to resume at.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.UserExamRecord)
                .addParams("operid", operid)
                .addParams("sctid", chapterBean.c_sctid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("getUserRecord", e.toString());
                        Toast.makeText(mContext, "网络连接超时!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<UserRecordBaseBean>() {
                        }.getType();
                        UserRecordBaseBean urbb = gson.fromJson(s, type);
                        if (urbb.ErrCode == 0 && urbb.Status == 0) {
                            // eid is required by saveUserProgress, submitExam, saveExamOther and
                            // the page saves; it stays 0 until this succeeds.
                            eid = urbb.Data.c_eid;
                            setUserQuestion(urbb.Data.examDetail);
                            // Only chapter practice resumes at the saved question; mistake and
                            // favourite lists open at the start.
                            if (showType == 0) {
                                setNowQuestion(urbb.Data.nowQuestion);
                            }
                            // Favourites come next, and that callback starts building the pages.
                            getUserFavBySection();
                        } else {
                            Toast.makeText(mContext, urbb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 方法功能：获取用户收藏的题目列表
     */
    private void getUserFavBySection() {
        // Fetches the user's favourites for the section from the CollectionList endpoint, marks
        // them on the loaded questions and starts InitViewListThread to inflate one page per
        // question.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.CollectionList)
                .addParams("sctid", chapterBean == null ? "0" : chapterBean.c_sctid + "")
                .addParams("operid", operid + "")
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
                        Type type = new TypeToken<BaseMistakeQuestionBean>() {
                        }.getType();
                        BaseMistakeQuestionBean bmqb = gson.fromJson(s, type);
                        if (bmqb.ErrCode == 0 && bmqb.Status == 0) {
                            if (bmqb.Data != null) {
                                // The favourite questions are reduced to their qids before
                                // marking.
                                List<ChapterQuestionBean> cqList = bmqb.Data;
                                List<UserFavDataBean> collectionList = new ArrayList<>();
                                for (ChapterQuestionBean chapterQuestionBean : cqList) {
                                    UserFavDataBean userFavDataBean = new UserFavDataBean();
                                    userFavDataBean.c_qid = chapterQuestionBean.c_qid;
                                    collectionList.add(userFavDataBean);
                                }
                                setUserCollection(collectionList);
                                // Inflation runs off the main thread; the thread reports back
                                // through mHandler with INIT_VIEW_LIST.
                                new Thread(new InitViewListThread()).start();
                            }
                        } else {
                            Toast.makeText(mContext, bmqb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 方法功能：获取用户收藏的列表
     */
    private void getUserFavListByQid(String qids) {
        // Marks favourites from a comma-less qids parameter passed by the caller, then reveals the
        // UI and builds the pages directly on the main thread from the views already in
        // viewListTemp.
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
                        Log.e("getUserFavListByQid", e.toString());
                        Toast.makeText(mContext, "网络连接超时!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<UserFavBaseBean>() {
                        }.getType();
                        UserFavBaseBean ufbb = gson.fromJson(s, type);
                        if (ufbb.ErrCode == 0 && ufbb.Status == 0) {
                            loading_layout.setVisibility(View.GONE);
                            linearLayout_bottom.setVisibility(View.VISIBLE);
                            setUserCollection(ufbb.Data);
                            imageView_cache.setVisibility(View.VISIBLE);
                            initViewList();
                        } else {
                            Toast.makeText(mContext, ufbb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 方法功能：添加收藏
     */
    private void addFav(final int position) {
        // POSTs a favourite for the question at position. The progress dialog was opened by
        // removeOrAddFav and closes on either outcome.
        OkHttpUtils
                .post().headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.AddFav)
                .addParams("operid", operid)
                .addParams("qid", chapterQuestionList.get(position).c_qid + "")
                .addParams("sctid", chapterBean == null ? "0" : chapterBean.c_sctid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        Utils.Toastshow(mContext, "收藏失败！");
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
                        // On success the model flag, the visible page's star and the bottom bar
                        // are updated together; an exception while doing so shows the failure
                        // toast. A rejected response changes nothing and shows no toast.
                        if (ab.ErrCode == 0 && ab.Status == 0) {
                            try {
                                chapterQuestionList.get(position).isCollection = true;
                                myViewPagerAdapter.getPrimaryItem().findViewById(R.id.imageView_isCollection).setVisibility(View.VISIBLE);
                                imageView_collect.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
                                textView_collect.setText("取消收藏");
                            } catch (Exception e) {
                                Utils.Toastshow(mContext, "收藏失败！");
                            }
                        }
                    }
                });
    }

    /**
     * 方法功能：取消收藏
     */
    private void removeFav(final int position) {
        // Mirror of addFav against RemoverFav; it sends no section id.
        OkHttpUtils
                .post().headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.RemoverFav)
                .addParams("operid", operid)
                .addParams("qid", chapterQuestionList.get(position).c_qid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        Utils.Toastshow(mContext, "取消收藏失败！");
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
                        // On success the model flag is cleared and the page star hidden; a
                        // rejected response changes nothing.
                        if (ab.ErrCode == 0 && ab.Status == 0) {
                            try {
                                chapterQuestionList.get(position).isCollection = false;
                                myViewPagerAdapter.getPrimaryItem().findViewById(R.id.imageView_isCollection).setVisibility(View.GONE);
                                textView_collect.setText("收藏");
                                imageView_collect.setImageDrawable(getResources().getDrawable(R.drawable.star));
                            } catch (Exception e) {
                                Utils.Toastshow(mContext, "取消收藏失败！");
                            }
                        }
                    }
                });
    }

    /**
     * Message ids for mHandler: refresh one page, fill pages for a passed-in list, fill pages
     * after a load, and start the inflating thread.
     */
    private final int REFRESH_VIEW_BY_POSITION = 0;
    private final int INIT_WRONG_QUESTION = 2;
    private final int INIT_VIEW_LIST = 3;
    private final int RUN_INIT_VIEW = 4;

    /**
     * Separate handler used by FontSizePopupWindow to resize text.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * 方法功能：持有Activity弱引用的Handler，用于调整字号
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a finished activity alive.
         */
        private WeakReference<Activity> mWeakReferenceActivity;

        public MyHandler(Activity activity) {
            mWeakReferenceActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReferenceActivity != null) {
                Activity activity = mWeakReferenceActivity.get();
                switch (msg.what) {
                    case RESET_TEXTVIEW_SIZE:
                        // The size comes from the message bundle, defaulting to 16 when absent.
                        resetFontSize(msg.getData().getFloat("size", 16));
                        break;
                }
            }
        }

    }

    /**
     * 方法功能：动态设置字号大小
     */
    private static void resetFontSize(float fontSize) {
        // Applies one text size to the question, answer and analysis texts and to every option
        // widget of each page in mListViews. It is static because it works only on the static
        // list.
        for (View view : mListViews) {
            ((TextView) view.findViewById(R.id.textView_questions)).setTextSize(fontSize);
            ((TextView) view.findViewById(R.id.textView_solution)).setTextSize(fontSize);
            ((TextView) view.findViewById(R.id.textView_tips)).setTextSize(fontSize);

            ((TextView) view.findViewById(R.id.checkBox_a)).setTextSize(fontSize);
            ((TextView) view.findViewById(R.id.checkBox_b)).setTextSize(fontSize);
            ((TextView) view.findViewById(R.id.checkBox_c)).setTextSize(fontSize);
            ((TextView) view.findViewById(R.id.checkBox_d)).setTextSize(fontSize);

            ((TextView) view.findViewById(R.id.radioButton_a)).setTextSize(fontSize);
            ((TextView) view.findViewById(R.id.radioButton_b)).setTextSize(fontSize);
            ((TextView) view.findViewById(R.id.radioButton_c)).setTextSize(fontSize);
            ((TextView) view.findViewById(R.id.radioButton_d)).setTextSize(fontSize);

            ((TextView) view.findViewById(R.id.radioButton_true)).setTextSize(fontSize);
            ((TextView) view.findViewById(R.id.radioButton_false)).setTextSize(fontSize);
        }
    }

    /**
     * 方法功能：发送Handler
     */
    private void handlerRefreshView(int position) {
        // Queues a refresh of one page on mHandler, so initViewByPosition runs later on the main
        // thread rather than in the caller's stack.
        Message msg = new Message();
        msg.what = REFRESH_VIEW_BY_POSITION;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }


    /**
     * 方法功能：显示收藏状态
     */
    private void showCollectionState(int index) {
        // Syncs the bottom bar favourite button with the question at index; an invalid index, such
        // as on an empty list, is ignored.
        try {
            if (chapterQuestionList.get(index).isCollection) {
                imageView_collect.setImageDrawable(getResources().getDrawable(R.drawable.star_fill));
                textView_collect.setText("取消收藏");
            } else {
                textView_collect.setText("收藏");
                imageView_collect.setImageDrawable(getResources().getDrawable(R.drawable.star));
            }
        } catch (Exception e) {

        }
    }

    /**
     * 方法功能：显示答案
     */
    private void showAnswerState(int index) {
        // Reads the solution block of that page's own view to choose the eye icon, so the icon
        // follows each page's state when paging.
        LinearLayout LinearLayout_solution = (LinearLayout) mListViews.get(index).findViewById(R.id.LinearLayout_solution);
        if (LinearLayout_solution.getVisibility() != View.VISIBLE) {
            imageView_answer.setImageDrawable(getResources().getDrawable(R.drawable.eye_close));
        } else {
            imageView_answer.setImageDrawable(getResources().getDrawable(R.drawable.eye));
        }
    }

    /**
     * 方法功能：加入/取消收藏
     */
    private void removeOrAddFav(int position) {
        // Shows the progress dialog first; the request callbacks close it.
        showAlertDialog("正在操作...", "亲！请稍后");
        try {
            // The current flag decides the direction: a favourite is removed, anything else is
            // added.
            if (chapterQuestionList.get(position).isCollection) {
                removeFav(position);
            } else {
                addFav(position);
            }
        } catch (Exception e) {
            // An invalid position throws before any request is sent, so the dialog is closed here.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            Utils.Toastshow(mContext, "操作失败！");
        }
    }

    /**
     * Popup with reduce and enlarge buttons that step fontSize by 2 within 14 to 22; buttons turn
     * grey at the limits.
     */
    class FontSizePopupWindow extends PopupWindow {

        public FontSizePopupWindow() {
            //加载弹出框的布局
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.popup_window_font_size, null);
            final TextView textView_reduce = (TextView) popupView.findViewById(R.id.textView_reduce);
            final TextView textView_add = (TextView) popupView.findViewById(R.id.textView_add);
            // Initial colours: at 14 or below reduce is grey, at 22 or above enlarge is grey, and
            // in between both are blue.
            if (fontSize <= 14) {
                textView_reduce.setBackgroundColor(getResources().getColor(R.color.lightgray));
            } else if (fontSize > 14 && fontSize < 22) {
                textView_add.setBackgroundColor(getResources().getColor(R.color.color_blue_FF5E8CF1));
                textView_reduce.setBackgroundColor(getResources().getColor(R.color.color_blue_FF5E8CF1));
            } else {
                textView_add.setBackgroundColor(getResources().getColor(R.color.lightgray));
            }
            textView_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = RESET_TEXTVIEW_SIZE;
                    Bundle bundle = new Bundle();
                    // Reduce applies only while the size is above 14 and at most 22: 16 becomes
                    // 14, which greys the button. The new size goes to MyHandler, which resizes
                    // the pages.
                    if (fontSize > 14 && fontSize <= 22) {
                        fontSize = fontSize - 2;
                        if (fontSize == 14) {
                            textView_reduce.setBackgroundColor(getResources().getColor(R.color.lightgray));
                        }
                        bundle.putFloat("size", fontSize);
                        msg.setData(bundle);
                        myHandler.sendMessage(msg);
                        textView_add.setBackgroundColor(getResources().getColor(R.color.color_blue_FF5E8CF1));
                    } else {
                        // At the lower limit a click only keeps the button grey.
                        textView_reduce.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    }
                }
            });
            textView_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = RESET_TEXTVIEW_SIZE;
                    Bundle bundle = new Bundle();
                    // Enlarge applies only from 14 up to below 22: 20 becomes 22 and greys the
                    // button; reduce turns blue again.
                    if (fontSize < 22 && fontSize >= 14) {
                        fontSize = fontSize + 2;
                        if (fontSize == 22) {
                            textView_add.setBackgroundColor(getResources().getColor(R.color.lightgray));
                        }
                        bundle.putFloat("size", fontSize);
                        msg.setData(bundle);
                        myHandler.sendMessage(msg);
                        textView_reduce.setBackgroundColor(getResources().getColor(R.color.color_blue_FF5E8CF1));
                    } else {
                        textView_add.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    }
                }
            });

            //设置弹出窗体的View
            this.setContentView(popupView);
            //设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体可点击
            this.setFocusable(true);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x20000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            /** 当触摸再popupView上时，并且当点击其他地方时，就会调用dismiss()方法，从而实现当
             *  点击其他地方时隐藏Popup;
             **/
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A release outside the bounds of the content block LinearLayout1 dismisses
                    // the popup; touches inside do nothing, because the root consumes them.
                    int top = popupView.findViewById(R.id.LinearLayout1).getTop();
                    int bottom = popupView.findViewById(R.id.LinearLayout1).getBottom();
                    int left = popupView.findViewById(R.id.LinearLayout1).getLeft();
                    int right = popupView.findViewById(R.id.LinearLayout1).getRight();
                    int y = (int) event.getY();
                    int x = (int) event.getX();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top || y > bottom) {
                            dismiss();
                        }
                        if (x < left || x > right) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Answer-card popup: a grid of every question, grouped by type through the per-type lists,
     * where tapping a cell jumps the pager to that question.
     */
    class QcardPopupWindow extends PopupWindow {
        public QcardPopupWindow() {
            //加载弹出框的布局
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_window_qcard_no_mark, null);
            ImageView imageView_back = (ImageView) popupView.findViewById(R.id.imageView_back);
            RecyclerView recyclerView_qcard = (RecyclerView) popupView.findViewById(R.id.recyclerView_qcard);
            // onClickListener is an instance field initialiser, so it is assigned before this
            // constructor body runs and the adapter receives a non-null listener.
            QuestionCardAdapter questionCardAdapter = new QuestionCardAdapter(mContext, getType(), chapterQuestionList, getList(4), getList(5), getList(6), getList(9), getList(10), getList(11), getList(12), getList(13), onClickListener);
            recyclerView_qcard.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mContext, 5)));
            // The column count comes from an integer resource, so it can differ by screen
            // configuration.
            final GridLayoutManager manager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.grid_span));
            recyclerView_qcard.setLayoutManager(manager);
            questionCardAdapter.setLayoutManager(manager);
            recyclerView_qcard.setAdapter(questionCardAdapter);
            imageView_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            //设置弹出窗体的View
            this.setContentView(popupView);
            //设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体可点击
            this.setFocusable(true);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x20000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(dw);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer on the page being left is saved first, then position becomes the
                // tapped question's index, taken from the cell's tag.
                saveUserProgress(position, false);
                position = (int) v.getTag();
                viewPager.setCurrentItem(position, true);
                dismiss();
            }
        };

        /**
         * Type ids in the same order as the per-type lists passed to the adapter.
         */
        private List<Integer> getType() {
            List<Integer> list = new ArrayList<>();
            list.add(4);
            list.add(5);
            list.add(6);
            list.add(9);
            list.add(10);
            list.add(11);
            list.add(12);
            list.add(13);
            return list;
        }
    }

    /**
     * Menu popup with two entries: the answer card and the font size setting. Each entry opens its
     * popup centred on the activity root and dismisses this menu.
     */
    class MorePopupWindow extends PopupWindow {

        public MorePopupWindow() {
            //加载弹出框的布局
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.popup_window_more, null);
            TextView textView_qcard = (TextView) popupView.findViewById(R.id.textView_qcard);
            TextView textView_setting = (TextView) popupView.findViewById(R.id.textView_setting);

            textView_qcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QcardPopupWindow qcardPopupWindow = new QcardPopupWindow();
                    qcardPopupWindow.showAtLocation((View) findViewById(R.id.activity_chapter_exercises),
                            Gravity.CENTER, 0, 0);
                    dismiss();
                }
            });

            textView_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FontSizePopupWindow fontSizePopupWindow = new FontSizePopupWindow();
                    fontSizePopupWindow.showAtLocation((View) findViewById(R.id.activity_chapter_exercises)
                            , Gravity.CENTER, 0, 0);
                    dismiss();
                }
            });

            //设置弹出窗体的View
            this.setContentView(popupView);
            //设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置弹出窗体可点击
            this.setFocusable(true);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x20000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            /** 当触摸再popupView上时，并且当点击其他地方时，就会调用dismiss()方法，从而实现当
             *  点击其他地方时隐藏Popup;
             **/
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A release above, below or to the left of the menu block dismisses it.
                    int top = popupView.findViewById(R.id.LinearLayout1).getTop();
                    int bottom = popupView.findViewById(R.id.LinearLayout1).getBottom();
                    int left = popupView.findViewById(R.id.LinearLayout1).getLeft();
                    int y = (int) event.getY();
                    int x = (int) event.getX();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top || y > bottom) {
                            dismiss();
                        }
                        if (x < left) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Replaced in initData by HRapplication.userID; sent as operid with nearly every request.
     */
    private String operid = "1";
    /**
     * Page size for the cloud notes list requests.
     */
    private final int pagesize = 30;
    private int rowCount = 0;
    /**
     * The loaded questions, index-aligned with mListViews and the pager. The showType 2, 3 and 4
     * loads replace it, and initThisTimeMistake replaces it with a filtered copy.
     */
    private List<ChapterQuestionBean> chapterQuestionList = new ArrayList<>();
    /**
     * Index of the current question and page. Set by onPageScrolled, the previous and next
     * buttons, the answer card and initViewList, and read by answer clicks, text edits, saves,
     * favourites and notes.
     */
    private int position = 0;
    /**
     * Page to open once the pages are built; from the saved record in chapter mode or from the
     * intent in showType 4.
     */
    private int initPosition = 0;

    /**
     * These widget fields point at the page most recently passed to initChildrenView, not at the
     * visible page.
     */
    private TextView textView_position, textView_type, textView_questions, textView_solution, textView_tips, textView_countdown;

    private ImageView imageView_isCollection;
    private LinearLayout LinearLayout_solution, LinearLayout_multiple;
    private CountDownTimer timer;
    /**
     * questionType is the type of the page last filled; eid is the exam record id from
     * getUserRecord.
     */
    private int questionType, eid;
    /**
     * type 1 shows the countdown label on pages and starts a timer in chapter mode.
     */
    private int type = 0;//0实时，1模拟
    /**
     * Course id used only to look up the mock exam duration.
     */
    private int courseid = 1;

    private CheckBox checkBox_a, checkBox_b, checkBox_c, checkBox_d;
    private RadioGroup radioGroup_single, radioGroup_trueOrFalse;
    private RadioButton radioButton_a, radioButton_b, radioButton_c, radioButton_d, radioButton_true, radioButton_false;

    private EditText editText_short_answer;

    /**
     * 0 chapter practice, 2 mistake list, 3 favourites list, 4 list passed by intent; decides what
     * is loaded, how positions are found and whether saves happen.
     */
    private int showType = 0;

    @Override
    public void initLayout() {
        // Registers with the application's activity list and keeps the screen on while practising.
        HRapplication.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chapter_exercises);
    }

    @Override
    public void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter starts with the static mListViews, which is empty until the pages are built.
        myViewPagerAdapter = new MyViewPagerAdapter(mListViews);
        viewPager.setAdapter(myViewPagerAdapter);

        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_collect = (TextView) findViewById(R.id.textView_collect);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_cache = (ImageView) findViewById(R.id.imageView_cache);
        imageView_cache.setImageDrawable(getResources().getDrawable(R.drawable.more_android));
        imageView_answer = (ImageView) findViewById(R.id.imageView_answer);
        imageView_collect = (ImageView) findViewById(R.id.imageView_collect);
        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
        LinearLayout_submit = (LinearLayout) findViewById(R.id.LinearLayout_submit);
        LinearLayout_delete = (LinearLayout) findViewById(R.id.LinearLayout_delete);
        LinearLayout_previous = (LinearLayout) findViewById(R.id.LinearLayout_previous);
        LinearLayout_next = (LinearLayout) findViewById(R.id.LinearLayout_next);
        LinearLayout_answer = (LinearLayout) findViewById(R.id.LinearLayout_answer);
        LinearLayout_collect = (LinearLayout) findViewById(R.id.LinearLayout_collect);
        linearLayout_bottom = (LinearLayout) findViewById(R.id.linearLayout_bottom);
    }

    @Override
    public void inEvent() {
        imageView_back.setOnClickListener(this);
        imageView_cache.setOnClickListener(this);
        LinearLayout_delete.setOnClickListener(this);
        LinearLayout_submit.setOnClickListener(this);
        LinearLayout_collect.setOnClickListener(this);
        LinearLayout_previous.setOnClickListener(this);
        LinearLayout_next.setOnClickListener(this);
        LinearLayout_answer.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly during a drag with the leftmost visible page, so position and
                // the bottom bar follow the drag, not only the final page.
                ChapterExercisesActivity.this.position = position;
                //判断用户是否已经收藏该题
                showCollectionState(position);
                //判断用户是否已经显示答案
                showAnswerState(position);
                // Closes the keyboard of a short-answer box when leaving its page.
                if (getCurrentFocus() != null) {
                    hideKeyboard(getCurrentFocus().getWindowToken());
                }
                Log.e("onPageScrolled", position + "***" + positionOffset + "***" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Re-syncs the eye icon once the new page is chosen.
                showAnswerState(position);
                Log.e("onPageSelected", position + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("PageScrollStateChanged", state + "");
                // When the pager settles, the answer at position - 1 is saved.
                // On the first page that index is -1, and saveUserProgress's catch ignores it.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    saveUserProgress(ChapterExercisesActivity.this.position - 1, false);
                }
            }
        });

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The signed-in user id replaces the default operid before any request is built.
        operid = HRapplication.userID;
        courseid = intent.getIntExtra("courseid", 1);
        type = intent.getIntExtra("type", 0);    //区分实时和模拟
        chapterBean = (ChapterBean) intent.getSerializableExtra("chapterBean");
        chapterBeenList = (List<ChapterBean>) intent.getSerializableExtra("chapterBeenList");
        showType = intent.getIntExtra("showType", 0);
        // An empty title when no section was passed.
        textView_title.setText(chapterBean == null ? "" : chapterBean.c_sctname);
        if (showType == 0) {
            getChapterData();
        } else if (showType == 2) {
            // Mistake mode swaps submit for the delete (mark as learnt) button.
            LinearLayout_delete.setVisibility(View.VISIBLE);
            LinearLayout_submit.setVisibility(View.GONE);
            getMistakeData();
        } else if (showType == 3) {
            // Favourites mode hides both delete and submit.
            LinearLayout_delete.setVisibility(View.GONE);
            LinearLayout_submit.setVisibility(View.GONE);
            getCollectionData();
        } else if (showType == 4) {
            // The list and start index come from the intent; runnable sorts them and inflates the
            // pages.
            chapterQuestionList = (List<ChapterQuestionBean>) intent.getSerializableExtra("chapterQuestionList");
            initPosition = intent.getIntExtra("initPosition", 0);
            textView_title.setText(intent.getStringExtra("title"));
            new Thread(runnable).start();
        }
    }

    /**
     * Used only for showType 4.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Inflates one empty page per question off the main thread. It then sorts the list
            // with ComparatorChapterQuestionBean, keeping initPosition on the question chosen
            // in the unsorted list, and clears all answers. The pages are filled later, on the
            // main thread, in INIT_WRONG_QUESTION.
            viewListTemp.clear();
            LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < chapterQuestionList.size(); i++) {
                View view = mInflater.inflate(R.layout.chapter_exam_scrollview, null);
                viewListTemp.add(view);
            }
            ComparatorChapterQuestionBean ccqb = new ComparatorChapterQuestionBean();
            // The chosen question is captured before sorting so the start page can be found again
            // after the order changes.
            ChapterQuestionBean chosen = chapterQuestionList.get(initPosition);
            Collections.sort(chapterQuestionList, ccqb);
            initPosition = chapterQuestionList.indexOf(chosen);
            for (ChapterQuestionBean cqb : chapterQuestionList) {
                cqb.userAnswer = "";
            }
            // Continues on the main thread, where INIT_WRONG_QUESTION fills and shows the pages.
            mHandler.sendEmptyMessage(INIT_WRONG_QUESTION);
        }
    };

    @Override
    public void widgetClick(View v) {
        // qid of the current question, or 0 when the list is empty or position is out of range;
        // used by feedback and notes.
        int qid = 0;
        try {
            qid = chapterQuestionList.get(position).c_qid;
        } catch (Exception e) {

        }
        switch (v.getId()) {
            case R.id.LinearLayout_delete:
                showRemoveDialog();
                break;
            case R.id.imageView_delete:
                // The delete button's tag is the user's own note, set when the notes sheet is
                // built or refreshed.
                NoteBean ownNote = (NoteBean) v.getTag();
                showDeleteNoteDialog(ownNote.nid);
                break;
            case R.id.LinearLayout_submit:
                showSubmitExamDialog();
                break;
            case R.id.LinearLayout_previous:
                // Moving the pager also triggers onPageScrolled, which re-syncs the bottom bar.
                if (position <= 0) {
                    Utils.Toastshow(mContext, "这已经是第一题了!");
                } else {
                    position = position - 1;
                    viewPager.setCurrentItem(position, true);
                }
                break;
            case R.id.LinearLayout_next:
                // Stops at the last question, or if the list is null.
                if (null != chapterQuestionList && position < chapterQuestionList.size() - 1) {
                    position = position + 1;
                    viewPager.setCurrentItem(position, true);
                } else {
                    Utils.Toastshow(mContext, "这已经是最后一题了!");
                }
                break;
            case R.id.LinearLayout_collect:
                //加入/取消收藏
                removeOrAddFav(position);
                break;
            case R.id.LinearLayout_answer:
                // Toggles the solution block of the page currently shown by the adapter and sets
                // the eye icon to match.
                LinearLayout LinearLayout_solution = (LinearLayout) myViewPagerAdapter.getPrimaryItem().findViewById(R.id.LinearLayout_solution);
                if (LinearLayout_solution.getVisibility() == View.VISIBLE) {
                    LinearLayout_solution.setVisibility(View.GONE);
                    imageView_answer.setImageDrawable(getResources().getDrawable(R.drawable.eye_close));
                } else {
                    LinearLayout_solution.setVisibility(View.VISIBLE);
                    imageView_answer.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
                break;
            // Option clicks pass codes 1 to 4 for A to D and 1 or 0 for true or false, the same
            // codes as the stored answers.
            case R.id.radioButton_a:
                initAnswerClick(position, 1);
                break;
            case R.id.radioButton_b:
                initAnswerClick(position, 2);
                break;
            case R.id.radioButton_c:
                initAnswerClick(position, 3);
                break;
            case R.id.radioButton_d:
                initAnswerClick(position, 4);
                break;
            case R.id.checkBox_a:
                initAnswerClick(position, 1);
                break;
            case R.id.checkBox_b:
                initAnswerClick(position, 2);
                break;
            case R.id.checkBox_c:
                initAnswerClick(position, 3);
                break;
            case R.id.checkBox_d:
                initAnswerClick(position, 4);
                break;
            case R.id.radioButton_true:
                initAnswerClick(position, 1);
                break;
            case R.id.radioButton_false:
                initAnswerClick(position, 0);
                break;
            // Manual save shows its own progress dialog and success or failure toasts.
            case R.id.textView_save_progress:
                showAlertDialog("正在保存...", "亲！当前正在保存进度，请保持网络畅通！");
                saveUserProgress(position, true);
                break;
            case R.id.textView_feedback:
                // A new feedback popup is created for the current question each time.
                feedbackPopupWindow = new FeedbackPopupWindow(qid);
                feedbackPopupWindow.showAtLocation((View) findViewById(R.id.activity_chapter_exercises), Gravity.CENTER, 0, 0);
                break;
            case R.id.textView_cloud_notes:
                // Starts a chain: note list, liked notes, own note, then the sheet; the progress
                // dialog closes at the end or on a failure.
                showAlertDialog("正在获取", "获取云笔记中...请稍后");
                getNoteList(qid);
                break;
            case R.id.textView_add_note:
                // The tag holds the user's own note when one exists, which switches the button
                // from adding to updating.
                if (v.getTag() == null) {
                    addCloudNote(qid);
                } else {
                    updateCloudNote(qid, (NoteBean) v.getTag());
                }
                break;
            case R.id.textView_write_tips:
                addCloudNote(qid);
                break;
            case R.id.imageView_back:
                finish();
                break;
            case R.id.imageView_cache:
                // A new menu popup is created for each click.
                MorePopupWindow morePopupWindow = new MorePopupWindow();
                morePopupWindow.showAtLocation((View) findViewById(R.id.activity_chapter_exercises),
                        Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * 方法功能：设置选择题用户答案
     */
    private void initAnswerClick(int position, int answer) {
        // Updates the stored answer for a click on option code answer, then recomputes the
        // question's score.
        ChapterQuestionBean cqb = chapterQuestionList.get(position);
        if (cqb.userAnswer == null) {
            cqb.userAnswer = "";
        }
        // The first click on any type simply stores the code.
        if ("".equals(cqb.userAnswer)) {
            cqb.userAnswer = answer + "";
        } else {
            // Single choice and true/false replace the previous answer.
            if (cqb.c_questiontype == 4 || cqb.c_questiontype == 6) {
                cqb.userAnswer = answer + "";
            }
            // Multiple choice toggles the code in a sorted '|'-joined string. On "1|3", clicking 3
            // removes "|3" giving "1"; clicking 1 removes "1|" giving "3". This substring matching
            // works because codes are single digits.
            if (cqb.c_questiontype == 5 || cqb.c_questiontype == 14) {
                if (cqb.userAnswer.contains(answer + "")) {
                    if (cqb.userAnswer.contains("|" + answer)) {
                        cqb.userAnswer = cqb.userAnswer.replace("|" + answer, "");
                    } else if (cqb.userAnswer.contains(answer + "|")) {
                        cqb.userAnswer = cqb.userAnswer.replace(answer + "|", "");
                    } else {
                        cqb.userAnswer = cqb.userAnswer.replace(answer + "", "");
                    }
                } else {
                    // Adding to two or more codes: split, add, sort and rejoin, so "1|3" plus 2
                    // becomes "1|2|3".
                    if (cqb.userAnswer.contains("|")) {
                        String[] codes = cqb.userAnswer.split("\\|");
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < codes.length; i++) {
                            list.add(codes[i]);
                        }
                        list.add(answer + "");
                        Collections.sort(list);
                        String joined = "";
                        for (int i = 0; i < list.size(); i++) {
                            if (i == 0) {
                                joined = joined + list.get(i);
                            } else {
                                joined = joined + "|" + list.get(i);
                            }
                        }
                        cqb.userAnswer = joined;
                    } else {
                        // Adding to a single code: "2" plus 1 becomes "1|2", and "2" plus 4
                        // becomes "2|4".
                        if (Integer.parseInt(cqb.userAnswer) > answer) {
                            cqb.userAnswer = answer + "|" + cqb.userAnswer;
                        } else {
                            cqb.userAnswer = cqb.userAnswer + "|" + answer;
                        }
                    }
                }

            }
        }
        // The score is recomputed on each click so uScore follows the current selection.
        cqb.uScore = Utils.calculateScore(cqb.c_questiontype, cqb.c_answer, cqb.userAnswer, cqb.c_score);
    }

    /**
     * 方法功能：保存用户进度(答案和做题数)
     * 是否显示提示
     */
    private void saveUserProgress(int position, final boolean showTips) {
        // Progress is saved only in chapter practice; other modes return without a request.
        if (showType == 0) {
            int qid;
            // An index outside the list, such as -1 from the page listener, returns without
            // sending anything.
            try {
                qid = chapterQuestionList.get(position).c_qid;
            } catch (Exception e) {
                return;
            }
            String useranswer;
            if (chapterQuestionList.get(position).userAnswer == null) {
                useranswer = "";
            } else {
                useranswer = chapterQuestionList.get(position).userAnswer;
            }

            // Answer and progress are saved by two independent requests. With showTips, each
            // response or failure closes the dialog and shows its own toast.
            OkHttpUtils
                    .post().headers(APIUtil.getHeadMap())
                    .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.SaveUserAnswer)
                    .addParams("qid", qid + "")
                    .addParams("eid", eid + "")
                    .addParams("useranswer", useranswer)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e("Exception", e.toString());
                            if (showTips) {
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                Utils.Toastshow(mContext, "保存进度失败！请重试");
                            }
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            Log.e("onResponse", s);
                            if (showTips) {
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                Utils.Toastshow(mContext, "保存进度成功！");
                            }
                        }
                    });
            //保存做题数
            OkHttpUtils
                    .post().headers(APIUtil.getHeadMap())
                    .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.SaveUserProgress)
                    .addParams("qid", qid + "")
                    .addParams("eid", eid + "")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e("Exception", e.toString());
                            if (showTips) {
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                Utils.Toastshow(mContext, "保存进度失败！请重试");
                            }
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            Log.e("onResponse", s);
                            if (showTips) {
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                Utils.Toastshow(mContext, "保存进度成功！");
                            }
                        }
                    });
        }
    }

    /**
     * 方法功能：提交试卷(打分，判断对错题)
     */
    private void submitExam() {
        // Scores each question and sets isRight: for types 4, 5, 6 and 14 a question is right only
        // when it earns its full c_score; text types 9 to 13 get -1 and no score. Questions of
        // other types keep their earlier isRight.
        for (ChapterQuestionBean cqb : chapterQuestionList) {
            cqb.uScore = Utils.calculateScore(cqb.c_questiontype, cqb.c_answer, cqb.userAnswer, cqb.c_score);
            if (cqb.c_questiontype == 4) {
                if (cqb.uScore == cqb.c_score) {
                    cqb.isRight = 1;
                } else {
                    cqb.isRight = 0;
                }
            }
            if (cqb.c_questiontype == 5 || cqb.c_questiontype == 14) {
                if (cqb.uScore == cqb.c_score) {
                    cqb.isRight = 1;
                } else {
                    cqb.isRight = 0;
                }
            }
            if (cqb.c_questiontype == 6) {
                if (cqb.uScore == cqb.c_score) {
                    cqb.isRight = 1;
                } else {
                    cqb.isRight = 0;
                }
            }
            if (cqb.c_questiontype == 9 || cqb.c_questiontype == 10 || cqb.c_questiontype == 11 || cqb.c_questiontype == 12 || cqb.c_questiontype == 13) {
                cqb.isRight = -1;
                cqb.uScore = 0;
            }
        }
        // Tally example: a right single choice worth 1, a wrong multiple choice and a written
        // short answer give scores 1, rightNum 1, makeNumber 3 and mistakeNum 1.
        int rightNum = 0;
        int mistakeNum = 0;
        int makeNumber = 0;
        double scores = 0;
        // qids are joined with a trailing comma, such as "12,15,".
        String rightQid = "";
        String mistakeQid = "";
        for (ChapterQuestionBean cqb : chapterQuestionList) {
            scores += cqb.uScore;
            if (cqb.isRight == 1) {
                rightNum++;
                rightQid = rightQid + cqb.c_qid + ",";
            }
            // makeNumber counts any non-empty answer, text types included; a mistake is an
            // answered question with isRight 0, so unanswered choice questions are not mistakes.
            if (!"".equals(cqb.userAnswer) && cqb.userAnswer != null) {
                makeNumber = makeNumber + 1;
                if (cqb.isRight == 0) {
                    mistakeNum++;
                    mistakeQid = mistakeQid + cqb.c_qid + ",";
                }
            }
        }
        userExamInfoBean = new UserExamInfoBean();
        userExamInfoBean.setMakeNumber(makeNumber);
        userExamInfoBean.setMistakeNum(mistakeNum);
        userExamInfoBean.setMistakeQid(mistakeQid);
        userExamInfoBean.setRightNum(rightNum);
        userExamInfoBean.setRightQid(rightQid);
        userExamInfoBean.setScores(scores);
        userExamInfoBean.setAllNum(chapterQuestionList.size());
        // Final copies for use inside the callback.
        final String finalRightQid = rightQid;
        final String finalMistakeQid = mistakeQid;
        Log.e("rightNum", rightNum + "");
        Log.e("mistakeNum", mistakeNum + "");
        Log.e("makeNumber", makeNumber + "");
        Log.e("rightQid", rightQid + "");
        Log.e("mistakeQid", mistakeQid + "");
        // POSTs the summary first; only its success sends the qid lists through saveExamOther, and
        // the progress dialog stays open until that finishes.
        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.SaveUserExam)
                .addParams("operid", operid)
                .addParams("eid", eid + "")
                .addParams("scores", scores + "")
                .addParams("rightNum", rightNum + "")
                .addParams("mistakeNum", mistakeNum + "")
                .addParams("makeNumber", makeNumber + "").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Utils.Toastshow(mContext, "提交失败！请重试");
                Log.e("submitExam", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                Gson gson = new Gson();
                Type type = new TypeToken<AuthorityBean>() {
                }.getType();
                AuthorityBean ab = gson.fromJson(s, type);
                if (ab.ErrCode == 0 && ab.Status == 0) {
                    saveExamOther(finalRightQid, finalMistakeQid);
                } else {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    Utils.Toastshow(mContext, "提交失败！请重试");
                }
            }
        });
    }

    /**
     * 方法功能：保存试卷细节
     */
    private void saveExamOther(String rightQid, String mistakeQid) {
        Log.e("operid", operid + "");
        Log.e("eid", eid + "");
        Log.e("rightQid", rightQid + "***");
        Log.e("mistakeQid", mistakeQid + "***");
        // Sends the right and wrong qid lists, with "0" standing for an empty list; success shows
        // the result popup.
        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.SaveExamOther)
                .addParams("operid", operid)
                .addParams("eid", eid + "")
                .addParams("rightQid", "".equals(rightQid) ? "0" : rightQid)
                .addParams("mistakeQid", "".equals(mistakeQid) ? "0" : mistakeQid).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Utils.Toastshow(mContext, "提交失败！请重试");
                Log.e("saveExamOther", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                // The progress dialog closes on any answer from this last step.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Gson gson = new Gson();
                Type type = new TypeToken<AuthorityBean>() {
                }.getType();
                AuthorityBean ab = gson.fromJson(s, type);
                if (ab.ErrCode == 0 && ab.Status == 0) {
                    userExamPopupWindow = new UserExamPopupWindow(userExamInfoBean);
                    userExamPopupWindow.showAtLocation((View) findViewById(R.id.activity_chapter_exercises)
                            , Gravity.CENTER, 0, 0);
                } else {
                    Utils.Toastshow(mContext, "提交失败！请重试");
                }
            }
        });
    }

    /**
     * 方法功能：删除已做过的数据
     */
    private void deleteExamRecord() {
        // Deletes the user's record for the section on the server; on success it clears local
        // answers and rebuilds the pages.
        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.DeleteExamRecord)
                .addParams("operid", operid)
                .addParams("sctid", chapterBean == null ? "0" : chapterBean.c_sctid + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Utils.Toastshow(mContext, "清空失败！请重试");
                Log.e("Exception", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                Log.e("s", s);
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Gson gson = new Gson();
                Type type = new TypeToken<AuthorityBean>() {
                }.getType();
                AuthorityBean ab = gson.fromJson(s, type);
                if (ab.ErrCode == 0 && ab.Status == 0) {
                    // Only userAnswer is cleared; isRight and uScore keep the values from the last
                    // submission.
                    for (ChapterQuestionBean cqb : chapterQuestionList) {
                        cqb.userAnswer = "";
                    }
                    // Pages are built on the main thread here. Each view is bound with
                    // initChildrenView and filled right away, so the widget fields end on the last
                    // page.
                    List<View> viewList = new ArrayList<>();
                    LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    for (int j = 0; j < chapterQuestionList.size(); j++) {
                        View view = mInflater.inflate(R.layout.chapter_exam_scrollview, null);
                        initChildrenView(view, 0);
                        initViewByPosition(j);
                        viewList.add(view);
                    }
                    // The static list and the adapter are replaced rather than edited.
                    mListViews = viewList;
                    myViewPagerAdapter = new MyViewPagerAdapter(mListViews);
                    viewPager.setAdapter(myViewPagerAdapter);
                    position = 0;
                    viewPager.setCurrentItem(position, false);
                    Utils.Toastshow(mContext, "清空成功！");
                    // flag 1 stops the result popup's dismiss listener from finishing the
                    // activity.
                    if (userExamPopupWindow != null) {
                        userExamPopupWindow.flag = 1;
                        userExamPopupWindow.dismiss();
                    }
                } else {
                    Utils.Toastshow(mContext, "清空失败！请重试");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // mListViews and viewListTemp are static and would otherwise keep this page's views into
        // the next instance. The current answer is saved before super.onDestroy().
        mListViews.clear();
        viewListTemp.clear();
        if (userExamPopupWindow != null) {
            userExamPopupWindow.dismiss();
        }
        if (feedbackPopupWindow != null) {
            feedbackPopupWindow.dismiss();
        }
        if (addOrUpdatePopupWindow != null) {
            addOrUpdatePopupWindow.dismiss();
        }
        // Uses chapterQuestionList, not the views, so clearing the views first does not affect the
        // save.
        saveUserProgress(position, false);
        if (timer != null) {
            timer.cancel();
        }
        // Pending page-building messages are dropped so they do not run against this finished
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Questions of one type, in list order; used for the answer card's groups.
     */
    private List<ChapterQuestionBean> getList(int type) {
        List<ChapterQuestionBean> cqbList = new ArrayList<>();
        for (ChapterQuestionBean chapterQuestionBean : chapterQuestionList) {
            if (chapterQuestionBean.c_questiontype == type) {
                cqbList.add(chapterQuestionBean);
            }
        }
        return cqbList;
    }

    /**
     * 方法功能：获取错题
     */
    private void getMistakeData() {
        // Loads the user's mistakes for the section into chapterQuestionList, then continues with
        // the same record and favourites chain as chapter practice.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.MistakeList)
                .addParams("sctid", chapterBean == null ? "0" : chapterBean.c_sctid + "")
                .addParams("operid", operid + "")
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
                        Type type = new TypeToken<BaseMistakeQuestionBean>() {
                        }.getType();
                        BaseMistakeQuestionBean bmqb = gson.fromJson(s, type);
                        if (bmqb.ErrCode == 0 && bmqb.Status == 0) {
                            if (bmqb.Data != null) {
                                // The server list replaces the current one.
                                chapterQuestionList = bmqb.Data;
                                if (chapterQuestionList != null && chapterQuestionList.size() != 0) {
                                    getUserRecord();
                                } else {
                                    // An empty list shows a dialog whose button finishes the
                                    // activity.
                                    showCongratsDialog("温馨提示", "恭喜您学会了所有的题目");
                                }
                            }
                        } else {
                            Toast.makeText(mContext, bmqb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 方法功能：获取收藏数据
     */
    private void getCollectionData() {
        // Same flow as getMistakeData, but the list is the user's favourites for the section.
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.CollectionList)
                .addParams("sctid", chapterBean == null ? "0" : chapterBean.c_sctid + "")
                .addParams("operid", operid + "")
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
                        Type type = new TypeToken<BaseMistakeQuestionBean>() {
                        }.getType();
                        BaseMistakeQuestionBean bmqb = gson.fromJson(s, type);
                        if (bmqb.ErrCode == 0 && bmqb.Status == 0) {
                            if (bmqb.Data != null) {
                                chapterQuestionList = bmqb.Data;
                                if (chapterQuestionList != null && chapterQuestionList.size() != 0) {
                                    getUserRecord();
                                } else {
                                    showCongratsDialog("温馨提示", "您没有收藏任何试题");
                                }
                            }
                        } else {
                            Toast.makeText(mContext, bmqb.ErrMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 方法功能：加载错题列表
     */
    private void initThisTimeMistake() {
        // Switches to mistake review: delete shown, submit hidden.
        LinearLayout_delete.setVisibility(View.VISIBLE);
        LinearLayout_submit.setVisibility(View.GONE);
        List<ChapterQuestionBean> cqbList = new ArrayList<>();
        for (ChapterQuestionBean chapterQuestionBean : chapterQuestionList) {
            // Keeps questions marked wrong by submitExam that have a non-empty answer.
            if (chapterQuestionBean.isRight == 0 && !"".equals(chapterQuestionBean.userAnswer)) {
                cqbList.add(chapterQuestionBean);
            }
        }
        this.chapterQuestionList = cqbList;
        List<View> viewList = new ArrayList<>();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int j = 0; j < chapterQuestionList.size(); j++) {
            View view = mInflater.inflate(R.layout.chapter_exam_scrollview, null);
            // showType 1 is passed so these pages hide the save-progress button; the field
            // showType itself is unchanged.
            initChildrenView(view, 1);
            initViewByPosition(j);
            viewList.add(view);
        }
        mListViews = viewList;
        myViewPagerAdapter = new MyViewPagerAdapter(mListViews);
        viewPager.setAdapter(myViewPagerAdapter);
        position = 0;
        // Opens at the first mistake without animation.
        viewPager.setCurrentItem(position, false);
    }

    /**
     * 方法功能：移除错题
     */
    private void removeMistake(int qid, final int position) {
        // Asks the server to drop qid from the mistakes, then removes the question and its page
        // locally at the same index so the list and pager stay aligned.
        OkHttpUtils
                .post().headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.RemoveMistake)
                .addParams("qid", qid + "")
                .addParams("operid", operid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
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
                        if (ab.ErrCode == 0 && ab.Status == 0) {
                            try {
                                // position is the index captured when the user confirmed, not the
                                // current one.
                                chapterQuestionList.remove(position);
                                mListViews.remove(position);
                                myViewPagerAdapter.setViewList(mListViews);
                                // Removing the last mistake shows the dialog that finishes the
                                // activity.
                                if (chapterQuestionList == null || chapterQuestionList.size() == 0) {
                                    showCongratsDialog("温馨提示", "恭喜您学会了所有的题目");
                                }
                                Utils.Toastshow(mContext, "恭喜您！又学会一道题");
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
     * 方法功能：是否有下一节
     */
    private boolean isHasNext() {
        // Finds the current section's index by c_sctid, with the last match winning and 0 if none
        // matches, and reports whether an entry follows it. With 5 sections and the current one at
        // index 4, the next index is 5 and the result is false.
        int index = 0;
        for (int i = 0; i < chapterBeenList.size(); i++) {
            if (chapterBean.c_sctid == chapterBeenList.get(i).c_sctid) {
                index = i;
            }
        }
        index = index + 1;
        return !(index >= chapterBeenList.size());
    }

    /**
     * 方法功能：初始化下一节试题
     */
    private void initNextSection() {
        // Without a next section, chapterBean is unchanged and the same section reloads. The page,
        // question list and views are reset first because getChapterData appends; initPosition
        // too, so the section opens at its first question or at its own saved one, and position,
        // so building the pages writes only into the first question (see initViewList).
        int index = 0;
        // Same search as isHasNext.
        for (int i = 0; i < chapterBeenList.size(); i++) {
            if (chapterBean.c_sctid == chapterBeenList.get(i).c_sctid) {
                index = i;
            }
        }
        index = index + 1;
        if (!(index >= chapterBeenList.size())) {
            chapterBean = chapterBeenList.get(index);
        }

        // The loading state returns while the new section downloads.
        loading_layout.setVisibility(View.VISIBLE);
        imageView_cache.setVisibility(View.GONE);
        linearLayout_bottom.setVisibility(View.GONE);
        nowPage = 1;
        initPosition = 0;
        position = 0;
        chapterQuestionList.clear();
        // The static views are cleared and the adapter notified so the pager drops the old pages
        // before new ones are appended.
        mListViews.clear();
        myViewPagerAdapter.notifyDataSetChanged();
        textView_title.setText(chapterBean.c_sctname);
        getChapterData();
    }

    /**
     * 方法功能：子线程初始化Views
     */
    private class InitViewListThread implements Runnable {

        @Override
        public void run() {
            // The looper is quit before loop(), which then runs what the inflated views posted and
            // returns, so the thread ends after posting INIT_VIEW_LIST.
            Looper.prepare();
            // Any views left from an earlier run are dropped first, so indexes line up with the
            // current list.
            viewListTemp.clear();
            LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // One empty page per question; initViewList fills them on the main thread.
            for (int i = 0; i < chapterQuestionList.size(); i++) {
                View view = mInflater.inflate(R.layout.chapter_exam_scrollview, null);
                viewListTemp.add(view);
            }
            // Hands over to mHandler on the main thread.
            mHandler.sendEmptyMessage(INIT_VIEW_LIST);
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    /**
     * 方法功能：初始化试题ViewList
     */
    private Handler mHandler = new Handler() {
        // Created on the main thread without an explicit looper, so its messages run there; this
        // is where pages are filled after the background inflation.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            super.handleMessage(msg);
            switch (msg.what) {
                //根据Position刷新指定View
                case REFRESH_VIEW_BY_POSITION:
                    // -1 is the default when no position was sent; initViewByPosition ignores it.
                    initViewByPosition(bundle.getInt("position", -1));
                    break;
                case INIT_VIEW_LIST:
                    // Builds pages from viewListTemp, then reveals the pager, bottom bar and menu
                    // icon.
                    initViewList();
                    loading_layout.setVisibility(View.GONE);
                    linearLayout_bottom.setVisibility(View.VISIBLE);
                    imageView_cache.setVisibility(View.VISIBLE);
                    break;
                case INIT_WRONG_QUESTION:
                    initViewList();
                    // A non-zero wrongPosition extra hides the delete button; otherwise it is
                    // shown. Submit is hidden either way.
                    if (getIntent().getIntExtra("wrongPosition", 0) != 0) {
                        LinearLayout_delete.setVisibility(View.GONE);
                    } else {
                        LinearLayout_delete.setVisibility(View.VISIBLE);
                    }
                    LinearLayout_submit.setVisibility(View.GONE);
                    loading_layout.setVisibility(View.GONE);
                    linearLayout_bottom.setVisibility(View.VISIBLE);
                    imageView_cache.setVisibility(View.VISIBLE);
                    break;
                case RUN_INIT_VIEW:
                    // Starts the background inflation on a new thread.
                    new Thread(new InitViewListThread()).start();
                    break;
            }
        }
    };

    //初始化ViewPager
    private void initViewList() {
        String answer = "";//暂存第一题的答案，初始化后恢复
        try {
            // An empty list makes get(0) throw; the catch leaves answer as "".
            answer = chapterQuestionList.get(0).userAnswer;
        } catch (Exception e) {
        }
        for (int i = 0; i < chapterQuestionList.size(); i++) {
            // viewListTemp must already hold at least as many views as there are questions, from
            // the inflation run for this list.
            View view = viewListTemp.get(i);
            initChildrenView(view, showType);
            initViewByPosition(i);
            // Appends to mListViews, so the list must have been cleared before a rebuild.
            mListViews.add(view);
        }
        try {
            // Puts back the first question's answer, which text edits fired during the build may
            // have overwritten.
            chapterQuestionList.get(0).userAnswer = answer;
        } catch (Exception e) {

        }
        myViewPagerAdapter.setViewList(mListViews);
        // Opens without animation; position is set after the jump so it ends equal to
        // initPosition.
        viewPager.setCurrentItem(initPosition, false);
        position = initPosition;
        // Only a mock run in chapter practice starts the timer, with a length from the course id.
        if (type == 1 && showType == 0) {
            startCountDownTime(Utils.getTimeByCouseID(courseid));
        }
    }

    /**
     * 方法功能：初始化ViewPager的布局
     */
    private void initChildrenView(View view, int showType) {
        // Rebinds the shared widget fields to this page and registers the activity as click
        // listener and text watcher on its inputs.
        textView_position = (TextView) view.findViewById(R.id.textView_position);
        textView_countdown = (TextView) view.findViewById(R.id.textView_countdown);
        // Mock mode shows the countdown label; initViewByPosition hides it again outside chapter
        // practice.
        if (type == 1) {
            textView_countdown.setVisibility(View.VISIBLE);
        }
        editText_short_answer = (EditText) view.findViewById(R.id.editText_short_answer);
        // Every short-answer box reports to the same afterTextChanged, which writes into the
        // question at position.
        editText_short_answer.addTextChangedListener(this);
        textView_type = (TextView) view.findViewById(R.id.textView_type);
        textView_questions = (TextView) view.findViewById(R.id.textView_questions);
        textView_solution = (TextView) view.findViewById(R.id.textView_solution);
        textView_tips = (TextView) view.findViewById(R.id.textView_tips);


        imageView_isCollection = (ImageView) view.findViewById(R.id.imageView_isCollection);
        LinearLayout_solution = (LinearLayout) view.findViewById(R.id.LinearLayout_solution);
        LinearLayout_multiple = (LinearLayout) view.findViewById(R.id.LinearLayout_multiple);

        //多项选择
        checkBox_a = (CheckBox) view.findViewById(R.id.checkBox_a);
        checkBox_b = (CheckBox) view.findViewById(R.id.checkBox_b);
        checkBox_c = (CheckBox) view.findViewById(R.id.checkBox_c);
        checkBox_d = (CheckBox) view.findViewById(R.id.checkBox_d);
        radioGroup_single = (RadioGroup) view.findViewById(R.id.radioGroup_single);
        //单项选择
        radioButton_a = (RadioButton) view.findViewById(R.id.radioButton_a);
        radioButton_b = (RadioButton) view.findViewById(R.id.radioButton_b);
        radioButton_c = (RadioButton) view.findViewById(R.id.radioButton_c);
        radioButton_d = (RadioButton) view.findViewById(R.id.radioButton_d);
        radioGroup_trueOrFalse = (RadioGroup) view.findViewById(R.id.radioGroup_trueOrFalse);
        //判断
        radioButton_true = (RadioButton) view.findViewById(R.id.radioButton_true);
        radioButton_false = (RadioButton) view.findViewById(R.id.radioButton_false);
        // The parameter, not the field, decides whether the save-progress button is hidden.
        if (showType != 0) {
            view.findViewById(R.id.textView_save_progress).setVisibility(View.GONE);
        }
        TextView textView_save_progress = (TextView) view.findViewById(R.id.textView_save_progress);
        TextView textView_feedback = (TextView) view.findViewById(R.id.textView_feedback);
        textView_save_progress.setOnClickListener(this);
        textView_feedback.setOnClickListener(this);
        TextView textView_cloud_notes = (TextView) view.findViewById(R.id.textView_cloud_notes);
        textView_cloud_notes.setOnClickListener(this);

        checkBox_a.setOnClickListener(this);
        checkBox_b.setOnClickListener(this);
        checkBox_c.setOnClickListener(this);
        checkBox_d.setOnClickListener(this);

        radioButton_a.setOnClickListener(this);
        radioButton_b.setOnClickListener(this);
        radioButton_c.setOnClickListener(this);
        radioButton_d.setOnClickListener(this);

        radioButton_true.setOnClickListener(this);
        radioButton_false.setOnClickListener(this);
    }

    /**
     * 方法功能：倒计时
     */
    private void startCountDownTime(long time) {
        // Ticks once a second and updates the label on every page. The remaining milliseconds are
        // formatted in GMT so they read as a duration: 5400000 ms shows 01:30:00. A duration of 24
        // hours or more wraps. The timer of an earlier section is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A formatter is created on each tick; GMT keeps the value a plain duration.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                for (View view : mListViews) {
                    ((TextView) view.findViewById(R.id.textView_countdown)).setText(sdf.format(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                for (View view : mListViews) {
                    ((TextView) view.findViewById(R.id.textView_countdown)).setText(sdf.format(0));
                }
                // At zero every page shows 00:00:00 and the time-up dialog offers to submit.
                showTimeUpDialog();
            }
        };
        timer.start();
    }

    /**
     * 方法功能：时间到
     */
    private void showTimeUpDialog() {
        // Submit behind a progress dialog, or keep answering with the timer stopped.
        timeUpAlertDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "温馨提示", "亲！考试时间到!", "交卷", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAlertDialog("正在交卷...", "亲！当前正在交卷，请保持网络畅通！");
                submitExam();
            }
        }, "继续做题", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, true).create();
        timeUpAlertDialog.show();
    }

    /**
     * 方法功能：提示是否交卷
     */
    private void showSubmitExamDialog() {
        // Confirm before submitting; the second button does nothing.
        submitAlertDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "温馨提示", "亲！您真的要交卷吗？", "交卷", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAlertDialog("正在交卷...", "亲！当前正在交卷，请保持网络畅通！");
                submitExam();
            }
        }, "继续做题", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, true).create();
        submitAlertDialog.show();
    }

    /**
     * 方法功能：通用对话框
     */
    private void showAlertDialog(String title, String content) {
        // Shared progress dialog: each call replaces alertDialog with a new one, and request
        // callbacks close it through that field.
        alertDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, title, content, "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, false).create();
        alertDialog.show();
        // getButton returns the buttons only after show() has created them, so hiding must follow
        // show().
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
    }

    /**
     * 方法功能：提示是否重新开卷
     */
    private void showRedoDialog() {
        // The first button does nothing; the second clears the section's record through
        // deleteExamRecord.
        redoAlertDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "温馨提示", "重做本套会清空本套的答题记录", "我再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, "确认重做", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAlertDialog("正在清除记录...", "亲！当前正在清空，请保持网络畅通！");
                deleteExamRecord();
            }
        }, true).create();
        redoAlertDialog.show();
    }

    /**
     * 方法功能：是否移除错题
     */
    private void showRemoveDialog() {
        removeAlertDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "温馨提示", "您确定学会这道题了吗?", "学会了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The question at the current position is removed; an invalid index closes the
                // dialog and shows a failure toast.
                showAlertDialog("正在移除...", "亲！当前正在移除错题，请稍后");
                try {
                    removeMistake(chapterQuestionList.get(position).c_qid, position);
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
     * 方法功能：显示提示，点击返回后关闭页面
     */
    private void showCongratsDialog(String title, String mesage) {
        // A notice whose single visible button finishes the activity; the second button is hidden
        // after show().
        congratsAlertDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, title, mesage, "返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, false).create();
        congratsAlertDialog.show();
        congratsAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, hides the keyboard and clears focus when isShouldHideKeyboard says
        // the touch is outside the focused answer box, then lets the touch go on as normal.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            Log.e("dispatchTouchEvent", "dispatchTouchEvent");
            if (isShouldHideKeyboard(v, ev) && v != null) {
                v.clearFocus();
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /* 根据焦点和事件判断是否要隐藏软键盘
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Only the short-answer box is tested by position: with the box at window y 600 and 200 px
        // tall, touches above 600 or below 800 hide the keyboard. Any other focus, or none,
        // returns true.
        if (v != null && (v.getId() == R.id.editText_short_answer)) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            if (event.getRawY() < location[1]) {
                Log.e("Click Outside", "Click Outside");
                return true;
            } else
                return event.getRawY() > (v.getBottom() - v.getTop() + location[1]);
        } else {
            Log.e("Not EditText", "Not EditText");
            return true;
        }
    }

    /***
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // A null token means there is no window to hide the keyboard from, so nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Stores the box text as the answer of the question at position; an invalid position is
        // ignored.
        try {
            ChapterQuestionBean cqb = chapterQuestionList.get(position);
            cqb.userAnswer = editable.toString();
        } catch (Exception e) {

        }
    }

    /**
     * 方法功能：获取云笔记
     */
    private void getUserSelfNote(int qid) {
        // Last step of the notes chain: loads the user's own note for qid, closes the progress
        // dialog and opens the sheet with it and the fetched list.
        OkHttpUtils.get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.UserSlefNote)
                .addParams("operid", operid)
                .addParams("kid", "0")
                .addParams("qid", qid + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Utils.Toastshow(mContext, "获取笔记失败");
                Log.e("Exception", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Log.e("String", s);
                Gson gson = new Gson();
                Type type = new TypeToken<NoteBaseBean>() {
                }.getType();
                NoteBaseBean nbb = gson.fromJson(s, type);
                if (nbb.ErrCode == 0 && nbb.Status == 0) {
                    noteBean = nbb.Data;
                } else {
                    noteBean = null;
                }
                showCloudNotesDialog(noteBean, noteBeanList);
            }
        });
    }

    /**
     * 方法功能：获取云笔记列表
     */
    private void getNoteList(final int qid) {
        // Loads page 1 of the notes for qid, then the user's liked notes.
        OkHttpUtils.get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.NoteListByQid)
                .addParams("page", "1")
                .addParams("pagesize", pagesize + "")
                .addParams("operid", operid)
                .addParams("kid", "0")
                .addParams("qid", qid + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Utils.Toastshow(mContext, "获取笔记失败");
                Log.e("Exception", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                Log.e("String", s);
                Gson gson = new Gson();
                Type type = new TypeToken<NoteListBaseBean>() {
                }.getType();
                NoteListBaseBean nlbb = gson.fromJson(s, type);
                if (nlbb.ErrCode == 0 && nlbb.Status == 0) {
                    // A missing list becomes empty, so the sheet shows its no-notes text.
                    if (nlbb.Data.Data != null) {
                        noteBeanList = nlbb.Data.Data;
                    } else {
                        noteBeanList = new ArrayList<>();
                    }
                    // With AllNum 12 and 12 notes fetched, loading is done; with AllNum 45 and 30
                    // fetched, more pages can be loaded.
                    if (noteBeanList.size() == nlbb.Data.AllNum) {
                        isLoadDone = true;
                    }
                    getUserFavNote(qid);
                } else {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    Utils.Toastshow(mContext, nlbb.ErrMsg);
                }
            }
        });
    }

    /**
     * 方法功能：获取用户点赞过的笔记
     */
    private void getUserFavNote(final int qid) {
        // Loads the ids of notes the user has liked and flags the matching notes in noteBeanList
        // before the sheet is built.
        OkHttpUtils.get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.UserFavNote)
                .addParams("operid", operid)
                .addParams("kid", "0")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Utils.Toastshow(mContext, "获取笔记失败");
                Log.e("Exception", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                Log.e("String", s);
                Gson gson = new Gson();
                Type type = new TypeToken<OneSelfFavNoteBean>() {
                }.getType();
                OneSelfFavNoteBean osfnb = gson.fromJson(s, type);
                for (int nid : osfnb.Data) {
                    for (NoteBean bean : noteBeanList) {
                        if (nid == bean.nid) {
                            bean.isThumbsUp = true;
                        }
                    }
                }
                getUserSelfNote(qid);
            }
        });
    }

    /**
     * 方法功能：加载更多云笔记列表
     */
    private void loadMoreNoteList(int qid) {
        // Appends the page notePage to the list and refreshes the adapter.
        OkHttpUtils.get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.NoteListByQid)
                .addParams("page", notePage + "")
                .addParams("pagesize", pagesize + "")
                .addParams("operid", operid)
                .addParams("kid", "0")
                .addParams("qid", qid + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Utils.Toastshow(mContext, "获取更多笔记失败");
                Log.e("Exception", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                Log.e("String", s);
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Gson gson = new Gson();
                Type type = new TypeToken<NoteListBaseBean>() {
                }.getType();
                NoteListBaseBean nlbb = gson.fromJson(s, type);
                if (nlbb.ErrCode == 0 && nlbb.Status == 0) {
                    noteBeanList.addAll(nlbb.Data.Data);
                    cloudNoteRecyclerViewAdapter.setList(noteBeanList);
                    if (noteBeanList.size() == nlbb.Data.AllNum) {
                        isLoadDone = true;
                    }
                } else {
                    Utils.Toastshow(mContext, nlbb.ErrMsg);
                }
            }
        });
    }

    /**
     * 方法功能：添加云笔记
     */
    private void addCloudNote(int qid) {
        // The editor is anchored to the notes sheet, so the sheet must have been created first.
        addOrUpdatePopupWindow = new AddOrUpdatePopupWindow(qid, 1, 0);
        addOrUpdatePopupWindow.showAtLocation((View) cloudNotesDialog.findViewById(R.id.LinearLayout_note),
                Gravity.CENTER, 0, 0);
    }

    /**
     * 方法功能：更新云笔记
     */
    private void updateCloudNote(int qid, NoteBean noteBean) {
        // Update mode carries the note's nid, and the editor is prefilled after it is shown.
        addOrUpdatePopupWindow = new AddOrUpdatePopupWindow(qid, 2, noteBean.nid);
        addOrUpdatePopupWindow.showAtLocation((View) cloudNotesDialog.findViewById(R.id.LinearLayout_note),
                Gravity.CENTER, 0, 0);
        addOrUpdatePopupWindow.setEditText(noteBean.content);
    }

    /**
     * 方法功能：添加点赞
     */
    private void addThumbsUp(int nid, int position) {
        // The like is shown at once and the request follows; failures are only logged and the
        // local state stays.
        try {
            noteBeanList.get(position).isThumbsUp = true;
            noteBeanList.get(position).favourNum++;
        } catch (Exception e) {

        }
        cloudNoteRecyclerViewAdapter.notifyItemChanged(position);
        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.AddNoteThumbsUp)
                .addParams("operid", operid)
                .addParams("kid", "0")
                .addParams("nid", nid + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Log.e("Exception", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                Log.e("onResponse", s);

            }
        });
    }

    /**
     * 方法功能：移除点赞
     */
    private void removeThumbsUp(int nid, int position) {
        // Mirror of addThumbsUp: updates the count and flag locally first, then sends the request.
        try {
            noteBeanList.get(position).isThumbsUp = false;
            noteBeanList.get(position).favourNum--;
        } catch (Exception e) {

        }
        cloudNoteRecyclerViewAdapter.notifyItemChanged(position);
        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.RemoveNoteThumbsUp)
                .addParams("operid", operid)
                .addParams("kid", "0")
                .addParams("nid", nid + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Log.e("Exception", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                Log.e("onResponse", s);
            }
        });
    }

    /**
     * 方法功能：显示云笔记列表和添加云笔记
     */
    private void showCloudNotesDialog(NoteBean noteBean, final List<NoteBean> noteBeanList) {
        // Builds a new bottom sheet on each call; closing it resets paging so the next open starts
        // from page 1.
        cloudNotesDialog = new BottomSheetDialog(this);
        cloudNotesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notePage = 1;
                isLoadDone = false;
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.cloud_notes_dialog, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listView_note);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with the last item visible, either says there is no more or
                // loads the next page. With 30 items, index 29 being visible asks for page 2.
                int lastPosition = -1;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                        lastPosition = Utils.findMax(lastPositions);
                    }
                    if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (isLoadDone) {
                            Utils.Toastshow(mContext, "没有更多了");
                        } else {
                            // Notes load for the current question; 0 if the list cannot supply
                            // one.
                            int qid = 0;
                            try {
                                qid = chapterQuestionList.get(position).c_qid;
                            } catch (Exception e) {

                            }
                            showAlertDialog("正在获取", "获取更多云笔记中...请稍后");
                            notePage = notePage + 1;
                            loadMoreNoteList(qid);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        view.findViewById(R.id.textView_add_note).setOnClickListener(this);
        view.findViewById(R.id.imageView_delete).setOnClickListener(this);
        view.findViewById(R.id.textView_write_tips).setOnClickListener(this);


        // The add button's tag is the user's note or null; widgetClick uses it to choose update or
        // add.
        view.findViewById(R.id.textView_add_note).setTag(noteBean);
        // A placeholder replaces an empty list.
        if (noteBeanList == null || noteBeanList.size() == 0) {
            view.findViewById(R.id.textView_no_list).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.textView_no_list).setVisibility(View.GONE);
        }
        if (noteBean != null) {
            // The delete button is tagged only when a note exists.
            view.findViewById(R.id.imageView_delete).setTag(noteBean);
            ((TextView) view.findViewById(R.id.textView_add_note)).setText("修改笔记");
            ((TextView) view.findViewById(R.id.textView_name)).setText(noteBean.operName);
            ((TextView) view.findViewById(R.id.textView_time)).setText(noteBean.insertTime);
            ((TextView) view.findViewById(R.id.textView_note)).setText(noteBean.content);
        } else {
            view.findViewById(R.id.textView_write_tips).setVisibility(View.VISIBLE);
            view.findViewById(R.id.LinearLayout_user_info).setVisibility(View.GONE);
            view.findViewById(R.id.LinearLayout_user_note).setVisibility(View.GONE);
        }
        // The adapter gets onClickListener for the like buttons.
        cloudNoteRecyclerViewAdapter = new CloudNoteRecyclerViewAdapter(mContext, noteBeanList, onClickListener);
        recyclerView.setAdapter(cloudNoteRecyclerViewAdapter);
        cloudNotesDialog.setContentView(view);
        cloudNotesDialog.show();
    }

    /**
     * 方法功能：点赞点击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the note as the view's tag and its list index under the textView_thumbs_up
            // key; the like is toggled by the note's current flag.
            if (v.getTag() != null) {
                NoteBean noteBean = (NoteBean) v.getTag();
                int position = (int) v.getTag(R.id.textView_thumbs_up);
                if (noteBean.isThumbsUp) {
                    removeThumbsUp(noteBean.nid, position);
                } else {
                    addThumbsUp(noteBean.nid, position);
                }
            }
        }
    };

    /**
     * 方法功能：删除云笔记
     */
    private void deleteNote(int nid) {
        // Deletes note nid; on success the sheet goes back to its no-note state and the add button
        // reverts to writing a new note.
        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.DeleteNote)
                .addParams("operid", operid)
                .addParams("kid", "0")
                .addParams("nid", nid + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Utils.Toastshow(mContext, "删除笔记失败");
                Log.e("Exception", e.toString());
            }

            @Override
            public void onResponse(String s, int i) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                Log.e("String", s);
                Gson gson = new Gson();
                Type type = new TypeToken<AuthorityBean>() {
                }.getType();
                AuthorityBean ab = gson.fromJson(s, type);
                if (ab.ErrCode == 0 && ab.Status == 0) {
                    if (cloudNotesDialog != null && cloudNotesDialog.isShowing()) {
                        cloudNotesDialog.findViewById(R.id.textView_add_note).setTag(null);
                        cloudNotesDialog.findViewById(R.id.imageView_delete).setTag(null);
                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_info).setVisibility(View.GONE);
                        cloudNotesDialog.findViewById(R.id.LinearLayout_user_note).setVisibility(View.GONE);
                        cloudNotesDialog.findViewById(R.id.textView_write_tips).setVisibility(View.VISIBLE);
                        ((TextView) cloudNotesDialog.findViewById(R.id.textView_add_note)).setText("+写笔记");
                    }
                } else {
                    Utils.Toastshow(mContext, "删除笔记失败");
                }
            }
        });

    }

    /**
     * 方法功能：是否删除云笔记
     */
    private void showDeleteNoteDialog(final int nid) {
        // Confirms first; the confirm button deletes behind a progress dialog.
        deleteNoteDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "温馨提示", "您确认要删除这条笔记吗？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAlertDialog("正在删除", "正在删除笔记...请稍后");
                deleteNote(nid);
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, true).create();
        deleteNoteDialog.show();
    }

    /**
     * 方法功能：试用账号提示对话框
     */
    private void showTestUserDialog() {
        // Notice for the trial account, with one visible button that only closes it.
        testUserDialog = Utils.createAlertDialogBuilder(mContext,
                R.drawable.info,
                "温馨提示",
                "尊敬的用户您好。试用账号只能查看各科目的 第一章节 的题目。如果需要完整题库请登录",
                "知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                true).create();
        testUserDialog.show();
        testUserDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
    }
}
