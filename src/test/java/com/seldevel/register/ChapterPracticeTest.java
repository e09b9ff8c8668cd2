/*
 * Tests chapter practice reached from the portal: the subject list, the chapter list with its
 * records and entries, and the practice screen. The practice tests cover answering, saving
 * progress, collecting, the font and card popups, submitting with its result popup, and timed
 * sections. Each test grants a user a right on the shared local server and sends exam info through
 * the portal's bridge. It then starts each activity that the previous screen asked for. Waits idle
 * the main looper, since server replies and page inflation run on other threads.
 */
package com.seldevel.register;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.activity.accountant.ChapterExercisesActivity;
import com.seldevel.register.activity.accountant.ChapterExercisesListActivity;
import com.seldevel.register.activity.accountant.NavigationActivity;
import com.seldevel.register.activity.accountant.adapter.MyViewPagerAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChapterPracticeTest extends AppTest {
    /**
     * Practices still to be destroyed after the test. leave removes the ones it destroys itself,
     * so none is destroyed twice.
     */
    private final List<Activity> practices = new ArrayList<>();
    /**
     * One portal per test. Later subjects calls reuse it, so a second user's exam info goes
     * through the same bridge.
     */
    private BrowserActivity portal;

    /** The practice screen keeps its pages in a static list that only onDestroy empties. */
    @After
    public void closePractices() {
        for (Activity activity : practices) {
            // Destroyed directly because startNext keeps no controller for these screens.
            new Instrumentation().callActivityOnDestroy(activity);
        }
    }

    /** The subject list as the portal's page opens it for the user, after its rights arrived. */
    private NavigationActivity subjects(String user, int type) throws Exception {
        if (portal == null) {
            portal = portal();
        }
        // type 0 gives the ordinary chapters. The timed test passes 1 and gets mock-exam rows.
        bridge(portal).sendExamInfo(user, type);
        return startSubjectList(portal);
    }

    /** Taps the subject at index and waits until its chapters and records are shown. */
    private static ChapterExercisesListActivity chapters(NavigationActivity nav, int index) throws Exception {
        ListView list = (ListView) nav.findViewById(R.id.listView_subject);
        // populateItems creates the rows so that getChildAt can return one; the view, position and
        // id all use the index.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(index), index, index);
        ChapterExercisesListActivity chapters = startNext(nav, ChapterExercisesListActivity.class);
        awaitLoaded(chapters);
        return chapters;
    }

    /** Like await, with room for a loaded machine: the practice inflates its pages on a thread of its own. */
    private static void awaitLoaded(final Activity activity) throws Exception {
        // Allows 60 s instead of await's 10 s. Loading counts as ended once loading_layout is
        // GONE.
        long end = System.currentTimeMillis() + 60000;
        while (activity.findViewById(R.id.loading_layout).getVisibility() != View.GONE) {
            assertTrue("still loading", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View row(ChapterExercisesListActivity chapters, int index) {
        ListView list = (ListView) chapters.findViewById(R.id.expandableLayoutListView);
        shadowOf(list).populateItems();
        return list.getChildAt(index);
    }

    /** Taps an entry of a chapter row and waits until the practice it opened has its pages. */
    private ChapterExercisesActivity practice(ChapterExercisesListActivity chapters, int index, int entry) throws Exception {
        // entry is the id of a view inside the row, such as textView_zjlx for the practice entry.
        row(chapters, index).findViewById(entry).performClick();
        return open(chapters);
    }

    private ChapterExercisesActivity open(Activity from) throws Exception {
        // Registered in practices before waiting, so a practice that never finishes loading is
        // still destroyed.
        ChapterExercisesActivity practice = startNext(from, ChapterExercisesActivity.class);
        practices.add(practice);
        awaitLoaded(practice);
        return practice;
    }

    /** Leaves the practice by its back arrow, as the system would end it. */
    private void leave(ChapterExercisesActivity practice) {
        // The back arrow must finish the screen; it is then destroyed here, as the system would,
        // and removed from the list.
        click(practice, R.id.imageView_back);
        assertTrue(practice.isFinishing());
        new Instrumentation().callActivityOnDestroy(practice);
        practices.remove(practice);
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View page(ChapterExercisesActivity practice) {
        ViewPager pager = (ViewPager) practice.findViewById(R.id.viewPager);
        // The page view the adapter marked as primary, which is the one the pager shows.
        return ((MyViewPagerAdapter) pager.getAdapter()).getPrimaryItem();
    }

    private static void tap(ChapterExercisesActivity practice, int id) {
        page(practice).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Previous or next, and the time the pager takes to scroll there. */
    private static void go(ChapterExercisesActivity practice, int id) {
        click(practice, id);
        settle(practice);
    }

    /** Robolectric draws no frames, so the pager's scroll is ended here as the frames of that time would. */
    private static void settle(ChapterExercisesActivity practice) {
        // Moves the clock a second, then calls computeScroll as drawn frames would, so the pager's
        // current item is the new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) practice.findViewById(R.id.viewPager);
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(ChapterExercisesActivity practice, int id) {
        return ((CompoundButton) page(practice).findViewById(id)).isChecked();
    }

    private static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    /** Confirms the submit dialog and waits for the result popup. */
    private static View submit(ChapterExercisesActivity practice) throws Exception {
        // Submitting asks for confirmation first, and the positive button confirms it.
        click(practice, R.id.LinearLayout_submit);
        AlertDialog dialog = latestDialog();
        assertEquals("亲！您真的要交卷吗？", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return awaitResult();
    }

    private static View awaitResult() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = popup();
                // The result popup is told apart by its redo button, since the menu, font and card
                // popups also come from popup().
                return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.button_redo) != null;
            }
        });
        return popup().getContentView();
    }

    @Test
    public void chapterListShowsRecordsAndClearsOne() throws Exception {
        server.grantRight("6001", "1");
        NavigationActivity nav = subjects("6001", 0);
        // the server refuses the chapter list: its message, and back on the screen no records to merge
        ListView subjects = (ListView) nav.findViewById(R.id.listView_subject);
        shadowOf(subjects).populateItems();
        final ChapterExercisesListActivity refused;
        // Opened with open so that its controller is kept and the screen can be stopped and
        // restarted after the refusal.
        try (AutoCloseable refusing = serverReplying(REFUSED)) {
            subjects.performItemClick(subjects.getChildAt(0), 0, 0);
            refused = open(nav, ChapterExercisesListActivity.class);
            awaitToast("服务器繁忙");
        }
        // Coming back to the refused screen runs its restart path, which must finish loading
        // without failing.
        controllers.get(refused).pause().stop().restart().start().resume();
        awaitLoaded(refused);
        shadowOf(Looper.getMainLooper()).idle();

        ChapterExercisesListActivity chapters = chapters(nav, 0);
        assertEquals("税法", text(chapters, R.id.textView_title));
        assertEquals("第一章 税法总论", text(row(chapters, 0), R.id.textView_chapter));
        assertEquals("第二章 增值税法", text(row(chapters, 1), R.id.textView_chapter));
        // No record has been saved yet, so the record line is hidden.
        assertEquals(View.GONE, row(chapters, 0).findViewById(R.id.textView_record).getVisibility());
        ListView list = (ListView) chapters.findViewById(R.id.expandableLayoutListView);
        // Tapping a row expands it to show its entries.
        list.performItemClick(row(chapters, 0), 0, 0);
        assertTrue(((ExpandableLayoutItem) row(chapters, 0).findViewById(R.id.expandableLayout)).isOpened());

        // Clearing the second chapter's record opens that chapter's practice.
        ChapterExercisesActivity practice = clearRecord(chapters, 1);
        assertEquals("第二章 增值税法", text(practice, R.id.textView_title));
        leave(practice);

        // the server refuses the questions: its message, the practice stays open
        try (AutoCloseable refusing = serverReplying(REFUSED)) {
            // With the questions refused, the practice still opens; it goes into practices so that
            // it gets destroyed.
            row(chapters, 0).findViewById(R.id.textView_zjlx).performClick();
            practices.add(startNext(chapters, ChapterExercisesActivity.class));
            awaitToast("服务器繁忙");
        }

        practice = practice(chapters, 0, R.id.textView_zjlx);
        tap(practice, R.id.radioButton_b);
        go(practice, R.id.LinearLayout_next);
        // With no server answering, saving fails with a toast and leaves no dialog showing; saving
        // again with the server back succeeds.
        try (AutoCloseable down = serverAt(NO_SERVER)) {
            tap(practice, R.id.textView_save_progress);
            awaitToast("保存进度失败！请重试");
        }
        assertFalse(latestDialog().isShowing());
        tap(practice, R.id.textView_save_progress);
        awaitToast("保存进度成功！");
        leave(practice);

        chapters = chapters(nav, 0);
        // The saved progress shows as an unfinished record, and the entry's label changes to
        // "继续\n学习".
        assertTrue(text(row(chapters, 0), R.id.textView_record).endsWith(" 未完成"));
        assertEquals("继续\n学习", text(row(chapters, 0), R.id.textView_zjlx));
        // After clearing the record, the practice starts again at page 0 with no answer kept.
        practice = clearRecord(chapters, 0);
        assertEquals(0, ((ViewPager) practice.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(checked(practice, R.id.radioButton_b));
    }

    /** 清空记录 of a chapter row, confirmed: the practice opens once the server cleared the record. */
    private ChapterExercisesActivity clearRecord(final ChapterExercisesListActivity chapters, int index) throws Exception {
        row(chapters, index).findViewById(R.id.textView_qkjl).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals("重做本套会清空本套的答题记录", message(confirm));
        // In this confirm dialog the negative button is the one that clears the record.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The practice is started only after the server's reply, so the test waits for the start
        // request.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(chapters).peekNextStartedActivity() != null;
            }
        });
        return open(chapters);
    }

    @Test
    public void trialUserOpensOnlyTheFirstChapterAndOthersNeedTheRight() throws Exception {
        // User "1" is a trial user. Only the first chapter's entries open; the second chapter's
        // entry gives the trial dialog and starts nothing.
        ChapterExercisesListActivity chapters = chapters(subjects("1", 0), 0);
        row(chapters, 1).findViewById(R.id.textView_ctcz).performClick();
        assertTrue(message(latestDialog()).startsWith("尊敬的用户您好。试用账号只能查看各科目的 第一章节"));
        assertEquals(null, shadowOf(chapters).peekNextStartedActivity());
        row(chapters, 0).findViewById(R.id.textView_wdsc).performClick();
        // The collection entry starts its screen with showType 3.
        assertEquals(3, shadowOf(chapters).getNextStartedActivity().getIntExtra("showType", -1));

        // User 6099 has no right granted. The entry gives the buy dialog, whose positive button
        // copies the number to the clipboard.
        chapters = chapters(subjects("6099", 0), 0);
        row(chapters, 0).findViewById(R.id.textView_zjlx).performClick();
        assertEquals(null, shadowOf(chapters).peekNextStartedActivity());
        AlertDialog buy = latestDialog();
        assertTrue(message(buy).contains("您没有权限查看本科目内容"));
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("QQ号码已复制到剪贴板", lastToast());
        ClipboardManager clipboard = (ClipboardManager) chapters.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getText().toString());
    }

    @Test
    public void practiceTakesAnswersAndResumesWhereSaved() throws Exception {
        server.grantRight("6002", "1");
        ChapterExercisesListActivity chapters = chapters(subjects("6002", 0), 0);
        ChapterExercisesActivity practice = practice(chapters, 0, R.id.textView_zjlx);
        // the thread that inflated the pages has ended
        await(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(trace -> Arrays.toString(trace).contains("InitViewListThread")));
        ViewPager pager = (ViewPager) practice.findViewById(R.id.viewPager);
        assertEquals("单选题", text(page(practice), R.id.textView_type));
        // Going back from the first page only toasts.
        go(practice, R.id.LinearLayout_previous);
        assertEquals("这已经是第一题了!", lastToast());
        tap(practice, R.id.radioButton_b);
        go(practice, R.id.LinearLayout_next);
        // a, c and d are checked, then c again, which unchecks it, so a and d stay checked, as
        // asserted after reopening.
        tap(practice, R.id.checkBox_a);
        tap(practice, R.id.checkBox_c);
        tap(practice, R.id.checkBox_d);
        tap(practice, R.id.checkBox_c);
        go(practice, R.id.LinearLayout_next);
        tap(practice, R.id.radioButton_false);
        go(practice, R.id.LinearLayout_next);
        ((EditText) page(practice).findViewById(R.id.editText_short_answer)).setText("逐项计算");

        // The answer button toggles the solution: the first tap shows it, the second hides it.
        click(practice, R.id.LinearLayout_answer);
        assertEquals(View.VISIBLE, page(practice).findViewById(R.id.LinearLayout_solution).getVisibility());
        assertTrue(text(page(practice), R.id.textView_tips).endsWith("见参考答案。"));
        click(practice, R.id.LinearLayout_answer);
        assertEquals(View.GONE, page(practice).findViewById(R.id.LinearLayout_solution).getVisibility());
        click(practice, R.id.LinearLayout_collect);
        final TextView collect = (TextView) practice.findViewById(R.id.textView_collect);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "取消收藏".equals(collect.getText().toString());
            }
        });

        click(practice, R.id.imageView_cache);
        popup().getContentView().findViewById(R.id.textView_setting).performClick();
        View font = popup().getContentView();
        // Four increases bring the question text to 22 sp, and five decreases bring it to 14 sp.
        for (int i = 0; i < 4; i++) {
            font.findViewById(R.id.textView_add).performClick();
        }
        TextView question = (TextView) page(practice).findViewById(R.id.textView_questions);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sp(practice, 22), question.getTextSize(), 0.01);
        for (int i = 0; i < 5; i++) {
            font.findViewById(R.id.textView_reduce).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sp(practice, 14), question.getTextSize(), 0.01);

        click(practice, R.id.imageView_cache);
        popup().getContentView().findViewById(R.id.textView_qcard).performClick();
        RecyclerView card = (RecyclerView) popup().getContentView().findViewById(R.id.recyclerView_qcard);
        // The card's items exist only after a layout pass, which Robolectric does not run by
        // itself.
        layOut(card);
        // The card item tagged 1 jumps the pager to page 1, the position that is saved next.
        card.findViewWithTag(1).performClick();
        settle(practice);
        assertEquals(1, pager.getCurrentItem());
        tap(practice, R.id.textView_save_progress);
        awaitToast("保存进度成功！");
        leave(practice);

        // Reopening resumes at page 1 with every saved answer and the collection star.
        practice = practice(chapters, 0, R.id.textView_zjlx);
        pager = (ViewPager) practice.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(checked(practice, R.id.checkBox_a) && checked(practice, R.id.checkBox_d));
        assertFalse(checked(practice, R.id.checkBox_b) || checked(practice, R.id.checkBox_c));
        go(practice, R.id.LinearLayout_previous);
        assertTrue(checked(practice, R.id.radioButton_b));
        go(practice, R.id.LinearLayout_next);
        go(practice, R.id.LinearLayout_next);
        assertTrue(checked(practice, R.id.radioButton_false));
        go(practice, R.id.LinearLayout_next);
        assertEquals("逐项计算", text(page(practice), R.id.editText_short_answer));
        assertEquals(View.VISIBLE, page(practice).findViewById(R.id.imageView_isCollection).getVisibility());
        click(practice, R.id.LinearLayout_collect);
        final View star = page(practice).findViewById(R.id.imageView_isCollection);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return star.getVisibility() == View.GONE;
            }
        });
        // Presses next more times than there are pages left, so the last press on the last page
        // gives the final toast.
        for (int i = pager.getCurrentItem(); i < pager.getAdapter().getCount(); i++) {
            go(practice, R.id.LinearLayout_next);
        }
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        assertEquals("这已经是最后一题了!", lastToast());
    }

    @Test
    public void submitScoresAndOffersContinueRedoMistakesAndNextSection() throws Exception {
        server.grantRight("6003", "1");
        NavigationActivity nav = subjects("6003", 0);
        ChapterExercisesListActivity chapters = chapters(nav, 0);
        ChapterExercisesActivity practice = practice(chapters, 0, R.id.textView_zjlx);
        tap(practice, R.id.radioButton_b);
        go(practice, R.id.LinearLayout_next);
        tap(practice, R.id.checkBox_a);
        go(practice, R.id.LinearLayout_next);
        tap(practice, R.id.radioButton_true);
        go(practice, R.id.LinearLayout_next);
        ((EditText) page(practice).findViewById(R.id.editText_short_answer)).setText("逐项计算");
        // Four questions are answered. The test expects 2 right out of 9, 4/9 progress, a 50% rate
        // and one mistake.
        View result = submit(practice);
        assertEquals("2.0分", text(result, R.id.textView_score));
        assertEquals("2题", text(result, R.id.textView_right_num));
        assertEquals("9题", text(result, R.id.textView_all_num));
        assertEquals("4/9", text(result, R.id.textView_progress));
        assertEquals("50%", text(result, R.id.textView_correct_rate));
        assertEquals("查看错题(1)", text(result, R.id.button_check_wrong));
        // Continue closes the popup and leaves the practice open.
        result.findViewById(R.id.button_continue).performClick();
        assertFalse(popup().isShowing());
        assertFalse(practice.isFinishing());

        // Redo asks for confirmation; its negative button clears the answers and keeps the
        // practice open.
        submit(practice).findViewById(R.id.button_redo).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitToast("清空成功！");
        assertFalse(popup().isShowing());
        assertFalse(practice.isFinishing());
        assertFalse(checked(practice, R.id.radioButton_b));

        tap(practice, R.id.radioButton_a);
        go(practice, R.id.LinearLayout_next);
        tap(practice, R.id.checkBox_a);
        tap(practice, R.id.checkBox_b);
        tap(practice, R.id.checkBox_d);
        // The mistakes view keeps only the one wrong question, with its answer and the delete bar.
        submit(practice).findViewById(R.id.button_check_wrong).performClick();
        assertEquals(1, ((ViewPager) practice.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(checked(practice, R.id.radioButton_a));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.LinearLayout_delete).getVisibility());
        leave(practice);

        practice = practice(chapters, 0, R.id.textView_zjlx);
        // Moves to page 3 and saves, so that reopening resumes on page 3.
        for (int i = ((ViewPager) practice.findViewById(R.id.viewPager)).getCurrentItem(); i < 3; i++) {
            go(practice, R.id.LinearLayout_next);
        }
        tap(practice, R.id.textView_save_progress);
        awaitToast("保存进度成功！");
        leave(practice);
        practice = practice(chapters, 0, R.id.textView_zjlx);
        assertEquals(3, ((ViewPager) practice.findViewById(R.id.viewPager)).getCurrentItem());
        // Next section loads the second chapter in the same screen: 4 pages, starting at page 0.
        submit(practice).findViewById(R.id.button_next).performClick();
        awaitLoaded(practice);
        assertEquals("第二章 增值税法", text(practice, R.id.textView_title));
        assertEquals(4, ((ViewPager) practice.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(0, ((ViewPager) practice.findViewById(R.id.viewPager)).getCurrentItem());
        leave(practice);

        chapters = chapters(nav, 0);
        assertTrue(text(row(chapters, 0), R.id.textView_record).endsWith(" 已完成"));

        // 下一节 from the second page into a section with a saved short answer: no other answer changes
        practice = practice(chapters, 1, R.id.textView_zjlx);
        ViewPager pager = (ViewPager) practice.findViewById(R.id.viewPager);
        while (pager.getCurrentItem() < 3) {
            go(practice, R.id.LinearLayout_next);
        }
        ((EditText) page(practice).findViewById(R.id.editText_short_answer)).setText("销售货物");
        tap(practice, R.id.textView_save_progress);
        awaitToast("保存进度成功！");
        leave(practice);
        practice = practice(chapters, 0, R.id.textView_zjlx);
        pager = (ViewPager) practice.findViewById(R.id.viewPager);
        while (pager.getCurrentItem() > 1) {
            go(practice, R.id.LinearLayout_previous);
        }
        submit(practice).findViewById(R.id.button_next).performClick();
        awaitLoaded(practice);
        assertEquals("销售货物", text(page(practice), R.id.editText_short_answer));
        assertEquals("1/4", text(submit(practice), R.id.textView_progress));
    }

    @Test
    public void trialUserGetsTheTrialDialogForTheNextSectionAndClosingTheResultEndsThePractice() throws Exception {
        // A trial user asking for the next section gets the trial dialog, and the result popup
        // stays open. Closing the popup finishes the practice.
        ChapterExercisesActivity practice = practice(chapters(subjects("1", 0), 0), 0, R.id.textView_zjlx);
        View result = submit(practice);
        result.findViewById(R.id.button_next).performClick();
        assertTrue(message(latestDialog()).startsWith("尊敬的用户您好。试用账号只能查看各科目的 第一章节"));
        assertTrue(popup().isShowing());
        result.findViewById(R.id.imageView_back).performClick();
        assertTrue(practice.isFinishing());
    }

    @Test
    public void timedPracticeCountsDownOnEveryPageAndOffersToSubmitWhenTimeIsUp() throws Exception {
        server.grantRight("6005", "1");
        ChapterExercisesListActivity chapters = chapters(subjects("6005", 1), 0);
        assertEquals("税法章节模拟考试", text(row(chapters, 0), R.id.textView_chapter));
        assertEquals("模拟\n考试", text(row(chapters, 0), R.id.textView_zjlx));
        ChapterExercisesActivity practice = practice(chapters, 0, R.id.textView_zjlx);
        // After 90 s the countdown reads 01:58: on both pages, so the pages share one clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(View.VISIBLE, page(practice).findViewById(R.id.textView_countdown).getVisibility());
        assertTrue(text(page(practice), R.id.textView_countdown).startsWith("01:58:"));
        go(practice, R.id.LinearLayout_next);
        assertTrue(text(page(practice), R.id.textView_countdown).startsWith("01:58:"));
        // 下一节 before the time is up: only the new section's time runs on
        submit(practice).findViewById(R.id.button_next).performClick();
        awaitLoaded(practice);
        assertEquals("税法章节模拟考试（二）", text(practice, R.id.textView_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));
        assertFalse(latestDialog().isShowing());
        assertTrue(text(page(practice), R.id.textView_countdown).startsWith("00:00:5"));
        go(practice, R.id.LinearLayout_next);
        tap(practice, R.id.radioButton_true);

        // Two more minutes run the clock out. The time-up dialog's positive button submits, and
        // the one answered true/false question counts as 1 of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("00:00:00", text(page(practice), R.id.textView_countdown));
        AlertDialog timeUp = latestDialog();
        assertEquals("亲！考试时间到!", message(timeUp));
        timeUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View result = awaitResult();
        assertEquals("1题", text(result, R.id.textView_right_num));
        assertEquals("1/2", text(result, R.id.textView_progress));
    }
}
