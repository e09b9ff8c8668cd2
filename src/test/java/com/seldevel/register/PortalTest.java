/*
 * Exercises the bridge calls the portal's page makes and the screens they lead to. Each test opens
 * the portal and makes a bridge call as its page would. It then waits for the subject list to fill
 * and taps a row, checking the Intent's target and extras or the screen built from it. Back
 * navigation is checked inside the portal's WebView history, from the subject list, from the mock
 * exam and after the paid-video dialog; leaving these screens must bring the portal back to the
 * exam page.
 */
package com.seldevel.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.activity.accountant.ChapterExercisesListActivity;
import com.seldevel.register.activity.accountant.CollectionListActivity;
import com.seldevel.register.activity.accountant.NavigationActivity;
import com.seldevel.register.activity.accountant.VideoListActivity;
import com.seldevel.register.activity.accountant.WrongRedoActivity;
import com.seldevel.register.activity.accountant.bean.VideoListBean;
import com.seldevel.register.activity.mock_exam.MockExamActivity;
import com.seldevel.register.event_bus_inter.MockExamDataEvent;
import com.seldevel.register.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exam portal and the calls its page makes on the bridge. */
public class PortalTest extends AppTest {

    /** The subject list the portal opened, once the rights reply has filled it. */
    static NavigationActivity subjectList(BrowserActivity portal) throws Exception {
        // Rows exist only once the rights reply has filled the list, so waiting for a first child
        // is what makes row taps work.
        final NavigationActivity navigation = startSubjectList(portal);
        final ListView list = (ListView) navigation.findViewById(R.id.listView_subject);
        await(() -> list.getChildCount() > 0);
        return navigation;
    }

    static void tap(NavigationActivity navigation, int row) {
        // ListView.performItemClick returns true only when an item click listener handled the tap,
        // so the assertion fails if the list has none.
        assertTrue(shadowOf((ListView) navigation.findViewById(R.id.listView_subject)).performItemClick(row));
    }

    /** Taps the subject in the given row and returns the Intent it started. */
    static Intent tapSubject(NavigationActivity navigation, int row) {
        // Returns the Intent without building the activity, so callers can check only its target
        // and extras.
        tap(navigation, row);
        return shadowOf(navigation).getNextStartedActivity();
    }

    @Test
    public void backStepsBackThroughThePortalsPagesThenClosesIt() {
        BrowserActivity portal = portal();
        // Kept to compare with the URL that back navigation should return to.
        String examPage = loadedUrl(portal);
        // Robolectric's WebView renders nothing, so it records the pages seen as its engine would:
        // the exam page, then a link followed inside it.
        shadowOf(webView(portal)).pushEntryToHistory(examPage);
        shadowOf(webView(portal)).pushEntryToHistory(Constant.getHostURL("zk") + Constant.Simulate);
        // First back: the WebView can still go back, so the portal stays open and shows the exam
        // page.
        portal.onBackPressed();
        assertFalse(portal.isFinishing());
        assertEquals(examPage, webView(portal).getUrl());
        // Second back: the history is used up, so the activity finishes.
        portal.onBackPressed();
        assertTrue(portal.isFinishing());
    }

    @Test
    public void operationIdOpensTheSubjectListLeadingToTheVideosOfItsType() throws Exception {
        BrowserActivity portal = portal();
        // Type 2 from the bridge becomes VideoType; the course id and title come with the tapped
        // row, here row 1 with course 2, while row 0 gives course 1 in the next test.
        bridge(portal).sendOperationID("zk", "4001", 2);
        NavigationActivity navigation = subjectList(portal);
        tap(navigation, 1);
        VideoListActivity videos = startNext(navigation, VideoListActivity.class);
        Intent video = videos.getIntent();
        assertEquals(2, video.getIntExtra("VideoType", -1));
        assertEquals(2, video.getIntExtra("courseid", -1));
        assertEquals("会计", text(videos, R.id.textView_title));
    }

