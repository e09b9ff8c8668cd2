/*
 * Checks the subject list reached through the portal's bridge: it always shows six subjects, and
 * whether a tapped subject is unlocked follows the user's rights on the server. PortalTest's
 * helpers open the list and tap a row, returning the Intent whose hasAuthority extra carries the
 * right; a pull-to-refresh makes the list fetch its rights again, and a bad user id shows the
 * server's failure message.
 */
package com.seldevel.register;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.activity.accountant.NavigationActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The subject list the bridge opens: the six subjects and the user's rights to them. */
public class SubjectListTest extends AppTest {

    private static NavigationActivity open(String userID) throws Exception {
        BrowserActivity portal = portal();
        bridge(portal).sendExamInfo(userID, 0);
        return PortalTest.subjectList(portal);
    }

    /**
     * A swipe down from y 5 to y 400 in four events 50 ms apart: DOWN first, UP last and two MOVEs
     * between them.
     */
    private static void pull(NavigationActivity navigation) {
        View view = navigation.findViewById(R.id.pull_to_refresh);
        long time = SystemClock.uptimeMillis();
        float[] ys = {5, 40, 300, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, action, 100, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void showsTheSixSubjectsAndWithoutARightNoneIsUnlocked() throws Exception {
        NavigationActivity navigation = open("4011");
        ListView list = (ListView) navigation.findViewById(R.id.listView_subject);
        assertEquals(6, list.getAdapter().getCount());
        // getChildAt reads a laid-out row, so the sixth subject is at child 5.
        assertEquals("经济法", text(list.getChildAt(5), android.R.id.text1));
        for (int row = 0; row < 6; row++) {
            // The default of true makes a missing extra fail the check instead of passing it.
            assertFalse(PortalTest.tapSubject(navigation, row).getBooleanExtra("hasAuthority", true));
        }
    }

    @Test
    public void aPullFetchesARightGrantedMeanwhileWhichUnlocksOnlyItsSubject() throws Exception {
        final NavigationActivity navigation = open("4012");
        assertFalse(PortalTest.tapSubject(navigation, 2).getBooleanExtra("hasAuthority", true));
        // Rights count subjects from 1 and rows from 0, so right "3" belongs to row 2.
        server.grantRight("4012", "3");
        pull(navigation);
        // Here the default is false, so the wait only ends once the refreshed right is present in
        // the Intent.
        await(() -> PortalTest.tapSubject(navigation, 2).getBooleanExtra("hasAuthority", false));
        assertFalse(PortalTest.tapSubject(navigation, 0).getBooleanExtra("hasAuthority", true));
    }

    @Test
    public void aFailureReplyShowsItsMessage() throws Exception {
        BrowserActivity portal = portal();
        // An empty user id makes the server answer with a failure, whose message is shown as the
        // toast.
        bridge(portal).sendExamInfo("", 0);
        startSubjectList(portal);
        assertEquals("参数有误 operid", lastToast());
    }
}
