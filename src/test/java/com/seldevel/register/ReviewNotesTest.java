/*
 * Exercises the cloud notes sheet and the error report popup of a chapter practice page against
 * the test server. The notes test first has 31 users each save a note on the same question. Then,
 * as the first user again, it checks paging by 30, toggling a thumbs-up and keeping it, and
 * writing, changing and deleting the user's own note. The report test checks that a blank submit
 * is refused, then submits a report and reads the newest stored report from the server's private
 * feedback field.
 */
package com.seldevel.register;

import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.activity.accountant.ChapterExercisesActivity;
import com.seldevel.register.activity.accountant.ChapterExercisesListActivity;
import com.seldevel.register.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.seldevel.register.ReviewTest.chapterButton;
import static com.seldevel.register.ReviewTest.chapterList;
import static com.seldevel.register.ReviewTest.confirm;
import static com.seldevel.register.ReviewTest.page;
import static com.seldevel.register.ReviewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notes and error reports of a practice page. */
public class ReviewNotesTest extends AppTest {

    /** The notes sheet the page's 云笔记 opens. */
    static BottomSheetDialog notes(ChapterExercisesActivity exercises) throws Exception {
        page(exercises).findViewById(R.id.textView_cloud_notes).performClick();
        // The sheet opens only after the page's request, so the wait needs the newest dialog to be
        // a showing BottomSheetDialog and not an earlier dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text in the note editor and saves; waits for the editor to close. */
    static void save(String text) throws Exception {
        // Uses the editor the caller has already opened; saving may close it only later, so the
        // wait ends once it is hidden.
        final PopupWindow editor = popup();
        ((EditText) editor.getContentView().findViewById(R.id.editText_note)).setText(text);
        editor.getContentView().findViewById(R.id.textView_save).performClick();
        await(() -> !editor.isShowing());
    }

    static RecyclerView noteList(android.app.Dialog sheet) {
        RecyclerView list = (RecyclerView) sheet.findViewById(R.id.listView_note);
        // Idles 100 ms so that pending layout and binding run before callers read rows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list;
    }

    /** Scrolls the notes to their end, as a fling of the user would. */
    static void scrollToEnd(RecyclerView list) {
        // Scrolls to the last loaded item, which makes the list load its next page; the 3 s idle
        // lets the smooth scroll finish.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    static TextView thumbsUp(RecyclerView list, int index) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The row must be bound: a position that is not laid out gives a null view holder.
        return (TextView) list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.textView_thumbs_up);
    }

    @Test
    public void notesLoadByThirtyWithThumbsUpsAndTheUsersOwnNote() throws Exception {
        // 31 users write a note on the first question of 会计 第二章 through the notes sheet.
        ChapterExercisesListActivity list = chapterList("7050", 2);
        ListView rows = (ListView) list.findViewById(R.id.expandableLayoutListView);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.textView_zjlx).performClick();
        Intent practice = shadowOf(list).getNextStartedActivity();
        BrowserActivity portal = portal();
        // i runs from 60 to 90, so 31 users, "7060" to "7090", one more than a page of 30.
        for (int i = 60; i <= 90; i++) {
            bridge(portal).sendExamInfo("70" + i, 0);
            // Each writer is a fresh practice screen built from the same Intent, so every note
            // lands on the same question.
            ActivityController<ChapterExercisesActivity> writer = Robolectric.buildActivity(ChapterExercisesActivity.class, practice).setup();
            waitFor(writer.get().findViewById(R.id.loading_layout), View.GONE);
            notes(writer.get()).findViewById(R.id.textView_add_note).performClick();
            save("笔记" + i);
            // The writer is torn down before the next user is switched in.
            writer.pause().stop().destroy();
        }
        // The user switches back to 7050, who has written no note, which is why the write tips
        // show below.
        bridge(portal).sendExamInfo("7050", 0);

