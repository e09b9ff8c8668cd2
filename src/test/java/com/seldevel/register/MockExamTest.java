/*
 * Robolectric tests of the mock exam screen start it the way the portal page does, through the
 * bridge's setMockExamData call. They then drive it with clicks, a main-looper clock stepped one
 * second at a time, and presses on the dialog on top. They cover moving between questions,
 * restoring shown answers, per-type scoring stored in local answer rows, the resume-or-restart
 * prompt, submission by hand, by timeout and after failures, and leaving. open() stores the portal
 * it used, and loadedUrl(portal) and portalPage() read it afterwards, so open() must come first.
 * Each test uses its own operid, which appears as the first cell of its row on the score page.
 */
package com.seldevel.register;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.activity.mock_exam.MockExamActivity;
import com.seldevel.register.application.HRapplication;
import com.seldevel.register.dao.UserAnswerDao;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MockExamTest extends AppTest {
    /**
     * Set by each open() and read after submission or leaving to see which page the portal was
     * sent.
     */
    private BrowserActivity portal;

    /** The portal's page starts the paper as the bridge call does; waits until the paper is loaded. */
    private MockExamActivity open(String sid, String operid, int seconds) throws Exception {
        portal = portal();
        bridge(portal).setMockExamData("模拟考试" + sid, sid, operid, "1", seconds);
        final MockExamActivity exam = startNext(portal, MockExamActivity.class);
        // The cache icon becoming visible is the signal that the paper has loaded.
        await(() -> exam.findViewById(R.id.imageView_cache).getVisibility() == View.VISIBLE);
        return exam;
    }

    /**
     * The cast to CompoundButton covers both the radio buttons and the check boxes.
     */
    private static boolean checked(android.app.Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Clicks in the given order; order matters because each click can toggle a choice and rescore
     * it.
     */
    private static void tap(android.app.Activity activity, int... ids) {
        for (int id : ids) {
            click(activity, id);
        }
    }

    /** Lets the clock run, a second at a time (one idleFor over several ticks may stop short). */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Presses the button of the dialog on top, checking its text. */
    private static void press(String message, int which, String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, message(dialog));
        assertEquals(button, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // Idling runs the work the button posted, so the next assertion sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the portal was sent, as its WebView fetches it. */
    private String portalPage() throws Exception {
        // Sends a new GET for the portal's current URL through the app's OkHttp client and returns
        // the body as the server serves it at that moment.
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(loadedUrl(portal)).build())
                .execute().body().string();
    }

    /** The latest answer the screen stored locally for a sub-question. */
    private static UserAnswerDao stored(int qiid) {
        UserAnswerDao last = null;
        for (UserAnswerDao row : HRapplication.getInstance().getDaoSession().getUserAnswerDaoDao().loadAll()) {
            // The row with the highest id wins, so a later rescoring replaces earlier ones; the
            // result is null when no row has that qiid.
            if (row.getQiid() == qiid && (last == null || row.getId() > last.getId())) {
                last = row;
            }
        }
        return last;
    }

    /**
     * Scores are compared with zero tolerance, so a value such as 0.67 must be stored already
     * rounded; sid 1 is checked because every caller uses paper 1.
     */
    private static void assertStored(int qiid, String uAnswer, double uScore, int isRight) {
        UserAnswerDao row = stored(qiid);
        assertEquals(uAnswer, row.getUAnswer());
        assertEquals(uScore, row.getUScore(), 0);
        assertEquals(isRight, row.getIsRight());
        assertEquals(1, row.getSid());
    }

    /**
     * Opens the more menu from the cache icon, taps one item, and checks that the menu closed
     * before returning the popup that item opened.
     */
    private PopupWindow popup(MockExamActivity exam, int item) {
        click(exam, R.id.imageView_cache);
        PopupWindow more = popup();
        more.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(more.isShowing());
        return popup();
    }

    @Test
    public void startLoadsThePaperNumberedPerTypeAndCountsDown() throws Exception {
        MockExamActivity exam = open("1", "8001", 7200);
        assertEquals("模拟考试1", text(exam, R.id.textView_title));
        assertEquals("单选题", text(exam, R.id.textView_type));
        // The position reads index/count within the current type, here the first of two
        // single-choice questions.
        assertEquals("1/2", text(exam, R.id.textView_position));
        assertEquals("下列关于纳税义务人的表述中，正确的是（ ）。", text(exam, R.id.textView_questions));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.imageView_pic).getVisibility());
        seconds(3);
        assertEquals("01:59:57", text(exam, R.id.textView_countdown));
        // Eight questions in all: two each of single, multiple and true/false, then two
        // sub-questions of one question, shown as 1.1 and 1.2.
        String[] types = {"单选题", "多选题", "多选题", "判断题", "判断题", "不定项选择题", "不定项选择题"};
        String[] positions = {"2/2", "1/2", "2/2", "1/2", "2/2", "1.1/1", "1.2/1"};
        for (int i = 0; i < types.length; i++) {
            click(exam, R.id.LinearLayout_next);
            assertEquals(types[i], text(exam, R.id.textView_type));
            assertEquals(positions[i], text(exam, R.id.textView_position));
        }
        assertEquals("（2）下列关于税率的说法，正确的有（ ）。", text(exam, R.id.textView_small_question));
        seconds(2);
        // The clock keeps running while moving between questions: 3 + 2 seconds gives 01:59:55.
        assertEquals("01:59:55", text(exam, R.id.textView_countdown));
    }

    @Test
    public void answersShowAsEnteredWithMarkEndsCardAndFontSize() throws Exception {
        MockExamActivity exam = open("1", "8002", 7200);
        click(exam, R.id.LinearLayout_previous);
        assertEquals("这已经是第一题了!", lastToast());
        // B and the mark go on the first single question, D then A on the first multiple question,
        // then next and back to see those answers restored.
        tap(exam, R.id.radioButton_b, R.id.checkBox_mark, R.id.LinearLayout_next, R.id.LinearLayout_next,
                R.id.checkBox_d, R.id.checkBox_a, R.id.LinearLayout_next, R.id.LinearLayout_previous);
        assertTrue(checked(exam, R.id.checkBox_a) && !checked(exam, R.id.checkBox_b) && checked(exam, R.id.checkBox_d));
        tap(exam, R.id.LinearLayout_previous, R.id.LinearLayout_previous);
        assertTrue(checked(exam, R.id.radioButton_b) && checked(exam, R.id.checkBox_mark));
        // Seven steps from the first question reach the eighth and last, so the extra step after
        // the loop only shows the last-question toast.
        for (int i = 0; i < 7; i++) {
            click(exam, R.id.LinearLayout_next);
        }
        click(exam, R.id.LinearLayout_next);
        assertEquals("这已经是最后一题了!", lastToast());
        assertEquals("1.2/1", text(exam, R.id.textView_position));

        PopupWindow card = popup(exam, R.id.textView_qcard);
        RecyclerView grid = (RecyclerView) card.getContentView().findViewById(R.id.recyclerView_qcard);
        layOut(grid);
        // headers and items in order: 单选 1 2, 多选 1 2, 判断 1 2, 不定项选择 1.1 1.2
        int[] backgrounds = {0, R.drawable.red_round_bg, R.drawable.gray_boder_round_bg, 0, R.drawable.green_round_bg};
        for (int i = 1; i < backgrounds.length; i++) {
            if (backgrounds[i] != 0) {
                TextView item = (TextView) grid.getChildAt(i).findViewById(R.id.title_num);
                assertEquals(backgrounds[i], shadowOf(item.getBackground()).getCreatedFromResId());
            }
        }
        // Tapping a card item closes the card and jumps to that question.
        grid.getChildAt(4).findViewById(R.id.title_num).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.isShowing());
        assertEquals("多选题", text(exam, R.id.textView_type));
        assertEquals("1/2", text(exam, R.id.textView_position));

        PopupWindow font = popup(exam, R.id.textView_setting);
        font.getContentView().findViewById(R.id.textView_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One press on the add button sets the question text to 18 sp, converted to pixels for
        // comparison.
        float px = sp(exam, 18);
        assertEquals(px, ((TextView) exam.findViewById(R.id.textView_questions)).getTextSize(), 0.01);
    }

    @Test
    public void eachChangeIsScoredByTheRulesOfItsTypeAndStoredUnderTheSid() throws Exception {
        MockExamActivity exam = open("1", "8003", 7200);
        // Answers are stored as option numbers, A as 1 through D as 4; a wrong single choice
        // scores 0 and the right one 1.5.
        click(exam, R.id.radioButton_a);
        assertStored(10011, "1", 0, 0);
        click(exam, R.id.radioButton_b);
        assertStored(10011, "2", 1.5, 1);
        tap(exam, R.id.LinearLayout_next, R.id.LinearLayout_next, R.id.checkBox_b, R.id.checkBox_a);
        // Choices are stored in option order ("1|2") whatever the click order; a partial multiple
        // answer scores 0 and the full one 2.
        assertStored(10031, "1|2", 0, 0);
        click(exam, R.id.checkBox_d);
        assertStored(10031, "1|2|4", 2, 1);
        tap(exam, R.id.LinearLayout_next, R.id.LinearLayout_next, R.id.radioButton_false);
        // A wrong true/false answer costs 0.5, stored as -0.5; true is stored as "1" and false as
        // "0".
        assertStored(10051, "0", -0.5, 0);
        click(exam, R.id.radioButton_true);
        assertStored(10051, "1", 1, 1);
        tap(exam, R.id.LinearLayout_next, R.id.LinearLayout_next, R.id.checkBox_a);
        // Each right option of this sub-question adds 2/3 of its 2 points, giving 0.67 and then
        // 1.33, and any wrong option drops it to 0.
        assertStored(10071, "1", 0.67, 0);
        click(exam, R.id.checkBox_b);
        assertStored(10071, "1|2", 1.33, 0);
        click(exam, R.id.checkBox_c);
        assertStored(10071, "1|2|3", 0, 0);
        tap(exam, R.id.checkBox_c, R.id.checkBox_d);
        assertStored(10071, "1|2|4", 2, 1);
        tap(exam, R.id.LinearLayout_next, R.id.checkBox_d);
        assertStored(10072, "4", 1, 0);
        click(exam, R.id.checkBox_d);
        // Unchecking the only choice stores an empty answer with score 0.
        assertStored(10072, "", 0, 0);
    }

    @Test
    public void reopeningAPaperWithAnswersOffersToContinueOrToStartAgain() throws Exception {
        // Paper 2 runs 5400 s, shown as 01:30:00; five steps leave 01:29:55.
        MockExamActivity exam = open("2", "8004", 5400);
        click(exam, R.id.radioButton_b);
        seconds(5);
        assertEquals("01:29:55", text(exam, R.id.textView_countdown));
        click(exam, R.id.imageView_back);
        press("亲！当前正在考试，您确定要离开吗？", DialogInterface.BUTTON_NEGATIVE, "离开考试");

        exam = open("2", "8004", 5400);
        // The stored answer triggers the prompt; continuing restores answer B and the remaining
        // time, so one more second gives 01:29:54.
        press("亲！检测到存在答题记录，您要继续答题吗？", DialogInterface.BUTTON_POSITIVE, "继续答题");
        assertTrue(checked(exam, R.id.radioButton_b));
        seconds(1);
        assertEquals("01:29:54", text(exam, R.id.textView_countdown));
        exam.onBackPressed();
        press("亲！当前正在考试，您确定要离开吗？", DialogInterface.BUTTON_NEGATIVE, "离开考试");

        exam = open("2", "8004", 5400);
        // Starting again clears the answer and resets the clock to the full 5400 s, so one second
        // gives 01:29:59.
        press("亲！检测到存在答题记录，您要继续答题吗？", DialogInterface.BUTTON_NEGATIVE, "重新开始");
        assertFalse(checked(exam, R.id.radioButton_b));
        seconds(1);
        assertEquals("01:29:59", text(exam, R.id.textView_countdown));
        exam.onBackPressed();
        press("亲！当前正在考试，您确定要离开吗？", DialogInterface.BUTTON_NEGATIVE, "离开考试");

        exam = open("2", "8004", 5400);
        assertEquals(View.GONE, exam.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void submitAsksTwiceSendsTheGradedAnswersAndShowsTheScorePage() throws Exception {
        final MockExamActivity exam = open("1", "8005", 7200);
        tap(exam, R.id.radioButton_b, R.id.LinearLayout_next, R.id.LinearLayout_next,
                R.id.checkBox_a, R.id.checkBox_b, R.id.checkBox_d, R.id.LinearLayout_next, R.id.LinearLayout_next,
                R.id.radioButton_false, R.id.LinearLayout_next, R.id.radioButton_true, R.id.LinearLayout_next,
                R.id.checkBox_a, R.id.checkBox_b, R.id.LinearLayout_next, R.id.checkBox_b, R.id.checkBox_d);
        // The ten seconds spent become the time cell in the score row.
        seconds(10);
        click(exam, R.id.LinearLayout_submit);
        // Submission needs both confirmations, in this order.
        press("亲！交卷后将不能作答，是否继续交卷？", DialogInterface.BUTTON_POSITIVE, "继续交卷");
        press("亲！您确认要交卷吗？", DialogInterface.BUTTON_POSITIVE, "确认交卷");
        // Sending happens in the background, so the test polls until the screen finishes.
        await(exam::isFinishing);
        assertEquals("试卷提交成功!", lastToast());
        assertTrue(loadedUrl(portal).endsWith(".kaoshi.example/SimulateScore?sid=1"));
        // 1.5 + 2 + 1.33 + 2; the true/false total of -1 is left out; 3 right, 5 wrong, 10 s
        assertTrue(portalPage().contains("<td>8005</td><td>6.83</td><td>3</td><td>5</td><td>10</td>"));

        // No prompt is pressed here and the clock starts again from the full 7200 s, as a fresh
        // paper.
        MockExamActivity again = open("1", "8005", 7200);
        assertEquals(View.GONE, again.findViewById(R.id.loading_layout).getVisibility());
        seconds(1);
        assertEquals("01:59:59", text(again, R.id.textView_countdown));
    }

    @Test
    public void timeRunningOutSubmitsByItself() throws Exception {
        // A 3-second paper: the clock reaches 00:00:00 after three steps, and the next step
        // submits it.
        final MockExamActivity exam = open("2", "8006", 3);
        seconds(3);
        assertEquals("00:00:00", text(exam, R.id.textView_countdown));
        seconds(1);
        await(exam::isFinishing);
        assertTrue(loadedUrl(portal).endsWith("/SimulateScore?sid=2"));
        // With nothing answered, all eight count as wrong, with a score of 0.0 and a time of 3.
        assertTrue(portalPage().contains("<td>8006</td><td>0.0</td><td>0</td><td>8</td><td>3</td>"));
    }

    private static void awaitSubmitAgain() throws Exception {
        // Polls until the dialog on top offers to submit again.
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("重新提交"));
    }

    @Test
    public void aFailedSubmissionOffersToSubmitAgain() throws Exception {
        final MockExamActivity exam = open("1", "8007", 7200);
        tap(exam, R.id.radioButton_b, R.id.LinearLayout_next, R.id.LinearLayout_next, R.id.LinearLayout_next,
                R.id.LinearLayout_next, R.id.radioButton_true);
        try (AutoCloseable down = serverAt(NO_SERVER)) {
            click(exam, R.id.LinearLayout_submit);
            press("亲！交卷后将不能作答，是否继续交卷？", DialogInterface.BUTTON_POSITIVE, "继续交卷");
            press("亲！您确认要交卷吗？", DialogInterface.BUTTON_POSITIVE, "确认交卷");
            awaitSubmitAgain();
            assertEquals("离开考试", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        }
        // the server refuses to open the record: its message, and again the offer
        try (AutoCloseable refusing = serverReplying(REFUSED)) {
            // With the server replying with a refusal, a retry shows the server's message and
            // offers to submit again.
            press("亲！当前试卷提交失败，是否重新提交？", DialogInterface.BUTTON_POSITIVE, "重新提交");
            awaitSubmitAgain();
            assertEquals("服务器繁忙", lastToast());
        }
        // Outside both try blocks the normal server is back, so this retry succeeds.
        press("亲！当前试卷提交失败，是否重新提交？", DialogInterface.BUTTON_POSITIVE, "重新提交");
        await(exam::isFinishing);
        // a true/false total of 0 or more counts: 1.5 + 1
        assertTrue(portalPage().contains("<td>8007</td><td>2.5</td><td>2</td><td>6</td>"));
    }

    @Test
    public void leavingAsksAndSendsThePortalTheMockExamPage() throws Exception {
        MockExamActivity exam = open("1", "8008", 7200);
        exam.onBackPressed();
        // The positive button keeps the exam open.
        press("亲！当前正在考试，您确定要离开吗？", DialogInterface.BUTTON_POSITIVE, "继续考试");
        assertFalse(exam.isFinishing());
        click(exam, R.id.imageView_back);
        press("亲！当前正在考试，您确定要离开吗？", DialogInterface.BUTTON_NEGATIVE, "离开考试");
        assertTrue(exam.isFinishing());
        // Leaving sends the portal to the mock exam list page.
        assertTrue(loadedUrl(portal).endsWith(".kaoshi.example/Simulate"));
        assertTrue(portalPage().contains("模拟考试"));
    }

    @Test
    public void anUnknownPaperShowsTheServersMessage() throws Exception {
        // open() is not used, because it waits for a paper that never loads here.
        portal = portal();
        bridge(portal).setMockExamData("模拟考试", "99", "8009", "1", 7200);
        final MockExamActivity exam = startNext(portal, MockExamActivity.class);
        await(() -> "试卷不存在".equals(lastToast()));
        // The loading view stays visible because no paper arrives.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.loading_layout).getVisibility());
    }
}
