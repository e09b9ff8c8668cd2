/*
 * Exercises the video screens: the list of a subject's videos, its paging, its sections and tabs,
 * the purchase dialog of charged videos and the player with its double-tap control and download
 * button. Before each test device prepares the downloader, network and media player; videoList
 * then opens the list through the portal's bridge, and player taps a row and waits until the video
 * is being prepared. Loading is awaited through the pull-to-refresh spinner, and rows are counted
 * without the list's header and footer views.
 */
package com.seldevel.register;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadProperties;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.activity.accountant.NavigationActivity;
import com.seldevel.register.activity.accountant.VideoListActivity;
import com.seldevel.register.activity.accountant.VideoPlayerActivity;
import com.seldevel.register.activity.accountant.bean.VideoListBean;
import com.seldevel.register.utils.Utils;
import com.seldevel.register.view.LoadMoreListView;
import com.seldevel.register.view.MJCVideoPlayerStandard;

import java.io.File;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own temporary folder, which device makes the downloads' root.
 */
public class VideoTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUpDevice() {
        device(folder.getRoot());
    }

    /**
     * Downloads go to the test's folder; the network is wifi; playback is Robolectric's media player;
     * FileDownloader's bindService gets the binder of its real service, built by Robolectric (the
     * downloader outlives a test's application: it first lets go of the service of an earlier test).
     * The service, meant for its own process, takes over the process's message flow when created:
     * the flow is handed back to the app's side, as it stays there when the processes are apart.
     * Callbacks reach the main thread one by one, not in the downloader's 10 ms batches: Robolectric
     * empties the main queue when a test ends, and a batch lost there would hold back every later one.
     */
    static void device(File root) {
        // The binding left by an earlier test is released before the new service is registered
        // below.
        FileDownloader.getImpl().unBindService();
        FileDownloader.disableAvoidDropFrame();
        FileDownloadUtils.setDefaultSaveRootPath(root.getAbsolutePath());
        // Every source reports a 60 000 ms duration and no preparation delay, so preparing
        // finishes as soon as the media player is asked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The service class follows the downloader's processNonSeparate property, so the component
        // registered below is the one the downloader binds.
        Class<? extends Service> type = FileDownloadProperties.getImpl().processNonSeparate
                ? FileDownloadService.SharedMainProcessService.class : FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(app, type);
        // The service is created by Robolectric and its binder taken straight from onBind with the
        // same Intent.
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // From here on a bindService call for that component receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), binder);
    }

    /** The portal's bridge opens the subject list; tapping the subject at `subject` opens its videos. */
    static VideoListActivity videoList(String user, int subject) throws Exception {
        BrowserActivity portal = portal();
        // Opening the subject list here needs no exam info; the bridge call passes only the
        // operation id and the user.
        bridge(portal).sendOperationID("zk", user);
        NavigationActivity navigation = startSubjectList(portal);
        final ListView subjects = (ListView) navigation.findViewById(R.id.listView_subject);
        // Unlike the course rows of the review tests, the subject is used directly as a 0-based
        // position.
        subjects.performItemClick(null, subject, subject);
        VideoListActivity list = startNext(navigation, VideoListActivity.class);
        awaitLoaded(list);
        return list;
    }

    /** Waits until the refresh spinner is gone. */
    static void awaitLoaded(VideoListActivity list) throws Exception {
        final ViewGroup pull = (ViewGroup) list.findViewById(R.id.pull_to_refresh);
        await(() -> pull.getChildAt(0).getVisibility() == View.GONE);
    }

    static ListView videos(VideoListActivity list) {
        return (ListView) list.findViewById(R.id.listView_video);
    }

    static int rows(VideoListActivity list) {
        ListView view = videos(list);
        // Header and footer views count in getCount, so a list showing 30 videos returns 30 here
        // only after they are taken off.
        return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    static String title(VideoListActivity list, int row) {
        // Row 0 is the first video below the header, and the section text of its bean is its
        // title.
        return ((VideoListBean) videos(list).getItemAtPosition(videos(list).getHeaderViewsCount() + row)).section;
    }

    /** The user taps the video row `row` (below the header). */
    static void tapVideo(VideoListActivity list, int row) {
        int position = videos(list).getHeaderViewsCount() + row;
        videos(list).performItemClick(null, position, position);
    }

    /** The user taps the video row `row`; its player opens and prepares the video (its address has arrived). */
    static VideoPlayerActivity player(VideoListActivity list, int row) throws Exception {
        tapVideo(list, row);
        VideoPlayerActivity player = startNext(list, VideoPlayerActivity.class);
        MJCVideoPlayerStandard view = (MJCVideoPlayerStandard) player.findViewById(R.id.videoPlayer);
        // Preparing means the player has its address and has started loading the video.
        await(() -> view.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING);
        return player;
    }

    /** The user stops scrolling at the last row. */
    static void scrollToEnd(VideoListActivity list) {
        LoadMoreListView view = (LoadMoreListView) videos(list);
        // Selecting the last row and laying the list out puts the end on screen; the idle scroll
        // state then lets the list load its next page.
        view.setSelection(view.getCount() - 1);
        layOut(view);
        view.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Taps the section named `name` in the grid (header or popup). */
    static void tapSection(GridView grid, String name) {
        // Only the grid's laid-out children are searched, so a section not laid out is not found
        // and gives the AssertionError.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView section = (TextView) grid.getChildAt(i).findViewById(R.id.textView_section);
            if (section.getText().toString().equals(name)) {
                section.performClick();
                return;
            }
        }
        throw new AssertionError("no section " + name);
    }

    /** The renderer hands the player's texture view its surface, as a device does once it is drawn. */
    static void provideSurface() {
        // The listener of the shared texture view gets a new SurfaceTexture of 320 by 180, which
        // the player needs before it can play.
        JCMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static void doubleTap(View view) throws Exception {
        // The 600 ms wait comes before the two taps, which follow each other with no pause and so
        // form the double tap.
        Thread.sleep(600);
        tap(view);
        tap(view);
    }

    @Test
    public void videoListLoadsPagesUntilRowCount() throws Exception {
        VideoListActivity list = videoList("5001", 2);
        assertEquals("财务成本管理", text(list, R.id.textView_title));
        // The first page of the all-sections list holds 30 videos.
        assertEquals(30, rows(list));
        // a page of the list that another section has since replaced fails: it is not reported
        try (AutoCloseable down = serverAt(NO_SERVER)) {
            scrollToEnd(list);
            // The next-page request is still running after the scroll; waiting until requests have
            // ended keeps its failure inside the window where the server is down.
            while (!requestsEnded()) {
                Thread.sleep(20);
            }
        }
        GridView grid = (GridView) list.findViewById(R.id.gridView);
        tapSection(grid, "第一章");
        awaitLoaded(list);
        assertEquals(1, rows(list));
        // The page request failed after the section had changed, so no network-failure toast is
        // shown.
        assertNotEquals("网络连接失败", lastToast());
        tapSection(grid, "全部");
        awaitLoaded(list);
        assertEquals(30, rows(list));
        scrollToEnd(list);
        // The second page adds the last 2 videos, 32 in all.
        await(() -> rows(list) == 32);
        assertEquals("第一章 财务管理基本原理精讲", title(list, 0));
        scrollToEnd(list);
        // A scroll past the last page only toasts and leaves the 32 rows as they are.
        assertEquals("亲!没有更多了", lastToast());
        assertEquals(32, rows(list));
    }

    @Test
    public void sectionsFromHeaderAndPopupReloadAndEmptySectionShowsTips() throws Exception {
        VideoListActivity list = videoList("5002", 2);
        tapSection((GridView) list.findViewById(R.id.gridView), "第一章");
        awaitLoaded(list);
        assertEquals(1, rows(list));
        assertEquals("第一章 财务管理基本原理精讲", title(list, 0));
        click(list, R.id.textView_section);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        tapSection((GridView) popup.getContentView().findViewById(R.id.gridView), "第四章");
        // Picking a section in the popup also dismisses it.
        assertFalse(popup.isShowing());
        awaitLoaded(list);
        assertEquals("第四章", text(list, R.id.textView_section));
        assertEquals(0, rows(list));
        // A section with no videos shows the tips text instead of rows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.textView_tips).getVisibility());
    }

    @Test
    public void tabsSwitchBetweenCoursesOneAndTwo() throws Exception {
        VideoListActivity list = videoList("5003", 2);
        GridView grid = (GridView) list.findViewById(R.id.gridView);
        tapSection(grid, "第二章");
        awaitLoaded(list);
        TabLayout tabs = (TabLayout) list.findViewById(R.id.tabLayout_subject);
        tabs.getTabAt(1).select();
        awaitLoaded(list);
        // Switching the tab resets the section chosen before to the all-sections choice.
        assertEquals("全部", text(list, R.id.textView_section));
        // The grid's container is 100 dp high, converted to pixels for this screen.
        assertEquals(Utils.dip2px(list, 100), ((View) grid.getParent()).getLayoutParams().height);
        assertEquals(2, rows(list));
        assertEquals("第一章 总论精讲", title(list, 0));
        click(list, R.id.textView_section);
        GridView sections = (GridView) popup().getContentView().findViewById(R.id.gridView);
        // The popup lists the 8 sections of the second course.
        assertEquals(8, sections.getAdapter().getCount());
        tabs.getTabAt(0).select();
        awaitLoaded(list);
        assertEquals("第一章 税法总论精讲", title(list, 0));
    }

    @Test
    public void chargedVideoWithoutRightShowsPurchaseDialogWhoseDetailsCloseTheVideoScreens() throws Exception {
        VideoListActivity list = videoList("5004", 0);
        assertEquals("第二章 增值税法精讲", title(list, 1));
        tapVideo(list, 1);
        // A charged video without the right shows the purchase dialog instead of starting the
        // player.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("此视频为收费视频，您需要购买才能查看！", message(dialog));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog finishes the video list itself.
        assertTrue(list.isFinishing());
    }

    @Test
    public void chargedVideoWithRightOpensThePlayer() throws Exception {
        // Right "1" belongs to subject 0, rows counting from 0 and rights from 1.
        server.grantRight("5005", "1");
        VideoPlayerActivity player = player(videoList("5005", 0), 1);
        MJCVideoPlayerStandard view = (MJCVideoPlayerStandard) player.findViewById(R.id.videoPlayer);
        assertEquals("http://video.kaoshi.example/video/12.mp4", view.url);
    }

    @Test
    public void playerPlaysPausesOnDoubleTapAndDownloads() throws Exception {
        // Row 0 opens the player with no right granted, unlike row 1 above.
        VideoPlayerActivity player = player(videoList("5006", 0), 0);
        MJCVideoPlayerStandard view = (MJCVideoPlayerStandard) player.findViewById(R.id.videoPlayer);
        assertEquals("http://video.kaoshi.example/video/11.mp4", view.url);
        doubleTap(view.textureViewContainer);
        // The first double tap asks for playback, but without a surface the player stays in
        // preparing.
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, view.currentState);
        provideSurface();
        // Once the surface exists, playback starts and the shadow media player reports playing.
        await(() -> view.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
        assertTrue(JCMediaManager.instance().mediaPlayer.isPlaying());
        doubleTap(view.textureViewContainer);
        // A second double tap pauses both the view and the media player, and a third resumes.
        assertEquals(JCVideoPlayer.CURRENT_STATE_PAUSE, view.currentState);
        assertFalse(JCMediaManager.instance().mediaPlayer.isPlaying());
        doubleTap(view.textureViewContainer);
        assertTrue(JCMediaManager.instance().mediaPlayer.isPlaying());

        click(player, R.id.button_download);
        assertEquals("已加入缓存列表", lastToast());
        File file = new File(folder.getRoot(), "11.mp4");
        // The downloaded file is named after the last segment of the video's address, and the wait
        // ends once all its 2048 bytes are written.
        await(() -> file.length() == 2048);
        click(player, R.id.button_download);
        // A second click on a video already queued only toasts and adds nothing.
        assertEquals("已在缓存列表中", lastToast());
    }
}
