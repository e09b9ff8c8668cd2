/*
 * Runs a timed mock exam for one paper, identified by the sid in the launching intent.
 * getMockExamData fetches the question groups and flattens every info item into mockExamTestList,
 * with a matching record at the same index in userAnswerBeanList; both are read through the
 * current position, so their order must stay aligned. Each answer tap rescores its record and
 * saves it to a local table keyed by sid, and the countdown runnable stores the remaining time
 * every second, so a reopened exam can resume. On time-out or a confirmed submit,
 * addRecordToServer obtains a rid, then saveRecordToServer uploads totals and answers, clears the
 * local rows and finishes.
 */
package com.seldevel.register.activity.mock_exam;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.ChapterBean;
import com.seldevel.register.activity.mock_exam.adapter.QuestionCardAdapter;
import com.seldevel.register.activity.mock_exam.adapter.SpaceItemDecoration;
import com.seldevel.register.activity.mock_exam.bean.MockExamBaseBean;
import com.seldevel.register.activity.mock_exam.bean.MockExamDataBean;
import com.seldevel.register.activity.mock_exam.bean.MockExamTestBean;
import com.seldevel.register.activity.mock_exam.bean.MockPositionBean;
import com.seldevel.register.activity.mock_exam.bean.MockRecordBaseBean;
import com.seldevel.register.activity.mock_exam.bean.SaveRecordBean;
import com.seldevel.register.activity.mock_exam.bean.UserAnswerBean;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.config.BaseActivity;
import com.seldevel.register.dao.DaoSession;
import com.seldevel.register.dao.UserAnswerDao;
import com.seldevel.register.dao.UserAnswerDaoDao;
import com.seldevel.register.event_bus_inter.LoadPageEvent;
import com.seldevel.register.event_bus_inter.MockExamDataEvent;
import com.seldevel.register.utils.APIUtil;
import com.seldevel.register.utils.Constant;
import com.seldevel.register.utils.SPUtils;
import com.seldevel.register.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * The hooks initLayout, initView, inEvent and initData override BaseActivity. Every view
 * registered in inEvent passes this activity as its click listener, and widgetClick switches on
 * the clicked view's id.
 */