    @Test
    public void examInfoOpensTheSubjectListLeadingToTheChaptersOfItsType() throws Exception {
        BrowserActivity portal = portal();
        // Type 1 from the bridge travels on to the chapter list's type extra.
        bridge(portal).sendExamInfo("4001", 1);
        Intent chapters = tapSubject(subjectList(portal), 0);
        assertEquals(ChapterExercisesListActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(1, chapters.getIntExtra("type", -1));
        assertEquals(1, chapters.getIntExtra("courseid", -1));
        assertEquals("税法", chapters.getStringExtra("title"));
    }

    @Test
    public void favouritesAndErrorSummaryOpenTheSubjectListsLeadingToTheirScreens() throws Exception {
        BrowserActivity portal = portal();
        bridge(portal).sendFavListInfo("4001");
        // Each bridge call opens its own subject list, and the tapped subject leads to the screen
        // of that call.
        assertEquals(CollectionListActivity.class.getName(), tapSubject(subjectList(portal), 5).getComponent().getClassName());
        bridge(portal).sendSummaryOfErrors("4001");
        assertEquals(WrongRedoActivity.class.getName(), tapSubject(subjectList(portal), 4).getComponent().getClassName());
    }

    @Test
    public void mockExamDataOpensTheMockExamAndLeavingItLoadsTheSimulatePage() throws Exception {
        BrowserActivity portal = portal();
        // The subject list this call opens is not needed and is closed at once; the "cj" host is
        // the one the simulate page must be loaded from at the end.
        bridge(portal).sendOperationID("cj", "4001");
        startNext(portal, NavigationActivity.class).finish();
        // The string ids are parsed to numbers, and 7200 seconds become 7200000 milliseconds in
        // the event.
        bridge(portal).setMockExamData("税法全真模拟试卷（一）", "1", "4001", "1", 7200);
        MockExamActivity exam = startNext(portal, MockExamActivity.class);
        MockExamDataEvent event = (MockExamDataEvent) exam.getIntent().getSerializableExtra("MockExamDataEvent");
        assertEquals(1, event.getSid());
        assertEquals(4001, event.getOperid());
        assertEquals(1, event.getKid());
        assertEquals(7200000L, event.getTime());
        assertEquals("税法全真模拟试卷（一）", text(exam, R.id.textView_title));
        // Back asks before leaving; the negative button is the one that leaves and makes the
        // portal load the simulate page.
        exam.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exam.isFinishing());
        assertEquals(Constant.getHostURL("cj") + Constant.Simulate, loadedUrl(portal));
    }

    @Test
    public void mockExamDataWithNumbersThatDoNotParseGivesTheEventOfZeros() {
        BrowserActivity portal = portal();
        // Sid "一" does not parse, so even though "4001" and "1" would, the ids checked below add
        // up to 0 and the time is 0.
        bridge(portal).setMockExamData("试卷", "一", "4001", "1", 60);
        Intent intent = shadowOf(portal).getNextStartedActivity();
        assertEquals(MockExamActivity.class.getName(), intent.getComponent().getClassName());
        MockExamDataEvent event = (MockExamDataEvent) intent.getSerializableExtra("MockExamDataEvent");
        assertEquals("试卷", event.getTitle());
        assertEquals(0, event.getSid() + event.getOperid() + event.getKid());
        assertEquals(0L, event.getTime());
    }

    @Test
    public void backFromTheSubjectListLoadsTheExamPageAgain() throws Exception {
        BrowserActivity portal = portal();
        String examPage = loadedUrl(portal);
        // The WebView is moved off the exam page first, so the check below shows that back from
        // the list loads the exam page again.
        webView(portal).loadUrl(Constant.getHostURL("zk") + Constant.Simulate);
        bridge(portal).sendExamInfo("4001", 0);
        NavigationActivity navigation = subjectList(portal);
        navigation.onBackPressed();
        assertTrue(navigation.isFinishing());
        assertEquals(examPage, loadedUrl(portal));
    }

    @Test
    public void askingToBuyAPaidVideoClosesTheVideoScreensAndLeavesThePortalOnItsExamPage() throws Exception {
        BrowserActivity portal = portal();
        String examPage = loadedUrl(portal);
        bridge(portal).sendOperationID("zk", "4002", 0);
        NavigationActivity navigation = subjectList(portal);
        tap(navigation, 0);
        VideoListActivity videos = startNext(navigation, VideoListActivity.class);
        final ListView list = (ListView) videos.findViewById(R.id.listView_video);
        // Polls until the video list holds a charged item; only such a row brings up the buy
        // dialog.
        await(() -> paidRow(list) >= 0);
        // The portal is moved away from the exam page before buying, so the last check proves the
        // exam page is loaded again.
        webView(portal).loadUrl(Constant.getHostURL("zk") + Constant.Simulate);
        int row = paidRow(list);
        // The row may not be laid out, so no view is passed; the position and the adapter's id are
        // what identify the tapped item.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        // Accepting closes both video screens, while the portal stays open.
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(videos.isFinishing());
        assertTrue(navigation.isFinishing());
        assertFalse(portal.isFinishing());
        assertEquals(examPage, loadedUrl(portal));
    }

    /**
     * Returns the first position whose item is a VideoListBean with a nonzero isCharge, or -1 when
     * there is no adapter or no such item; the adapter null check in the loop condition lets await
     * poll before the list is set up.
     */
    private static int paidRow(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof VideoListBean && ((VideoListBean) item).isCharge != 0) {
                return i;
            }
        }
        return -1;
    }
}
