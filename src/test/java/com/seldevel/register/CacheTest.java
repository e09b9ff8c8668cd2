/*
 * Tests the video cache screens: the cache overview, the local list that plays and deletes
 * finished files, and pausing and resuming a running download. The overview shows a row only for
 * downloads and for course folders that exist on disk. Each test gets a new temporary folder,
 * which is handed to VideoTest.device, so files and downloads do not carry over between tests.
 * Downloads start from the player's download button and are followed through FileDownloader's
 * status for the video URL and its target file.
 */
package com.seldevel.register;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.seldevel.register.activity.LocalVideoPlay.LocalVideoListActivity;
import com.seldevel.register.activity.accountant.PimaryCacheActivity;
import com.seldevel.register.activity.accountant.VideoListActivity;
import com.seldevel.register.activity.accountant.VideoPlayerActivity;
import com.seldevel.register.view.MJCVideoPlayerStandard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CacheTest extends AppTest {
    /**
     * A new folder for each test. The tests expect a download at its root and course folders under
     * its ".video" directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUpDevice() {
        VideoTest.device(folder.getRoot());
    }

    /**
     * The toast checks that the tap queued the download.
     */
    private static void download(VideoPlayerActivity player) {
        click(player, R.id.button_download);
        assertEquals("已加入缓存列表", lastToast());
    }

    /**
     * findViewByPosition gives null for a row that is not laid out, so the tests only ask for the
     * first row.
     */
    private static View row(LocalVideoListActivity local, int position) {
        RecyclerView recycler = (RecyclerView) local.findViewById(R.id.recyclerView);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private static String name(LocalVideoListActivity local, int position) {
        return text(row(local, position), R.id.textView_fileName);
    }

    private static int rows(LocalVideoListActivity local) {
        return ((RecyclerView) local.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** The resource the row's download button shows. */
    private static int icon(LocalVideoListActivity local, int position) {
        // Compared with R.drawable ids through Robolectric's record of the resource each drawable
        // was created from.
        ImageView button = (ImageView) row(local, position).findViewById(R.id.imageView_download);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * A row counts as finished once its progress bar is GONE.
     */
    private static boolean done(LocalVideoListActivity local, int position) {
        return row(local, position).findViewById(R.id.progressBar_download).getVisibility() == View.GONE;
    }

    /**
     * Waits for the rows to show what FileDownloader reported. Its callbacks reach the main thread and the
     * row is redrawn in a later frame, and Robolectric's clock stands still unless moved: it is moved on
     * while waiting, as time passes on a device.
     */
    private static void awaitRows(Callable<Boolean> condition) throws Exception {
        await(() -> {
            // Moves the clock 10 ms on each check of await, which itself sleeps 20 ms between
            // checks and fails after 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.call();
        });
    }

    /**
     * Creates an empty file and any missing parent folders; an empty file is enough for its
     * folder's row to appear.
     */
    private static void touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
    }

    @Test
    public void cacheShowsRowsOnlyForDownloadsAndExistingFoldersAndOpensTheirLists() throws Exception {
        // With nothing downloaded and no course folder, all three rows start hidden.
        VideoListActivity list = VideoTest.videoList("5010", 0);
        PimaryCacheActivity cache = startNextAfterClick(list, R.id.imageView_cache, PimaryCacheActivity.class);
        assertEquals(View.GONE, cache.findViewById(R.id.LinearLayout_cache).getVisibility());
        assertEquals(View.GONE, cache.findViewById(R.id.LinearLayout_cjkjsw).getVisibility());
        assertEquals(View.GONE, cache.findViewById(R.id.LinearLayout_jjfjc).getVisibility());

        // Only the CJKJSW folder gets a file, so only its row appears; the JJFJC row stays hidden.
        touch(new File(folder.getRoot(), ".video/CJKJSW/kjsw-1.mp4"));
        download(VideoTest.player(list, 0));
        // A new cache screen is started so that it reflects the download and the file.
        cache = startNextAfterClick(list, R.id.imageView_cache, PimaryCacheActivity.class);
        assertEquals(View.VISIBLE, cache.findViewById(R.id.LinearLayout_cache).getVisibility());
        assertEquals(View.VISIBLE, cache.findViewById(R.id.LinearLayout_cjkjsw).getVisibility());
        assertEquals(View.GONE, cache.findViewById(R.id.LinearLayout_jjfjc).getVisibility());
        LocalVideoListActivity downloads = startNextAfterClick(cache, R.id.LinearLayout_cache, LocalVideoListActivity.class);
        assertEquals("我的下载", text(downloads, R.id.textView_title));
        // The download row shows the video's title, while the folder row shows the file's name.
        assertEquals("第一章 税法总论精讲 税法总论的重点和难点讲解", name(downloads, 0));
        LocalVideoListActivity course = startNextAfterClick(cache, R.id.LinearLayout_cjkjsw, LocalVideoListActivity.class);
        assertEquals("初级会计实务", text(course, R.id.textView_title));
        assertEquals("kjsw-1.mp4", name(course, 0));
    }

    @Test
    public void localListPlaysAFinishedDownloadAndDeletesTheSelectedFiles() throws Exception {
        VideoListActivity list = VideoTest.videoList("5011", 0);
        download(VideoTest.player(list, 0));
        File file = new File(folder.getRoot(), "11.mp4");
        // Waits on FileDownloader itself, so the file at the folder root is complete before the
        // list is opened.
        await(() -> FileDownloader.getImpl().getStatus("http://video.kaoshi.example/video/11.mp4", file.getAbsolutePath())
                == FileDownloadStatus.completed);
        PimaryCacheActivity cache = startNextAfterClick(list, R.id.imageView_cache, PimaryCacheActivity.class);
        LocalVideoListActivity local = startNextAfterClick(cache, R.id.LinearLayout_cache, LocalVideoListActivity.class);
        assertTrue(done(local, 0));
        // Tapping a finished row plays it in the list's own player from a file: URL.
        // provideSurface lets playback reach the playing state.
        row(local, 0).performClick();
        MJCVideoPlayerStandard player = (MJCVideoPlayerStandard) local.findViewById(R.id.videoPlayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(player.url.startsWith("file:") && player.url.endsWith("/11.mp4"));
        VideoTest.provideSurface();
        await(() -> player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);

        // A long press enters selection: the delete bar and the row's check mark appear. Delete
        // then removes both the file and the row.
        row(local, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, local.findViewById(R.id.textView_delete).getVisibility());
        assertEquals(View.VISIBLE, row(local, 0).findViewById(R.id.imageView_check).getVisibility());
        click(local, R.id.textView_delete);
        assertFalse(file.exists());
        assertEquals(0, rows(local));
        // With its only download gone, the cache screen hides the download row again.
        cache = startNextAfterClick(list, R.id.imageView_cache, PimaryCacheActivity.class);
        assertEquals(View.GONE, cache.findViewById(R.id.LinearLayout_cache).getVisibility());
    }

    /** A video server that sends the first half of the file and the rest only once released. */
    private static ServerSocket slowServer(CountDownLatch release) throws Exception {
        // Port 0 picks a free port. The accept loop ends when the test's try-with-resources closes
        // the socket. Each connection gets its own thread, so a held-back answer blocks only that
        // connection.
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answerSlowly(socket, release)).start();
                } catch (Exception ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    private static void answerSlowly(Socket socket, CountDownLatch release) {
        try (Socket closing = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Reads up to the blank line that ends the request headers; the request itself is not
            // looked at.
            while (!in.readLine().isEmpty()) {
            }
            OutputStream out = socket.getOutputStream();
            // Announces 2048 bytes but sends only 1024, so the download stays in progress until
            // release is counted down.
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes());
            out.write(new byte[1024]);
            out.flush();
            release.await();
            out.write(new byte[1024]);
            out.flush();
        } catch (Exception ignored) {
        }
    }

    @Test
    public void downloadButtonPausesARunningDownloadAndStartsItAgain() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        try (ServerSocket slow = slowServer(release)) {
            VideoListActivity list = VideoTest.videoList("5012", 0);
            VideoPlayerActivity player = VideoTest.player(list, 0);
            File file = new File(folder.getRoot(), "11.mp4");
            final LocalVideoListActivity local;
            // While this is open, the app's requests go to the slow server. After it closes, the
            // address is back to the shared local server.
            try (AutoCloseable slowly = serverAt("http://127.0.0.1:" + slow.getLocalPort())) {
                download(player);
                await(() -> FileDownloader.getImpl().getStatus("http://video.kaoshi.example/video/11.mp4", file.getAbsolutePath())
                        == FileDownloadStatus.progress);
                PimaryCacheActivity cache = startNextAfterClick(list, R.id.imageView_cache, PimaryCacheActivity.class);
                local = startNextAfterClick(cache, R.id.LinearLayout_cache, LocalVideoListActivity.class);
                // A running download shows the pause icon and a visible progress bar.
                assertEquals(R.drawable.pause, icon(local, 0));
                assertFalse(done(local, 0));

                // The tap pauses the download before the latch lets the slow answer finish, so no
                // completed file exists afterwards.
                row(local, 0).findViewById(R.id.imageView_download).performClick();
                release.countDown();
                awaitRows(() -> icon(local, 0) == R.drawable.start_download);
                assertFalse(file.exists());
            }

            // A second tap starts the download again. The row ends finished with the start icon,
            // and the file has the full 2048 bytes.
            row(local, 0).findViewById(R.id.imageView_download).performClick();
            awaitRows(() -> done(local, 0));
            assertEquals(R.drawable.start_download, icon(local, 0));
            assertEquals(2048, file.length());
        }
    }
}
