/*
 * Drives the chapter-review screens end to end: a bridge call on the portal opens the subject
 * list, and a course row opens a chapter list or a mistakes summary where the tests practise, hand
 * in, star and clear questions against the test server. The helpers build on one another:
 * chapterList grants the course right and goes through subject, chapterButton opens a practice
 * screen from a row's button, and answerAndSubmit pages through it and confirms the hand-in. Each
 * test uses its own user id, and its later steps depend on what its earlier steps left on the
 * server, such as wrong answers becoming mistakes or a star becoming a favourite.
 */
package com.seldevel.register;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.activity.accountant.ChapterExercisesActivity;
import com.seldevel.register.activity.accountant.ChapterExercisesListActivity;
import com.seldevel.register.activity.accountant.CollectionListActivity;
import com.seldevel.register.activity.accountant.WrongRedoActivity;
import com.seldevel.register.activity.accountant.NavigationActivity;
import com.seldevel.register.activity.accountant.adapter.MyViewPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Review of mistakes and favourites in a chapter. */
public class ReviewTest extends AppTest {

    /** The subject list the portal opens with the bridge call, then the course's row tapped. */
    static <T extends Activity> T subject(BrowserActivity portal, int courseid, Class<T> type) throws Exception {
        // The list of subjects has to exist before a row can be tapped; the caller must already
        // have made the bridge call that decides what the list shows.
        final NavigationActivity nav = startSubjectList(portal);
        final ListView list = (ListView) nav.findViewById(R.id.listView_subject);
        // Course ids count from 1 and list positions from 0, so course 5 is row 4. The clicked
        // view is built fresh by the adapter rather than taken from the laid-out children, so the
        // tap works whether or not the row is on screen.
        list.performItemClick(list.getAdapter().getView(courseid - 1, null, list), courseid - 1, courseid - 1);
        return open(nav, type);
    }

    /** The chapter list of the course, from the portal's sendExamInfo (type 0), rights granted. */
    static ChapterExercisesListActivity chapterList(String uid, int courseid) throws Exception {
        // The course id goes to the server as a string, so course 5 becomes "5", and the right is
        // in place before the portal is even opened.
        server.grantRight(uid, courseid + "");
        BrowserActivity portal = portal();
        bridge(portal).sendExamInfo(uid, 0);
        ChapterExercisesListActivity list = subject(portal, courseid, ChapterExercisesListActivity.class);
        // The rows only exist once the loading view is hidden; chapterButton builds its row from
        // the adapter and would fail on an empty list.
        waitFor(list.findViewById(R.id.loading_layout), View.GONE);
        return list;
    }

    /** Taps one of a chapter row's buttons and opens the practice screen it starts. */
    static ChapterExercisesActivity chapterButton(ChapterExercisesListActivity list, int row, int buttonId) throws Exception {
        // The button is found on a view the adapter builds for the row, not on a child laid out on
        // screen.
        row((ListView) list.findViewById(R.id.expandableLayoutListView), row).findViewById(buttonId).performClick();
        final ChapterExercisesActivity exercises = open(list, ChapterExercisesActivity.class);
        // Either condition ends the wait: when a chapter has no mistakes or no favourites, the
        // screen shows a dialog and may never finish loading, and the tests then answer that
        // dialog with confirm.
        await(() -> exercises.findViewById(R.id.loading_layout).getVisibility() == View.GONE || dialog() != null);
        return exercises;
    }

    /**
     * Each page of the adapter is one question, so getCount is the number of questions the screen
     * holds.
     */
    static MyViewPagerAdapter pages(ChapterExercisesActivity exercises) {
        return (MyViewPagerAdapter) ((ViewPager) exercises.findViewById(R.id.viewPager)).getAdapter();
    }

    /** The page on screen. */
    static View page(ChapterExercisesActivity exercises) {
        // Letting the main looper run for 100 ms first lets a page change started by an earlier
        // click settle, so the primary item is the page now on screen rather than the one before.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return pages(exercises).getPrimaryItem();
    }