        ChapterExercisesActivity exercises = chapterButton(list, 1, R.id.textView_zjlx);
        BottomSheetDialog sheet = notes(exercises);
        final RecyclerView notes = noteList(sheet);
        // The first page holds 30 of the 31 notes.
        assertEquals(30, notes.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.textView_write_tips).getVisibility());
        String liked = text(notes.findViewHolderForAdapterPosition(0).itemView, R.id.textView_note);
        thumbsUp(notes, 0).performClick();
        // The thumbs-up count resource filled with 1 after the tap.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cloud_notes_thumbs_up, "1"), thumbsUp(notes, 0).getText().toString());
        scrollToEnd(notes);
        // The 31st note arrives with the second page; a further scroll finds nothing more and
        // toasts.
        await(() -> notes.getAdapter().getItemCount() == 31);
        scrollToEnd(notes);
        assertEquals("没有更多了", lastToast());

        // Coming back: the thumbs-up is stored (the liked note leads, marked); a second tap takes it back.
        sheet.dismiss();
        sheet = notes(exercises);
        RecyclerView again = noteList(sheet);
        // After reopening, the liked note leads the list at position 0.
        assertEquals(liked, text(again.findViewHolderForAdapterPosition(0).itemView, R.id.textView_note));
        thumbsUp(again, 0).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cloud_notes_thumbs_up, "0"), thumbsUp(again, 0).getText().toString());

        // The user's own note: blank refused, written, changed, deleted.
        sheet.findViewById(R.id.textView_write_tips).performClick();
        // Saving empty text is refused, and the editor stays open.
        popup().getContentView().findViewById(R.id.textView_save).performClick();
        assertEquals("输入内容不能为空！", lastToast());
        assertTrue(popup().isShowing());
        save("我的笔记");
        assertEquals("我的笔记", text(sheet.findViewById(R.id.LinearLayout_note), R.id.textView_note));
        assertEquals("修改笔记", text(sheet.findViewById(R.id.LinearLayout_note), R.id.textView_add_note));
        sheet.findViewById(R.id.textView_add_note).performClick();
        // The editor opens filled with the saved note.
        assertEquals("我的笔记", ((EditText) popup().getContentView().findViewById(R.id.editText_note)).getText().toString());
        save("改过的笔记");
        sheet.dismiss();
        sheet = notes(exercises);
        assertEquals("改过的笔记", text(sheet.findViewById(R.id.LinearLayout_note), R.id.textView_note));
        sheet.findViewById(R.id.imageView_delete).performClick();
        // Deleting asks for confirmation; confirm answers the dialog that shows this message.
        confirm("您确认要删除这条笔记吗？");
        // The write tips come back once the delete has completed.
        waitFor(sheet.findViewById(R.id.textView_write_tips), View.VISIBLE);
        sheet.dismiss();
        sheet = notes(exercises);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.textView_write_tips).getVisibility());
        assertEquals("+写笔记", text(sheet.findViewById(R.id.LinearLayout_note), R.id.textView_add_note));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void errorReportRefusesBlankDetailsThenReachesTheServer() throws Exception {
        ChapterExercisesActivity exercises = chapterButton(chapterList("7006", 1), 1, R.id.textView_zjlx);
        page(exercises).findViewById(R.id.textView_feedback).performClick();
        final PopupWindow report = popup();
        // Blank details are refused before anything is sent, and the popup stays open.
        report.getContentView().findViewById(R.id.textView_submit).performClick();
        assertEquals("输入内容不能为空！", lastToast());
        assertTrue(report.isShowing());

        // Choosing the answer option means ErrorType must equal what Utils maps this radio button
        // to.
        report.getContentView().findViewById(R.id.radioButton_feedback_answer).performClick();
        ((EditText) report.getContentView().findViewById(R.id.editText_details)).setText("答案应为B");
        report.getContentView().findViewById(R.id.textView_submit).performClick();
        await(() -> !report.isShowing());
        assertEquals("反馈提交成功！", lastToast());

        // No route reads reports back: the server's record of them.
        java.lang.reflect.Field field = server.getClass().getDeclaredField("feedback");
        field.setAccessible(true);
        List<Map<String, Object>> reports = (List<Map<String, Object>>) field.get(server);
        Map<String, Object> stored = reports.get(reports.size() - 1);
        assertEquals(10201, stored.get("QId"));
        assertEquals(Utils.getFeedbackType(R.id.radioButton_feedback_answer), stored.get("ErrorType"));
        assertEquals("答案应为B", stored.get("Describe"));
        assertEquals(7006, stored.get("operid"));
        // version is the app's version name with an "Android:" prefix.
        assertEquals("Android:" + Utils.getVersionName(exercises), stored.get("version"));
    }
}