public class MockExamActivity extends BaseActivity {
    private Context mContext = this;
    private TextView textView_title, textView_position, textView_score_tip, textView_type, textView_small_question, textView_countdown, textView_questions, textView_solution, textView_tips, textView_collect;
    private ImageView imageView_back, imageView_cache, imageView_pic, imageView_answer, imageView_isCollection, imageView_collect;
    private LinearLayout loading_layout, LinearLayout_submit, LinearLayout_previous, LinearLayout_next, LinearLayout_solution, LinearLayout_answer, LinearLayout_collect, LinearLayout_multiple, linearLayout_bottom;
    private CheckBox checkBox_mark, checkBox_a, checkBox_b, checkBox_c, checkBox_d;
    private RadioGroup radioGroup_single, radioGroup_trueOrFalse;
    private RadioButton radioButton_a, radioButton_b, radioButton_c, radioButton_d, radioButton_true, radioButton_false;
    /**
     * qType of the item on screen, refreshed by initViewByPosition.
     */
    private int questionType, nowPage = 1;
    /**
     * Groups as the server returns them, each with its own infoList; positionOfClassQuestions
     * counts type-14 groups from here rather than from the flat list.
     */
    private List<MockExamDataBean> mockExamDataList = new ArrayList<>();
    /**
     * One entry per info item across all groups, in server order; position indexes this list and
     * userAnswerBeanList together.
     */
    private List<MockExamTestBean> mockExamTestList = new ArrayList<>();
    /**
     * Answer record for each entry of mockExamTestList at the same index: it holds the user's code
     * string, its score, isRight and, once saved, the local row id.
     */
    private List<UserAnswerBean> userAnswerBeanList = new ArrayList<>();
    /**
     * Subsets of mockExamTestList by qType 4, 5, 6 and 14, rebuilt by splitQuestionList and handed
     * to the answer-card adapter.
     */
    private List<MockExamTestBean> singleChoiceList = new ArrayList<>();
    private List<MockExamTestBean> multipleChoiceList = new ArrayList<>();
    private List<MockExamTestBean> trueFalseList = new ArrayList<>();
    private List<MockExamTestBean> indefiniteChoiceList = new ArrayList<>();
    /**
     * position is the shared index into the two flat lists. initData replaces sid, kid and operid
     * from the intent event. addRecordToServer fills rid before the save request uses it. fontSize
     * is in sp and moves in steps of 2 between 14 and 22.
     */
    private int position = 0, sid = 2, operid = 3052, kid = 0, rid = 0, fontSize = 16;
    /**
     * Message codes for mHandler: redraw a question, or apply a new text size.
     */
    private final int REFRESH_VIEW_BY_POSITION = 0;
    private final int RESET_TEXTVIEW_SIZE = 1;
    /**
     * The item on screen; only initViewByPosition sets it.
     */
    private MockExamTestBean mockExamTestBean;
    /**
     * Remaining exam time in milliseconds. The runnable lowers it by 1000 per tick and formats it
     * in GMT, so the millisecond count reads as hours, minutes and seconds; for example, 5400000
     * shows as 01:30:00.
     */
    private Time time;
    private String answerLabelHtml = "<font color=\"#32afed\">参考答案：</font>", analysisLabelHtml = "<font color=\"#32afed\">深入解析：</font>";
    private ChapterBean chapterBean;
    /**
     * Full exam length in milliseconds, replaced by the intent event. saveRecordToServer subtracts
     * the stored remaining time from it to get the time used.
     */
    private long mockTime = 7200000;
    /**
     * Handler on which the countdown runnable reposts itself each second;
     * removeCallbacks(runnable) on it stops the countdown.
     */
    private Handler handlerTime = new Handler();
    /**
     * Kept as fields so the timer can close the submit dialogs on time-out and onDestroy can
     * dismiss any that are still open.
     */
    private AlertDialog examTipDialog, saveExamDialog, saveFailedDialog, submitExamDialog, submitDetermineDialog, hasAnswerDialog;
    /**
     * DAO for the local answer table, set in initData. The table holds rows for every paper, so
     * each read here filters by sid.
     */
    private UserAnswerDaoDao userAnswerDaoDao;
    /**
     * Runs view updates as queued messages. A missing position defaults to -1, which
     * initViewByPosition ignores; a missing size defaults to 14.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_VIEW_BY_POSITION:
                    initViewByPosition(bundle.getInt("position", -1));
                    break;
                case RESET_TEXTVIEW_SIZE:
                    initTextViewSize(bundle.getFloat("size", 14));
                    break;
            }
        }
    };
    /**
     * After Glide loads a stem image, this stretches the image to the view's content width and
     * sets the view height so the picture keeps its aspect ratio. Both callbacks return false,
     * which leaves showing the result, or the error, to Glide's usual target handling.
     */
    RequestListener<String, GlideDrawable> requestListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            if (imageView_pic != null) {
                if (imageView_pic.getScaleType() != ImageView.ScaleType.FIT_XY) {
                    imageView_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                ViewGroup.LayoutParams params = imageView_pic.getLayoutParams();
                // Example: a view 720 px wide with 20 px of left and right padding gives vw 680. A
                // 340 x 100 image then scales by 2.0, so vh is 200 and the view height becomes 200
                // plus the top and bottom padding.
                int vw = imageView_pic.getWidth() - imageView_pic.getPaddingLeft() - imageView_pic.getPaddingRight();
                float scale = (float) vw / (float) resource.getIntrinsicWidth();
                int vh = Math.round(resource.getIntrinsicHeight() * scale);
                params.height = vh + imageView_pic.getPaddingTop() + imageView_pic.getPaddingBottom();
                imageView_pic.setLayoutParams(params);
            }

            return false;
        }
    };

    @Override
    public void initLayout() {
        // Registers with the application's activity list and keeps the screen on for the whole
        // exam.
        HRapplication.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mock_exam);
    }

    @Override
    public void initView() {
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_position = (TextView) findViewById(R.id.textView_position);
        textView_score_tip = (TextView) findViewById(R.id.textView_score_tip);
        textView_type = (TextView) findViewById(R.id.textView_type);
        textView_countdown = (TextView) findViewById(R.id.textView_countdown);
        textView_questions = (TextView) findViewById(R.id.textView_questions);
        textView_small_question = (TextView) findViewById(R.id.textView_small_question);
        textView_solution = (TextView) findViewById(R.id.textView_solution);
        textView_tips = (TextView) findViewById(R.id.textView_tips);
        textView_collect = (TextView) findViewById(R.id.textView_collect);
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        imageView_cache = (ImageView) findViewById(R.id.imageView_cache);
        // The more icon opens MorePopupWindow and its answer card; getMockExamData sets it visible
        // once the question lists are built.
        imageView_cache.setImageDrawable(getResources().getDrawable(R.drawable.more_android));
        imageView_pic = (ImageView) findViewById(R.id.imageView_pic);
        imageView_answer = (ImageView) findViewById(R.id.imageView_answer);
        imageView_isCollection = (ImageView) findViewById(R.id.imageView_isCollection);
        imageView_collect = (ImageView) findViewById(R.id.imageView_collect);
        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
        LinearLayout_submit = (LinearLayout) findViewById(R.id.LinearLayout_submit);
        LinearLayout_previous = (LinearLayout) findViewById(R.id.LinearLayout_previous);
        LinearLayout_next = (LinearLayout) findViewById(R.id.LinearLayout_next);
        LinearLayout_solution = (LinearLayout) findViewById(R.id.LinearLayout_solution);
        LinearLayout_answer = (LinearLayout) findViewById(R.id.LinearLayout_answer);
        LinearLayout_collect = (LinearLayout) findViewById(R.id.LinearLayout_collect);
        LinearLayout_multiple = (LinearLayout) findViewById(R.id.LinearLayout_multiple);
        linearLayout_bottom = (LinearLayout) findViewById(R.id.linearLayout_bottom);
        checkBox_mark = (CheckBox) findViewById(R.id.checkBox_mark);
        checkBox_a = (CheckBox) findViewById(R.id.checkBox_a);
        checkBox_b = (CheckBox) findViewById(R.id.checkBox_b);
        checkBox_c = (CheckBox) findViewById(R.id.checkBox_c);
        checkBox_d = (CheckBox) findViewById(R.id.checkBox_d);
        radioGroup_single = (RadioGroup) findViewById(R.id.radioGroup_single);
        radioButton_a = (RadioButton) findViewById(R.id.radioButton_a);
        radioButton_b = (RadioButton) findViewById(R.id.radioButton_b);
        radioButton_c = (RadioButton) findViewById(R.id.radioButton_c);
        radioButton_d = (RadioButton) findViewById(R.id.radioButton_d);
        radioGroup_trueOrFalse = (RadioGroup) findViewById(R.id.radioGroup_trueOrFalse);
        radioButton_true = (RadioButton) findViewById(R.id.radioButton_true);
        radioButton_false = (RadioButton) findViewById(R.id.radioButton_false);
    }

    @Override
    public void inEvent() {
        imageView_back.setOnClickListener(this);
        imageView_cache.setOnClickListener(this);
        LinearLayout_submit.setOnClickListener(this);
        LinearLayout_collect.setOnClickListener(this);
        LinearLayout_previous.setOnClickListener(this);
        LinearLayout_next.setOnClickListener(this);
        LinearLayout_answer.setOnClickListener(this);
        checkBox_mark.setOnClickListener(this);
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

    @Override
    public void initData() {
        // The launching intent carries the exam settings as a serialized MockExamDataEvent.
        // Without it, no DAO is set up and no data loads; only a toast is shown.
        MockExamDataEvent mockExamDataEvent = (MockExamDataEvent) getIntent().getSerializableExtra("MockExamDataEvent");
        if (mockExamDataEvent != null) {
            mockTime = mockExamDataEvent.getTime();
            sid = mockExamDataEvent.getSid();
            kid = mockExamDataEvent.getKid();
            operid = mockExamDataEvent.getOperid();
            textView_title.setText(mockExamDataEvent.getTitle());
            // Counting starts from the full length. showHasAnswerDialog swaps in the stored
            // remaining time if the user chooses to resume.
            time = new Time(mockTime);
            DaoSession daoSession = ((HRapplication) getApplication()).getDaoSession();
            userAnswerDaoDao = daoSession.getUserAnswerDaoDao();
            // The true flag creates the table only if it does not exist yet. This has to happen
            // before getMockExamData's callback or any answer tap reads or writes the table.
            UserAnswerDaoDao.createTable(daoSession.getDatabase(), true);
            // Called last because its response reads the DAO assigned above.
            getMockExamData();
        } else {
            Utils.Toastshow(mContext, "获取数据失败！");
        }
    }

    @Override
    public void widgetClick(View v) {
        // Handles the clicks registered in inEvent. Option ids map to answer codes: A to D become
        // 1 to 4 for both the radio buttons and the checkboxes, true becomes 1 and false becomes
        // 0. These are the same codes that showOptionByType reads back.
        switch (v.getId()) {
            case R.id.LinearLayout_submit:
                showSubmitExamDialog();
                break;
            case R.id.LinearLayout_previous:
                // Keeps position within 0 to size-1 of mockExamTestList. With an empty list,
                // size-1 is -1, so next always shows the last-question toast.
                if (position <= 0) {
                    Utils.Toastshow(mContext, "这已经是第一题了!");
                } else {
                    --position;
                    handlerRefreshView(position);
                }
                break;
            case R.id.LinearLayout_next:
                if (mockExamTestList == null || position >= mockExamTestList.size() - 1) {
                    Utils.Toastshow(mContext, "这已经是最后一题了!");
                } else {
                    ++position;
                    handlerRefreshView(position);
                }
                break;
            // Stores the mark flag on the current item; initViewByPosition restores the checkbox
            // from it when the item is shown again.
            case R.id.checkBox_mark:
                if (checkBox_mark.isChecked()) {
                    mockExamTestList.get(position).mark = 1;
                } else {
                    mockExamTestList.get(position).mark = 0;
                }
                break;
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
            case R.id.imageView_back:
                showExamTipDialog();
                break;
            case R.id.imageView_cache:
                // Builds a new popup on each tap and centres it over the root view with id
                // activity_chapter_exercises.
                MorePopupWindow morePopupWindow = new MorePopupWindow();
                morePopupWindow.showAtLocation((View) findViewById(R.id.activity_chapter_exercises), Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * Redraws the whole question area for the item at position. It hides the solution, resets the
     * eye icon, and shows the stem and any stem image, the mark state, the type label and score
     * tip, the sub-stem for type 14, the per-type number, and the options with the saved answer
     * checked.
     */
    private void initViewByPosition(int position) {
        // -1 is the default from mHandler's bundle; an empty list means no data has loaded yet.
        if (position != -1 && mockExamTestList != null && mockExamTestList.size() != 0) {
            LinearLayout_solution.setVisibility(View.GONE);
            imageView_answer.setImageDrawable(getResources().getDrawable(R.drawable.eye_close));
            mockExamTestBean = mockExamTestList.get(position);
            questionType = mockExamTestBean.mockExamDataBean.qType;
            textView_questions.setText(mockExamTestBean.mockExamDataBean.stem);
            if (mockExamTestBean.mark == 1) {
                checkBox_mark.setChecked(true);
            } else {
                checkBox_mark.setChecked(false);
            }
            // For a stem containing <img, only the text before the first <img is shown, replacing
            // the full stem set above.
            if (mockExamTestBean.mockExamDataBean.stem.contains("<img")) {
                String[] stem = mockExamTestBean.mockExamDataBean.stem.split("<img");
                textView_questions.setText(stem[0]);
                // The image URL comes from splitting the whole stem on double quotes and keeping
                // each piece that contains .png, prefixed with the host URL. Example: Q text<img
                // src="/up/a.png"> splits into Q text<img src=, /up/a.png and >, so host +
                // /up/a.png loads into imageView_pic. If several pieces match, each load goes into
                // the same view and the last request is the one shown.
                if (mockExamTestBean.mockExamDataBean.stem.contains("\"")) {
                    String[] img = mockExamTestBean.mockExamDataBean.stem.split("\"");
                    for (int i = 0; i < img.length; i++) {
                        if (img[i].contains(".png")) {
                            String url = img[i];
                            imageView_pic.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(Constant.getHostURL(HRapplication.projectFlag) + url)
                                    .listener(requestListener)
                                    .placeholder(R.drawable.image_loading)
                                    .into(imageView_pic);
                        }
                    }
                }
            } else {
                imageView_pic.setVisibility(View.GONE);
            }
            // Type codes 4, 5, 6 and 14 pick the type label and the score tip. For types 5 and 14,
            // an even sid selects the jjf_ tip text and an odd sid the plain one.
            if (questionType == 4) {
                textView_type.setText(R.string.single_topic);
                textView_score_tip.setText(R.string.single_topic_tip);
            }

            if (questionType == 5) {
                textView_type.setText(R.string.multiple_choice);
                if (sid % 2 == 0) {
                    textView_score_tip.setText(R.string.jjf_multiple_choice_tip);
                } else {
                    textView_score_tip.setText(R.string.multiple_choice_tip);
                }
            }
            if (questionType == 6) {
                textView_type.setText(R.string.true_or_false);
                textView_score_tip.setText(R.string.true_or_false_tip);
            }
            // Type 14 items share their group's stem, so the info item's own stem appears as a
            // sub-question below it; every other type hides that line.
            if (questionType == 14) {
                textView_type.setText(R.string.indefinite_choice);
                if (sid % 2 == 0) {
                    textView_score_tip.setText(R.string.jjf_indefinite_tip);
                } else {
                    textView_score_tip.setText(R.string.indefinite_tip);
                }
                textView_small_question.setVisibility(View.VISIBLE);
                textView_small_question.setText(mockExamTestBean.mockExamInfoBean.stem);
            } else {
                textView_small_question.setVisibility(View.GONE);
            }
            // The number and count come from the mockPositionBean filled in by splitQuestionList:
            // its position string and the size of its type group.
            textView_position.setText(getString(R.string.question_position, mockExamTestBean.mockPositionBean.position, "" + mockExamTestBean.mockPositionBean.size));
            // The answer record is read at the same index, which relies on userAnswerBeanList
            // being built in step with mockExamTestList.
            showOptionByType(questionType, mockExamTestBean.mockExamInfoBean.option, userAnswerBeanList.get(position).uAnswer);
        }
    }

    /**
     * Groups questions by qType into the type lists, for types 4, 5, 6 and 14. Each question's label
     * and count are stored afterwards, because they need the complete groups.
     */
    private void splitQuestionList() {
        // Fresh lists on each call, so running it again does not duplicate entries.
        singleChoiceList = new ArrayList<>();
        multipleChoiceList = new ArrayList<>();
        trueFalseList = new ArrayList<>();
        indefiniteChoiceList = new ArrayList<>();
        for (int i = 0; i < mockExamTestList.size(); i++) {
            if (mockExamTestList.get(i).mockExamDataBean.qType == 4) {
                singleChoiceList.add(mockExamTestList.get(i));
            }
            if (mockExamTestList.get(i).mockExamDataBean.qType == 5) {
                multipleChoiceList.add(mockExamTestList.get(i));
            }
            if (mockExamTestList.get(i).mockExamDataBean.qType == 6) {
                trueFalseList.add(mockExamTestList.get(i));
            }
            if (mockExamTestList.get(i).mockExamDataBean.qType == 14) {
                indefiniteChoiceList.add(mockExamTestList.get(i));
            }
        }
        // Second pass, because positionOfClassQuestions needs the finished type lists to know each
        // group's size.
        for (int i = 0; i < mockExamTestList.size(); i++) {
            MockPositionBean mockPositionBean = positionOfClassQuestions(mockExamTestList.get(i).mockExamDataBean.qType, mockExamTestList.get(i).mockExamDataBean.qOrder, mockExamTestList.get(i).mockExamInfoBean.controlNo);
            mockExamTestList.get(i).mockPositionBean = mockPositionBean;
        }
    }

    /**
     * For types 4, 5 and 6, size is the length of that type's list and position is the 1-based
     * index, as a string, of the entry with the same qOrder. The loop has no break, so if qOrder
     * repeats, the last match wins. Example: single-choice qOrders 3, 7 and 9 with qOrder 7 give
     * position 2 and size 3. Any other type returns the new bean untouched.
     */
    private MockPositionBean positionOfClassQuestions(int type, int qOrder, int controlNo) {
        MockPositionBean mockPositionBean = new MockPositionBean();
        if (type == 4) {
            mockPositionBean.size = singleChoiceList.size();
            for (int j = 0; j < singleChoiceList.size(); j++) {
                if (qOrder == singleChoiceList.get(j).mockExamDataBean.qOrder) {
                    mockPositionBean.position = (j + 1) + "";
                }
            }
        }
        if (type == 5) {
            mockPositionBean.size = multipleChoiceList.size();
            for (int j = 0; j < multipleChoiceList.size(); j++) {
                if (qOrder == multipleChoiceList.get(j).mockExamDataBean.qOrder) {
                    mockPositionBean.position = (j + 1) + "";
                }
            }
        }
        if (type == 6) {
            mockPositionBean.size = trueFalseList.size();
            for (int j = 0; j < trueFalseList.size(); j++) {
                if (qOrder == trueFalseList.get(j).mockExamDataBean.qOrder) {
                    mockPositionBean.position = (j + 1) + "";
                }
            }
        }
        // Type 14 counts groups in mockExamDataList, not info items. size is the number of type-14
        // groups, and position is the ordinal of the group with this qOrder, then a dot and the
        // item's controlNo. Example: type-14 groups with qOrder 10 and 11, and controlNo 3 in
        // group 11, give 2.3 with size 2. If no group matches, the ordinal is the count of all
        // type-14 groups.
        if (type == 14) {
            int size = 0;
            // Local variable that shadows the field of the same name.
            int position = 0;
            for (MockExamDataBean mockExamDataBean : mockExamDataList) {
                if (mockExamDataBean.qType == 14) {
                    ++size;
                }
            }
            for (MockExamDataBean mockExamDataBean : mockExamDataList) {
                if (mockExamDataBean.qType == 14) {
                    ++position;
                    if (qOrder == mockExamDataBean.qOrder) {
                        break;
                    }
                }
            }
            mockPositionBean.position = position + "." + controlNo;
            mockPositionBean.size = size;
            return mockPositionBean;
        }
        return mockPositionBean;
    }

    /**
     * All three option groups are hidden first, so only the one for this type is shown. Types 4, 5
     * and 14 need options separated by |; without a |, no option group is shown for them. Type 6
     * ignores options.
     */
    private void showOptionByType(int type, String options, String userAnswer) {
        radioGroup_single.setVisibility(View.GONE);
        LinearLayout_multiple.setVisibility(View.GONE);
        radioGroup_trueOrFalse.setVisibility(View.GONE);
        if (options.contains("|")) {
            String[] array = options.split("\\|");
            if (type == 4) {
                radioGroup_single.setVisibility(View.VISIBLE);
                // Restores the saved single answer: an empty answer clears the group, and 1 to 4
                // check A to D.
                switch (userAnswer) {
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
                // Only the first four pieces reach the A to D buttons. If there are fewer pieces,
                // the remaining buttons keep their earlier text.
                for (int idx = 0; idx < array.length; idx++) {
                    if (idx == 0) {
                        radioButton_a.setText(array[idx]);
                    }
                    if (idx == 1) {
                        radioButton_b.setText(array[idx]);
                    }
                    if (idx == 2) {
                        radioButton_c.setText(array[idx]);
                    }
                    if (idx == 3) {
                        radioButton_d.setText(array[idx]);
                    }
                }
            }
            if (type == 5 || type == 14) {
//                1（对应A）| 2（对应B）| 3（对应C）| 4（对应D）
//                答案按照上面的规则由小到大排序，例如：答案是ABC则发送1|2|3，不能发送2|1|3或者2|3|1，
                LinearLayout_multiple.setVisibility(View.VISIBLE);
                for (int idx = 0; idx < array.length; idx++) {
                    if (idx == 0) {
                        checkBox_a.setText(array[idx]);
                    }
                    if (idx == 1) {
                        checkBox_b.setText(array[idx]);
                    }
                    if (idx == 2) {
                        checkBox_c.setText(array[idx]);
                    }
                    if (idx == 3) {
                        checkBox_d.setText(array[idx]);
                    }
                }
                // Cleared first so checks from the previously shown question do not carry over.
                // Then each code in the |-separated answer is checked; for example, 1|3 checks A
                // and C. Splitting an empty answer yields one empty piece, which takes the
                // clear-all branch.
                checkBox_a.setChecked(false);
                checkBox_b.setChecked(false);
                checkBox_c.setChecked(false);
                checkBox_d.setChecked(false);
                String[] answer = userAnswer.split("\\|");
                for (int idx = 0; idx < answer.length; idx++) {
                    if ("".equals(answer[idx])) {
                        checkBox_a.setChecked(false);
                        checkBox_b.setChecked(false);
                        checkBox_c.setChecked(false);
                        checkBox_d.setChecked(false);
                    }
                    if ("1".equals(answer[idx])) {
                        checkBox_a.setChecked(true);
                    }
                    if ("2".equals(answer[idx])) {
                        checkBox_b.setChecked(true);
                    }
                    if ("3".equals(answer[idx])) {
                        checkBox_c.setChecked(true);
                    }
                    if ("4".equals(answer[idx])) {
                        checkBox_d.setChecked(true);
                    }
                }
            }
        }
        // This sits outside the | check because true/false items need no option text. A saved 0
        // checks false, 1 checks true, and an empty answer clears the group.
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
    }

    /**
     * Queues the redraw on mHandler instead of calling initViewByPosition directly. The redraw
     * then runs as its own message after the current click, dialog or network callback has
     * returned.
     */
    private void handlerRefreshView(int position) {
        Message msg = new Message();
        msg.what = REFRESH_VIEW_BY_POSITION;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Second step of submitting, which needs the rid from addRecordToServer. It sums every
     * record's uScore, counts right and wrong answers, and posts them with the time used and the
     * answer JSON.
     */
    private void saveRecordToServer() {
        double sum = 0, tof = 0;
        int mistakeNum = 0, rightNum = 0;
        for (UserAnswerBean userAnswerBean : userAnswerBeanList) {
            // True/false scores are summed separately because each wrong one costs 0.5 points.
            if (userAnswerBean.qType == 6) {
                tof += userAnswerBean.uScore;
            } else {
                sum += userAnswerBean.uScore;
            }
            // Every record with isRight 0 counts as a mistake, and every other record counts as
            // right.
            if (userAnswerBean.isRight == 0) {
                mistakeNum++;
            } else {
                rightNum++;
            }
        }
        // Adds the true/false total only when it is not negative. Example: one right and two wrong
        // give 1 - 0.5 - 0.5 = 0, which is added; three wrong give -1.5, which is dropped, so that
        // section never goes below zero.
        sum = tof >= 0 ? sum + tof : sum;
        Log.e("sum", sum + "");

        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.MockExamSaveRecord)
                .addParams("rid", rid + "")
                .addParams("sid", sid + "")
                .addParams("mistakeNum", mistakeNum + "")
                .addParams("rightNum", rightNum + "")
                .addParams("useTime", (mockTime - SPUtils.getTimeLeft(mContext, sid)) / 1000 + "")
                .addParams("uScore", sum + "")
                .addParams("uJson", getUserJson())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A network failure offers a retry, which starts over at
                        // addRecordToServer.
                        showSaveFailedDialog();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        // The progress dialog closes on any reply, before the status is checked; a
                        // failed status then shows the retry dialog.
                        if (saveExamDialog != null) {
                            saveExamDialog.dismiss();
                        }
                        Gson gson = new Gson();
                        Type type = new TypeToken<SaveRecordBean>() {
                        }.getType();
                        SaveRecordBean srb = gson.fromJson(s, type);
                        // On success, the local rows and the stored time for this sid are cleared,
                        // so reopening the paper starts fresh without the resume prompt. The score
                        // page URL for this sid is then posted on the EventBus before the activity
                        // finishes.
                        if (srb.Status == 0 && srb.ErrCode == 0) {
                            List<UserAnswerDao> list = userAnswerDaoDao.loadAll();
                            for (UserAnswerDao userAnswerDao : list) {
                                if (userAnswerDao.getSid() == sid) {
                                    userAnswerDaoDao.delete(userAnswerDao);
                                }
                            }
                            SPUtils.setTimeLeft(mContext, sid, 0);
                            Utils.Toastshow(mContext, "试卷提交成功!");
                            EventBus.getDefault().post(new LoadPageEvent(Constant.getHostURL(HRapplication.projectFlag) + Constant.SimulateScore + sid));
                            finish();
                        } else {
                            showSaveFailedDialog();
                        }
                    }
                });
    }

    /**
     * First step of submitting. It shows the progress dialog unless it is already up, as on a
     * retry, then creates a record for sid, operid and kid. The rid from the reply is stored, and
     * only then does saveRecordToServer run, because its request carries rid. Any failure shows
     * the retry dialog, so each retry asks for a new rid.
     */
    private void addRecordToServer() {
        if (saveExamDialog == null || !saveExamDialog.isShowing()) {
            showSaveExamDialog();
        }

        OkHttpUtils
                .post()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.MockExamAddSimulate)
                .addParams("sid", sid + "")
                .addParams("operid", operid + "")
                .addParams("kid", kid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        showSaveFailedDialog();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<MockRecordBaseBean>() {
                        }.getType();
                        MockRecordBaseBean mrbb = gson.fromJson(s, type);
                        if (mrbb.Status == 0 && mrbb.ErrCode == 0) {
                            rid = mrbb.Data.rid;
                            saveRecordToServer();
                        } else {
                            Utils.Toastshow(mContext, mrbb.ErrMsg);
                            showSaveFailedDialog();
                        }
                    }
                });
    }

    /**
     * Loads the questions for sid. Each group's info items become consecutive entries in both
     * mockExamTestList and userAnswerBeanList, built in the same inner loop so the indexes match.
     * After splitQuestionList, it looks for saved answers for this sid: if any exist, the resume
     * dialog decides how to start; otherwise the timer starts and the first question shows at
     * once.
     */
    private void getMockExamData() {
        OkHttpUtils
                .get()
                .headers(APIUtil.getHeadMap())
                .url(Constant.getHostURL(HRapplication.projectFlag) + Constant.MockExamQuestion)
                .addParams("sid", sid + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(mContext, "网络连接超时!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<MockExamBaseBean>() {
                        }.getType();
                        // A parse error leaves mebb null, so nothing runs beyond the toast.
                        MockExamBaseBean mebb = null;
                        try {
                            mebb = gson.fromJson(s, type);
                        } catch (Exception e) {
                            Utils.Toastshow(mContext, "数据初始化出错!");
                        }
                        if (mebb != null) {
                            if (mebb.Status == 0 && mebb.ErrCode == 0) {
                                mockExamDataList = mebb.Data;
                                try {
                                    // Example: groups with 1 and 3 info items give four entries,
                                    // index 0 for the first group and 1 to 3 for the second. Any
                                    // exception while building the lists or reading the DAO shows
                                    // a toast and skips the start steps below.
                                    for (int j = 0; j < mebb.Data.size(); j++) {
                                        for (int k = 0; k < mebb.Data.get(j).infoList.size(); k++) {
                                            MockExamTestBean mockExamTestBean = new MockExamTestBean();
                                            mockExamTestBean.mockExamDataBean = mebb.Data.get(j);
                                            mockExamTestBean.mockExamInfoBean = mebb.Data.get(j).infoList.get(k);
                                            mockExamTestList.add(mockExamTestBean);
                                            UserAnswerBean userAnswerBean = new UserAnswerBean();
                                            userAnswerBean.qid = mebb.Data.get(j).infoList.get(k).qid;
                                            userAnswerBean.qiid = mebb.Data.get(j).infoList.get(k).qiid;
                                            userAnswerBean.qType = mebb.Data.get(j).qType;
                                            userAnswerBean.answer = mebb.Data.get(j).infoList.get(k).answer;
                                            userAnswerBean.score = mebb.Data.get(j).infoList.get(k).score;
                                            userAnswerBeanList.add(userAnswerBean);
                                        }
                                    }

                                    splitQuestionList();
                                    imageView_cache.setVisibility(View.VISIBLE);
                                    int sum = 0;
                                    List<UserAnswerDao> list = userAnswerDaoDao.loadAll();
                                    for (UserAnswerDao userAnswerDao : list) {
                                        // Only rows with a non-empty uAnswer count as a record
                                        // worth resuming.
                                        if (userAnswerDao.getSid() == sid && !"".equals(userAnswerDao.getUAnswer())) {
                                            sum++;
                                        }
                                    }

                                    if (sum != 0) {
                                        showHasAnswerDialog();
                                    } else {
                                        // Same start sequence as both buttons of
                                        // showHasAnswerDialog: start the one-second countdown,
                                        // merge stored answers, swap the loading layout for the
                                        // bottom bar, then draw the current position.
                                        handlerTime.postDelayed(runnable, 1000);
                                        initUserAnswerLis();
                                        loading_layout.setVisibility(View.GONE);
                                        linearLayout_bottom.setVisibility(View.VISIBLE);
                                        handlerRefreshView(position);
                                    }
                                } catch (Exception e) {
                                    Utils.Toastshow(mContext, "数据初始化出错!");
                                }
                            } else {
                                Utils.Toastshow(mContext, mebb.ErrMsg);
                            }
                        }
                    }
                });
    }

    /**
     * Copies this sid's saved rows onto the answer records with the same qid and qiid, including
     * the row id, so later saves replace those rows instead of adding new ones. It then tags each
     * item 1 if its record has a non-empty answer and 0 otherwise; the answer card receives
     * mockExamTestList, where the tag lives.
     */
    private void initUserAnswerLis() {
        List<UserAnswerDao> list = userAnswerDaoDao.loadAll();
        for (UserAnswerDao userAnswerDao : list) {
            if (userAnswerDao.getSid() == sid) {
                for (int i = 0; i < userAnswerBeanList.size(); i++) {
                    if (userAnswerDao.qid == userAnswerBeanList.get(i).qid && userAnswerDao.qiid == userAnswerBeanList.get(i).qiid) {
                        userAnswerBeanList.get(i).id = userAnswerDao.getId();
                        userAnswerBeanList.get(i).uScore = userAnswerDao.getUScore();
                        userAnswerBeanList.get(i).isRight = userAnswerDao.getIsRight();
                        userAnswerBeanList.get(i).uAnswer = userAnswerDao.getUAnswer();
                        userAnswerBeanList.get(i).answer = userAnswerDao.getAnswer();
                        userAnswerBeanList.get(i).qid = userAnswerDao.getQid();
                        userAnswerBeanList.get(i).qiid = userAnswerDao.getQiid();
                        userAnswerBeanList.get(i).qType = userAnswerDao.getQType();
                        userAnswerBeanList.get(i).score = userAnswerDao.getScore();
                    }
                }
            }
        }
        // Every item is compared with every record, so the cost grows with the product of their
        // counts.
        for (int i = 0; i < mockExamTestList.size(); i++) {
            for (UserAnswerBean userAnswerBean : userAnswerBeanList) {
                if (userAnswerBean.qid == mockExamTestList.get(i).mockExamInfoBean.qid
                        && userAnswerBean.qiid == mockExamTestList.get(i).mockExamInfoBean.qiid) {
                    if (userAnswerBean.uAnswer != null && !"".equals(userAnswerBean.uAnswer)) {
                        mockExamTestList.get(i).tag = 1;
                    } else {
                        mockExamTestList.get(i).tag = 0;
                    }
                }
            }
        }
    }

    /**
     * Applies a tap with the given code to the record at position, then retags the item, rescores
     * it, sets isRight and saves the record locally. For types 4 and 6, the code replaces the
     * answer. For types 5 and 14, the answer is a |-joined list of codes in ascending order, and a
     * tap toggles its code.
     */
    private void initAnswerClick(int position, int answer) {
        UserAnswerBean userAnswerBean = userAnswerBeanList.get(position);
        // An empty answer simply becomes the tapped code, whatever the type.
        if ("".equals(userAnswerBean.uAnswer)) {
            userAnswerBean.uAnswer = answer + "";
        } else {
            if (userAnswerBean.qType == 4 || userAnswerBean.qType == 6) {
                userAnswerBean.uAnswer = answer + "";
            }
            if (userAnswerBean.qType == 5 || userAnswerBean.qType == 14) {
                // Removal. Codes are single digits, so a substring test finds them. The |n form is
                // tried first, then n|, then the bare code. Examples: 1|3 with a tap on 3 gives 1;
                // 1|3 with a tap on 1 gives 3; 2 with a tap on 2 gives an empty answer.
                if (userAnswerBean.uAnswer.contains("" + answer)) {
                    if (userAnswerBean.uAnswer.contains("|" + answer)) {
                        userAnswerBean.uAnswer = userAnswerBean.uAnswer.replace("|" + answer, "");
                    } else if (userAnswerBean.uAnswer.contains(answer + "|")) {
                        userAnswerBean.uAnswer = userAnswerBean.uAnswer.replace(answer + "|", "");
                    } else {
                        userAnswerBean.uAnswer = userAnswerBean.uAnswer.replace(answer + "", "");
                    }
                } else {
                    // Adding. With several codes, it splits, appends, sorts and rejoins; string
                    // sorting keeps single digits in numeric order, so 1|4 with a tap on 2 gives
                    // 1|2|4. With one code, the smaller code goes first, so 3 with a tap on 1
                    // gives 1|3.
                    if (userAnswerBean.uAnswer.contains("|")) {
                        String[] s = userAnswerBean.uAnswer.split("\\|");
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < s.length; i++) {
                            list.add(s[i]);
                        }
                        list.add(answer + "");
                        Collections.sort(list);
                        String joined = "";
                        for (int i = 0; i < list.size(); i++) {
                            if (i == 0) {
                                joined += list.get(i);
                            } else {
                                joined += "|" + list.get(i);
                            }
                        }
                        userAnswerBean.uAnswer = joined;
                    } else {
                        if (Integer.parseInt(userAnswerBean.uAnswer) > answer) {
                            userAnswerBean.uAnswer = answer + "|" + userAnswerBean.uAnswer;
                        } else {
                            userAnswerBean.uAnswer = userAnswerBean.uAnswer + "|" + answer;
                        }
                    }
                }
            }
        }
        // Tag 1 marks an answered item and 0 an unanswered one, including a multi-choice answer
        // toggled back to empty.
        if (userAnswerBean.uAnswer != null && !"".equals(userAnswerBean.uAnswer)) {
            mockExamTestList.get(position).tag = 1;
        } else {
            mockExamTestList.get(position).tag = 0;
        }
        // isRight requires the full score for the type: 1.5 for type 4, 2 for types 5 and 14, and
        // 1 for type 6. A partial type-14 score therefore counts as wrong.
        userAnswerBean.uScore = calculateScore(userAnswerBean.qType, userAnswerBean.answer, userAnswerBean.uAnswer);
        if (userAnswerBean.qType == 4) {
            if (userAnswerBean.uScore == 1.5) {
                userAnswerBean.isRight = 1;
            } else {
                userAnswerBean.isRight = 0;
            }
        }
        if (userAnswerBean.qType == 5 || userAnswerBean.qType == 14) {
            if (userAnswerBean.uScore == 2) {
                userAnswerBean.isRight = 1;
            } else {
                userAnswerBean.isRight = 0;
            }
        }
        if (userAnswerBean.qType == 6) {
            if (userAnswerBean.uScore == 1) {
                userAnswerBean.isRight = 1;
            } else {
                userAnswerBean.isRight = 0;
            }
        }
        // Each change is written to the local table under the current sid so an interrupted exam
        // can be resumed. The bean's stored id makes a later change replace its row; the id is
        // then copied back onto the bean.
        UserAnswerDao userAnswerDao = new UserAnswerDao();
        userAnswerDao.setId(userAnswerBean.id);
        userAnswerDao.setAnswer(userAnswerBean.answer);
        userAnswerDao.setIsRight(userAnswerBean.isRight);
        userAnswerDao.setQid(userAnswerBean.qid);
        userAnswerDao.setQiid(userAnswerBean.qiid);
        userAnswerDao.setQType(userAnswerBean.qType);
        userAnswerDao.setScore(userAnswerBean.score);
        userAnswerDao.setUAnswer(userAnswerBean.uAnswer);
        userAnswerDao.setUScore(userAnswerBean.uScore);
        userAnswerDao.setSid(sid);
        userAnswerDaoDao.save(userAnswerDao);
        userAnswerBean.id = userAnswerDao.getId();
        userAnswerBeanList.set(position, userAnswerBean);
    }

    /**
     * Scores one answer against the key; both are code strings in the same form. Type 4 earns 1.5
     * for an exact match. Type 5 earns 2 for an exact match. Type 6 earns 1 if right, 0 if blank
     * and -0.5 if wrong. Type 14 earns 2 for an exact match and partial credit otherwise. Any
     * other type scores 0.
     */
    private double calculateScore(int qtype, String answer, String userAnswer) {
        double score = 0;
        if (qtype == 4) {
            if (userAnswer.equals(answer)) {
                score = 1.5;
            } else {
                score = 0;
            }
        } else if (qtype == 5) {
            if (userAnswer.equals(answer)) {
                score = 2;
            } else {
                score = 0;
            }
        } else if (qtype == 6) {
            if (userAnswer.equals(answer)) {
                score = 1;
            } else if ("".equals(userAnswer)) {
                score = 0;
            } else {
                score = -0.5;
            }
        } else if (qtype == 14) {
            if (userAnswer.equals(answer)) {
                score = 2;
            } else {
                // Partial credit: if any chosen code is missing from the key, the score is 0;
                // otherwise it is 2 times the share of key codes chosen, rounded to two decimals.
                // Example: key 1|2|4 and answer 1|4 give 2 x 2/3 = 1.33. Answer 1|3 gives 0
                // because 3 is not in the key. A blank answer splits into one empty piece, which
                // is skipped, so it gives 0. An exception here leaves the score at 0.
                score = 0;
                try {
                    String[] answerParts = answer.split("\\|");
                    String[] userParts = userAnswer.split("\\|");
                    int sum = 0;
                    for (int i = 0; i < userParts.length; i++) {
                        if ("".equals(userParts[i])) {
                            continue;
                        }
                        // Tests against the raw key string, which works because each code is a
                        // single digit.
                        if (answer.contains(userParts[i])) {
                            sum++;
                        } else {
                            return score = 0;
                        }
                    }
                    DecimalFormat df = new DecimalFormat("0.00");
                    score = 2 * ((double) sum / (double) answerParts.length);
                    score = new BigDecimal(score).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    score = Double.parseDouble(df.format(score));
                } catch (Exception e) {

                }
            }
        }
        return score;
    }

    /**
     * Applies the size in sp to the stem, the sub-stem and every option view; other text keeps the
     * size set in the layout. It is reached through mHandler from FontSizePopupWindow.
     */
    private void initTextViewSize(float sp) {
        textView_questions.setTextSize(sp);
        textView_small_question.setTextSize(sp);
        checkBox_a.setTextSize(sp);
        checkBox_b.setTextSize(sp);
        checkBox_c.setTextSize(sp);
        checkBox_d.setTextSize(sp);
        radioButton_a.setTextSize(sp);
        radioButton_b.setTextSize(sp);
        radioButton_c.setTextSize(sp);
        radioButton_d.setTextSize(sp);
        radioButton_true.setTextSize(sp);
        radioButton_false.setTextSize(sp);
    }

    private String getUserJson() {
        String s = "";
        try {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            Log.e("json", gson.toJson(userAnswerBeanList));
            s = gson.toJson(userAnswerBeanList);
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Countdown tick, first posted one second after the exam screen opens. While time remains, it
     * takes off 1000 ms, stores the remainder for this sid, shows it and reposts itself. At
     * exactly 0, it closes any open submit dialog and submits without reposting, so the automatic
     * submit starts only once from here.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (time.getTime() == 0) {
                if (submitExamDialog != null) {
                    submitExamDialog.dismiss();
                }
                if (submitDetermineDialog != null) {
                    submitDetermineDialog.dismiss();
                }
                addRecordToServer();
            } else {
                time.setTime(time.getTime() - 1000);
                // Written every second so that a reopened exam can resume from this value through
                // showHasAnswerDialog.
                SPUtils.setTimeLeft(mContext, sid, time.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                // GMT keeps the local time-zone offset out of the formatted value, so 7199000 ms
                // shows as 01:59:59 in any time zone.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                textView_countdown.setText(sdf.format(time));
                handlerTime.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Asks for confirmation before leaving. Leaving posts the Simulate page URL on the EventBus
     * and finishes; the stored answers and remaining time stay, so the next visit offers to
     * resume.
     */
    private void showExamTipDialog() {
        examTipDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "温馨提示", "亲！当前正在考试，您确定要离开吗？", "继续考试",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }

                }, "离开考试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EventBus.getDefault().post(new LoadPageEvent(Constant.getHostURL(HRapplication.projectFlag) + Constant.Simulate));
                        finish();
                    }
                }, true).create();
        examTipDialog.show();
    }

    /**
     * Progress dialog shown during the upload. Its buttons are looked up after show(), because
     * AlertDialog creates them then, and both are hidden so the dialog offers no action;
     * saveRecordToServer dismisses it when a reply arrives.
     */
    private void showSaveExamDialog() {
        saveExamDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "正在交卷...", "亲！当前正在交卷，请保持网络畅通！"
                , "", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }

                }, "", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }, false).create();
        saveExamDialog.show();
        saveExamDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
        saveExamDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
    }

    /**
     * Shown on any upload failure. Retrying starts over at addRecordToServer; leaving keeps the
     * local answers and time, like the leave option in showExamTipDialog.
     */
    private void showSaveFailedDialog() {
        saveFailedDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.warn, "温馨提示", "亲！当前试卷提交失败，是否重新提交？", "重新提交",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        addRecordToServer();
                    }

                }, "离开考试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EventBus.getDefault().post(new LoadPageEvent(Constant.getHostURL(HRapplication.projectFlag) + Constant.Simulate));
                        finish();
                    }
                }, false).create();
        saveFailedDialog.show();
    }

    /**
     * First of two confirmations for a manual submit; continuing opens showSubmitDetermineDialog.
     */
    private void showSubmitExamDialog() {
        submitExamDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "温馨提示", "亲！交卷后将不能作答，是否继续交卷？", "继续交卷",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showSubmitDetermineDialog();
                    }

                }, "返回做题", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }, true).create();
        submitExamDialog.show();
    }

    /**
     * Stops the countdown before submitting, so the timer cannot submit again while the upload is
     * in progress.
     */
    private void showSubmitDetermineDialog() {
        submitDetermineDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.warn, "温馨提示", "亲！您确认要交卷吗？", "确认交卷",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        handlerTime.removeCallbacks(runnable);
                        addRecordToServer();
                    }

                }, "返回做题", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }, true).create();
        submitDetermineDialog.show();
    }

    /**
     * Shown when saved answers exist for this sid. Continue loads the stored remaining time into
     * the timer before starting it, then merges the saved answers. Restart deletes this sid's rows
     * and keeps the full length set in initData; its first tick overwrites the stored time. Both
     * buttons then run the same start sequence as getMockExamData.
     */
    private void showHasAnswerDialog() {
        hasAnswerDialog = Utils.createAlertDialogBuilder(mContext, R.drawable.info, "温馨提示", "亲！检测到存在答题记录，您要继续答题吗？", "继续答题",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        time = new Time(SPUtils.getTimeLeft(mContext, sid));
                        handlerTime.postDelayed(runnable, 1000);
                        initUserAnswerLis();
                        loading_layout.setVisibility(View.GONE);
                        linearLayout_bottom.setVisibility(View.VISIBLE);
                        handlerRefreshView(position);
                    }

                }, "重新开始", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        List<UserAnswerDao> list = userAnswerDaoDao.loadAll();
                        for (UserAnswerDao userAnswerDao : list) {
                            if (userAnswerDao.getSid() == sid) {
                                userAnswerDaoDao.delete(userAnswerDao);
                            }
                        }
                        handlerTime.postDelayed(runnable, 1000);
                        initUserAnswerLis();
                        loading_layout.setVisibility(View.GONE);
                        linearLayout_bottom.setVisibility(View.VISIBLE);
                        handlerRefreshView(position);
                    }
                }, false).create();
        hasAnswerDialog.show();
    }

    /**
     * 更多的弹窗
     */
    class MorePopupWindow extends PopupWindow {

        /**
         * Builds a full-screen, focusable popup over a translucent backdrop with two entries: the
         * answer card and the font-size panel. Each entry opens its popup centred over the root
         * view and then dismisses this one.
         */
        public MorePopupWindow() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.popup_window_more, null);
            TextView textView_qcard = (TextView) popupView.findViewById(R.id.textView_qcard);
            TextView textView_setting = (TextView) popupView.findViewById(R.id.textView_setting);

            textView_qcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QcardPopupWindow qcardPopupWindow = new QcardPopupWindow();
                    qcardPopupWindow.showAtLocation((View) findViewById(R.id.activity_chapter_exercises), Gravity.CENTER, 0, 0);
                    dismiss();
                }
            });

            textView_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FontSizePopupWindow fontSizePopupWindow = new FontSizePopupWindow();
                    fontSizePopupWindow.showAtLocation((View) findViewById(R.id.activity_chapter_exercises), Gravity.CENTER, 0, 0);
                    dismiss();
                }
            });

            setContentView(popupView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x20000000);
            setBackgroundDrawable(dw);

            // Dismisses on finger up above or below the panel LinearLayout1, or to its left; only
            // the left edge is tested horizontally. Touch coordinates are relative to popupView
            // and the panel bounds to the panel's parent, so the two agree when the panel is a
            // direct child of popupView. Returning true consumes every touch on the backdrop.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
     * 设置字体大小的窗体
     */
    class FontSizePopupWindow extends PopupWindow {
        /**
         * Font-size panel. The initial colours reflect fontSize: at 14 or below, reduce is grey;
         * between 14 and 22 exclusive, both buttons are blue; at 22 or above, add is grey.
         * fontSize is an activity field, so the size carries over to later panels.
         */
        public FontSizePopupWindow() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.popup_window_font_size, null);
            final TextView textView_reduce = (TextView) popupView.findViewById(R.id.textView_reduce);
            final TextView textView_add = (TextView) popupView.findViewById(R.id.textView_add);

            if (fontSize <= 14) {
                textView_reduce.setBackgroundColor(getResources().getColor(R.color.lightgray));
            } else if (fontSize > 14 && fontSize < 22) {
                textView_add.setBackgroundColor(getResources().getColor(R.color.color_blue_FF5E8CF1));
                textView_reduce.setBackgroundColor(getResources().getColor(R.color.color_blue_FF5E8CF1));
            } else {
                textView_add.setBackgroundColor(getResources().getColor(R.color.lightgray));
            }

            // Lowers the size by 2 while fontSize is above 14 and at most 22, posts the new size
            // to mHandler and re-enables add; reaching 14 greys reduce. Example: 16 goes to 14,
            // which is posted and greys reduce; a further tap only keeps it grey.
            textView_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = RESET_TEXTVIEW_SIZE;
                    Bundle bundle = new Bundle();
                    if (fontSize > 14 && fontSize <= 22) {
                        fontSize = fontSize - 2;
                        if (fontSize == 14) {
                            textView_reduce.setBackgroundColor(getResources().getColor(R.color.lightgray));
                        }
                        bundle.putFloat("size", fontSize);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        textView_add.setBackgroundColor(getResources().getColor(R.color.color_blue_FF5E8CF1));
                    } else {
                        textView_reduce.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    }
                }
            });

            // Mirror of reduce: raises the size by 2 while fontSize is from 14 up to 20, greys add
            // on reaching 22, and re-enables reduce. Example: 20 goes to 22, which is posted, and
            // add turns grey.
            textView_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = RESET_TEXTVIEW_SIZE;
                    Bundle bundle = new Bundle();
                    if (fontSize < 22 && fontSize >= 14) {
                        fontSize = fontSize + 2;
                        if (fontSize == 22) {
                            textView_add.setBackgroundColor(getResources().getColor(R.color.lightgray));
                        }
                        bundle.putFloat("size", fontSize);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        textView_reduce.setBackgroundColor(getResources().getColor(R.color.color_blue_FF5E8CF1));
                    } else {
                        textView_add.setBackgroundColor(getResources().getColor(R.color.lightgray));
                    }
                }
            });

            setContentView(popupView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x20000000);
            setBackgroundDrawable(dw);

            // Same outside-tap dismissal as MorePopupWindow, but here the right edge of
            // LinearLayout1 is tested as well.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
     * 答题卡弹窗
     */
    class QcardPopupWindow extends PopupWindow {
        /**
         * Jumps to the tapped card cell. The adapter must tag each cell with its index in
         * mockExamTestList as an Integer, since the tag becomes position directly.
         */
        View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
            public void onClick(View v) {
                position = (int) v.getTag();
                handlerRefreshView(position);
                dismiss();
            }
        };

        /**
         * Answer card over the whole screen. The adapter gets the type codes from getType, the
         * flat list whose tag fields mark answered items, the four type lists and the jump
         * listener. Cells are spaced 5 dp apart, the column count comes from R.integer.grid_span,
         * and the same layout manager is also passed to the adapter.
         */
        public QcardPopupWindow() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.popup_window_qcard, null);
            ImageView imageView_back = (ImageView) popupView.findViewById(R.id.imageView_back);
            RecyclerView recyclerView_qcard = (RecyclerView) popupView.findViewById(R.id.recyclerView_qcard);
            QuestionCardAdapter questionCardAdapter = new QuestionCardAdapter(mContext, getType(), mockExamTestList, singleChoiceList, multipleChoiceList, trueFalseList, indefiniteChoiceList, onClickListener);
            recyclerView_qcard.addItemDecoration(new SpaceItemDecoration(Utils.dip2px(mContext, 5)));
            GridLayoutManager manager = new GridLayoutManager(mContext, getResources().getInteger(R.integer.grid_span));
            recyclerView_qcard.setLayoutManager(manager);
            questionCardAdapter.setLayoutManager(manager);
            recyclerView_qcard.setAdapter(questionCardAdapter);

            imageView_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            setContentView(popupView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x20000000);
            setBackgroundDrawable(dw);
        }

        /**
         * The order matches the type lists as passed to the adapter.
         */
        private List<Integer> getType() {
            List<Integer> list = new ArrayList<>();
            list.add(4);//单选题
            list.add(5);//多选题
            list.add(6);//判断题
            list.add(14);//不定项选择题
            return list;
        }
    }

    /**
     * Stops the countdown so it no longer writes the remaining time or runs against a finished
     * activity, and dismisses every dialog still open before the window goes away.
     */
    @Override
    protected void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        handlerTime.removeCallbacks(runnable);
        if (examTipDialog != null) {
            examTipDialog.dismiss();
        }
        if (hasAnswerDialog != null) {
            hasAnswerDialog.dismiss();
        }
        if (saveExamDialog != null) {
            saveExamDialog.dismiss();
        }
        if (saveFailedDialog != null) {
            saveFailedDialog.dismiss();
        }
        if (submitExamDialog != null) {
            submitExamDialog.dismiss();
        }
        if (submitDetermineDialog != null) {
            submitDetermineDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Back goes through the leave confirmation instead of closing the exam at once.
     */
    @Override
    public void onBackPressed() {
        showExamTipDialog();
    }

    /**
     * Holds the activity through a WeakReference so that a queued message does not keep it alive;
     * handleMessage only looks the activity up.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MockExamActivity> weakReference;
        WeakReference<MockExamActivity> mWeakReferenceActivity;

        public MyHandler(MockExamActivity activity) {
            mWeakReferenceActivity = new WeakReference<MockExamActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReferenceActivity != null) {
                MockExamActivity activity = mWeakReferenceActivity.get();
            }
        }
    }
}