    /**
     * Only an AlertDialog that is still showing counts; a dismissed latest dialog, or a dialog of
     * another kind, gives null, so await loops on null keep waiting.
     */
    static AlertDialog dialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Waits for the dialog with the message and presses its positive button. */
    static void confirm(final String message) throws Exception {
        // Matching the exact message matters when dialogs follow each other: in the first test the
        // second confirm waits until the congratulation dialog has replaced the question dialog
        // whose button was just pressed.
        await(() -> dialog() != null && message.equals(message(dialog())));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posted, such as a dismissal or a request, before the
        // caller checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Answers the questions of the chapter practice (one click each, page by page) and hands in. */
    static void answerAndSubmit(final ChapterExercisesActivity exercises, int... buttonIds) throws Exception {
        // The first answer goes on the opening page and every later one after a click on next, so
        // three button ids give two page turns.
        for (int i = 0; i < buttonIds.length; i++) {
            if (i > 0) {
                click(exercises, R.id.LinearLayout_next);
            }
            page(exercises).findViewById(buttonIds[i]).performClick();
        }
        click(exercises, R.id.LinearLayout_submit);
        // The hand-in is only sent once its confirmation dialog is accepted, and the result popup
        // appearing marks that it has been handled.
        confirm("亲！您真的要交卷吗？");
        await(() -> popup() != null && popup().isShowing());
    }

    static void waitFor(final View view, final int visibility) throws Exception {
        await(() -> view.getVisibility() == visibility);
    }

    /** The row the list shows at the index. */
    static View row(ListView list, int index) {
        // A null convertView makes the adapter inflate a new row; the view is not attached to the
        // list.
        return list.getAdapter().getView(index, null, list);
    }

    /** Stars the question on screen in chapter practice. */
    static void star(ChapterExercisesActivity exercises) throws Exception {
        final TextView label = (TextView) exercises.findViewById(R.id.textView_collect);
        click(exercises, R.id.LinearLayout_collect);
        // The label only changes once the star is recorded, so waiting for that text keeps later
        // steps from running before the favourite exists.
        await(() -> "取消收藏".equals(label.getText().toString()));
    }

    static void back(ChapterExercisesActivity exercises) {
        click(exercises, R.id.imageView_back);
        // closed checks that the practice screen has gone after its back button.
        closed(exercises);
    }

    @Test
    public void mistakesOfAChapterLoadAndGoOneByOneUntilTheCongratulation() throws Exception {
        // User 7001 and course 5 are used by this test alone, so the mistakes counted below come
        // only from the hand-in that follows.
        ChapterExercisesListActivity list = chapterList("7001", 5);
        ChapterExercisesActivity practice = chapterButton(list, 1, R.id.textView_zjlx);
        // 502: single choice (right 2), multiple (1|2|4), true/false (right false): two wrong, one right
        answerAndSubmit(practice, R.id.radioButton_a, R.id.checkBox_a, R.id.radioButton_false);
        // The back button of the result popup closes the practice screen itself.
        popup().getContentView().findViewById(R.id.imageView_back).performClick();
        closed(practice);

        ChapterExercisesActivity mistakes = chapterButton(list, 1, R.id.textView_ctcz);
        // The two wrong answers of the hand-in become two pages of the mistakes screen.
        assertEquals(2, pages(mistakes).getCount());
        assertTrue(text(page(mistakes), R.id.textView_questions).startsWith("下列关于重要性的表述中"));
        click(mistakes, R.id.LinearLayout_delete);
        confirm("您确定学会这道题了吗?");
        final MyViewPagerAdapter pages = pages(mistakes);
        // Removing a learnt question happens after the request, so the count drops from 2 to 1
        // asynchronously and has to be awaited.
        await(() -> pages.getCount() == 1);
        assertEquals("恭喜您！又学会一道题", lastToast());
        click(mistakes, R.id.LinearLayout_delete);
        confirm("您确定学会这道题了吗?");
        // Removing the last mistake brings a second dialog, and accepting it closes the screen.
        confirm("恭喜您学会了所有的题目");
        closed(mistakes);

        // With every mistake learnt, the same button opens a screen that shows only the dialog,
        // which is why chapterButton also stops waiting on a dialog.
        ChapterExercisesActivity none = chapterButton(list, 1, R.id.textView_ctcz);
        confirm("恭喜您学会了所有的题目");
        closed(none);
    }

    @Test
    public void favouritesOfAChapterLoadAndNoneGivesItsDialog() throws Exception {
        ChapterExercisesListActivity list = chapterList("7002", 6);
        ChapterExercisesActivity practice = chapterButton(list, 1, R.id.textView_zjlx);
        // The star goes on the second question, not the first one shown.
        click(practice, R.id.LinearLayout_next);
        star(practice);
        back(practice);

        ChapterExercisesActivity favourites = chapterButton(list, 1, R.id.textView_wdsc);
        assertEquals(1, pages(favourites).getCount());
        assertTrue(text(page(favourites), R.id.textView_questions).startsWith("下列各项中，关于代理说法正确的有"));
        // A question shown among favourites already carries the starred label.
        assertEquals("取消收藏", text(favourites, R.id.textView_collect));
        back(favourites);

        // Row 0 is another chapter, where nothing was starred, so its favourites button leads to
        // the dialog instead of a page.
        ChapterExercisesActivity none = chapterButton(list, 0, R.id.textView_wdsc);
        confirm("您没有收藏任何试题");
        closed(none);
    }

    @Test
    public void favouriteChaptersListTheStarredOnesAndReloadOnComingBack() throws Exception {
        BrowserActivity portal = portal();
        bridge(portal).sendFavListInfo("7003");
        CollectionListActivity chapters = subject(portal, 4, CollectionListActivity.class);
        waitFor(chapters.findViewById(R.id.textView_tips), View.VISIBLE);
        final ListView list = (ListView) chapters.findViewById(R.id.listView_collection);
        // User 7003 has no favourites yet, so the list is empty and the tips text is shown.
        assertEquals(0, list.getAdapter().getCount());

        // Pausing and stopping the collection list puts it in the background, as happens when
        // another screen covers it.
        controllers.get(chapters).pause().stop();
        // chapterList opens a new portal and grants course 4, so the star goes in while the
        // collection list is still stopped.
        ChapterExercisesActivity practice = chapterButton(chapterList("7003", 4), 0, R.id.textView_zjlx);
        star(practice);
        back(practice);
        // Bringing the list back through restart, start and resume makes it reload, and only then
        // does the new favourite chapter appear.
        controllers.get(chapters).restart().start().resume();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("第一章 战略与战略管理", text(row(list, 0), R.id.textView_section));

        // Tapping a favourite chapter opens the practice screen limited to that chapter's starred
        // questions.
        list.performItemClick(row(list, 0), 0, 0);
        final ChapterExercisesActivity favourites = open(chapters, ChapterExercisesActivity.class);
        waitFor(favourites.findViewById(R.id.loading_layout), View.GONE);
        assertEquals(1, pages(favourites).getCount());
        assertTrue(text(page(favourites), R.id.textView_questions).startsWith("下列关于公司使命的表述中"));
    }

    @Test
    public void mistakesSummaryListsPagesRanksAndPractises() throws Exception {
        ChapterExercisesListActivity chapters = chapterList("7004", 3);
        ChapterExercisesActivity practice = chapterButton(chapters, 1, R.id.textView_zjlx);
        answerAndSubmit(practice, R.id.radioButton_a, R.id.checkBox_a, R.id.radioButton_true);
        // The continue button keeps the practice screen open after the hand-in, so the star that
        // follows lands on the question then shown.
        popup().getContentView().findViewById(R.id.button_continue).performClick();
        star(practice);
        back(practice);
        // A second hand-in in row 0 adds its mistake to those of row 1, giving the four rows
        // asserted below.
        practice = chapterButton(chapters, 0, R.id.textView_zjlx);
        answerAndSubmit(practice, R.id.radioButton_a);
        popup().getContentView().findViewById(R.id.imageView_back).performClick();
        closed(practice);

        BrowserActivity portal = portal();
        bridge(portal).sendSummaryOfErrors("7004");
        WrongRedoActivity summary = subject(portal, 3, WrongRedoActivity.class);
        waitFor(summary.findViewById(R.id.loading_layout), View.GONE);
        final ListView list = (ListView) summary.findViewById(R.id.listView_question);
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(text(row(list, 2), R.id.textView_question).startsWith("3.杜邦分析体系"));
        // All four mistakes fit on one page, shown as "1/1", so both previous and next give their
        // edge toasts.
        assertEquals("1/1", text(summary, R.id.textView_position));
        click(summary, R.id.LinearLayout_previous);
        assertEquals("已经是第一页了", lastToast());
        click(summary, R.id.LinearLayout_next);
        assertEquals("已经是最后一页了", lastToast());

        // 练习本页: the page sorted by type then order, its favourite marked
        click(summary, R.id.LinearLayout_redo);
        ChapterExercisesActivity redo = open(summary, ChapterExercisesActivity.class);
        waitFor(redo.findViewById(R.id.loading_layout), View.GONE);
        // The redo screen holds every mistake of the summary page, four here.
        assertEquals(4, pages(redo).getCount());
        assertTrue(text(page(redo), R.id.textView_questions).startsWith("下列关于偿债能力比率"));
        click(redo, R.id.LinearLayout_next);
        assertTrue(text(page(redo), R.id.textView_questions).startsWith("下列关于货币时间价值"));
        click(redo, R.id.LinearLayout_next);
        click(redo, R.id.LinearLayout_next);
        // The fourth page is the question starred earlier, marked by its visible favourite image.
        assertEquals(View.VISIBLE, page(redo).findViewById(R.id.imageView_isCollection).getVisibility());
        back(redo);

        // 重做 of one question opens at that question
        row(list, 2).findViewById(R.id.textView_redo).performClick();
        redo = open(summary, ChapterExercisesActivity.class);
        waitFor(redo.findViewById(R.id.loading_layout), View.GONE);
        // The row text starts with the question's number, "3.", while the page shows the question
        // without it.
        assertTrue(text(page(redo), R.id.textView_questions).startsWith("杜邦分析体系"));
        back(redo);

        row(list, 0).findViewById(R.id.textView_remove).performClick();
        confirm("您确定学会这道题了吗?");
        // Removing from the summary list goes through the same confirmation as in practice and
        // leaves three rows.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("恭喜您！又学会一道题", lastToast());

        // tab 2: the ranking, four pages, the empty ones saying so
        ((TabLayout) summary.findViewById(R.id.tabLayout_option)).getTabAt(1).select();
        await(() -> "1/4".equals(text(summary, R.id.textView_position)));
        waitFor(summary.findViewById(R.id.loading_layout), View.GONE);
        // The ranking tab is not limited to this user's mistakes, so only a lower bound on its
        // rows is checked.
        assertTrue(list.getAdapter().getCount() >= 4);
        assertTrue(text(row(list, 0), R.id.textView_question).length() > 0);
        for (int page = 2; page <= 4; page++) {
            click(summary, R.id.LinearLayout_next);
            // the favourite marks of the page before may still arrive and hide the loading view first
            final String position = page + "/4";
            await(() -> position.equals(text(summary, R.id.textView_position)));
            waitFor(summary.findViewById(R.id.loading_layout), View.GONE);
            assertEquals(View.VISIBLE, summary.findViewById(R.id.textView_no_wrong).getVisibility());
        }
        click(summary, R.id.LinearLayout_next);
        assertEquals("已经是最后一页了", lastToast());
        // With the server unreachable inside the try block, paging back fails with the timeout
        // toast; closing the resource restores the server.
        try (AutoCloseable down = serverAt(NO_SERVER)) {
            click(summary, R.id.LinearLayout_previous);
            await(() -> "网络连接超时!".equals(lastToast()));
        }

        // the mistakes learnt in 练习本页 are gone when the tab loads again
        ((TabLayout) summary.findViewById(R.id.tabLayout_option)).getTabAt(0).select();
        waitFor(summary.findViewById(R.id.loading_layout), View.GONE);
        // The row removed before the tab switch stays gone: three rows remain.
        assertEquals(3, list.getAdapter().getCount());
        click(summary, R.id.LinearLayout_redo);
        redo = open(summary, ChapterExercisesActivity.class);
        waitFor(redo.findViewById(R.id.loading_layout), View.GONE);
        // Each removal leaves one page fewer: 3 becomes 2, then 1, then 0. The loop values are
        // copied into final locals so the lambda can read them.
        for (int left = 2; left >= 0; left--) {
            click(redo, R.id.LinearLayout_delete);
            confirm("您确定学会这道题了吗?");
            final ChapterExercisesActivity practising = redo;
            final int count = left;
            await(() -> pages(practising).getCount() == count);
        }
        back(redo);
        ((TabLayout) summary.findViewById(R.id.tabLayout_option)).getTabAt(1).select();
        waitFor(summary.findViewById(R.id.loading_layout), View.GONE);
        ((TabLayout) summary.findViewById(R.id.tabLayout_option)).getTabAt(0).select();
        waitFor(summary.findViewById(R.id.textView_no_wrong), View.VISIBLE);
        // After every mistake is learnt, the reloaded tab is empty and shows its no-mistakes text.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void summaryWithoutMistakesSaysSoAndHasNothingToPractise() throws Exception {
        BrowserActivity portal = portal();
        bridge(portal).sendSummaryOfErrors("7005");
        // User 7005 has no mistakes at all, so the summary starts with its no-mistakes text.
        WrongRedoActivity summary = subject(portal, 1, WrongRedoActivity.class);
        waitFor(summary.findViewById(R.id.loading_layout), View.GONE);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.textView_no_wrong).getVisibility());
        click(summary, R.id.LinearLayout_redo);
        assertEquals("当前页面没有错题！", lastToast());
        // The redo button only toasts here; no practice screen is started.
        assertEquals(null, shadowOf(summary).getNextStartedActivity());
    }
}
