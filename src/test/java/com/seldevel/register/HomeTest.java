/*
 * Robolectric tests drive the home screen, started from the package's launch intent, and also
 * check that the drawer screen, the pager and accountant screens and the browser portal build and
 * show what they should. Each test builds its own activities. The double-back test also uses the
 * activity registry on the application instance, which outlives a single activity.
 */
package com.seldevel.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.seldevel.register.activity.BrowserActivity;
import com.seldevel.register.activity.Main2Activity;
import com.seldevel.register.activity.MainActivity;
import com.seldevel.register.activity.Main_VierPager;
import com.seldevel.register.activity.LocalVideoPlay.LocalVideoListActivity;
import com.seldevel.register.activity.accountant.AccountantActivity;
import com.seldevel.register.application.HRapplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Asserts that the launcher intent targets MainActivity before building it, so every test here
     * fails if the launcher entry moves; setup() runs the activity through create, start and
     * resume.
     */
    static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void examTilesOpenThePortalAndTheCacheTileTheLocalList() {
        MainActivity main = launch();
        // Parallel to titles: tiles[i] must open a page titled titles[i], so adding a tile means
        // adding its title at the same index.
        int[] tiles = {R.id.layout_kj_work, R.id.layout_kj_first, R.id.layout_kj_second, R.id.layout_kj_zhuce,
                R.id.layout_kj_zquan, R.id.layout_kj_qihuo, R.id.layout_kj_jijin};
        String[] titles = {"会计从业资格", "初级会计职称", "中级会计职称", "注册会计师", "证券从业资格", "期货从业资格", "基金从业资格"};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            // getNextStartedActivity removes the intent from the queue, so each pass sees only the
            // intent started by its own click.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("web_title"));
            // Only the host part of the URL is checked, not the full address.
            assertTrue(intent.getStringExtra("web_url").contains(".kaoshi.example"));
        }
        click(main, R.id.layout_local_cache);
        assertEquals(LocalVideoListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEveryRegisteredScreen() throws Exception {
        MainActivity main = launch();
        // A second screen is registered with the application so the exit path has to close it as
        // well as the home screen.
        Activity other = Robolectric.buildActivity(Main_VierPager.class).setup().get();
        HRapplication.getInstance().addActivity(other);
        // The first press only shows the hint toast; the second, sent straight after and so inside
        // the window, finishes both screens.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        // Sleeps just past the two-second window before the test returns.
        Thread.sleep(2100);
    }

    @Test
    public void bannerTakesWidthOverTwoPointFourOnFirstFocus() {
        MainActivity main = launch();
        // Focus is delivered by hand because the banner is sized on the first focus event; the
        // cast truncates, e.g. 1080 / 2.4 gives 450 and 1000 / 2.4 gives 416.
        main.onWindowFocusChanged(true);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (width / 2.4), main.findViewById(R.id.imageView_banner).getLayoutParams().height);
    }

    @Test
    public void main2OpensItsDrawerRendersPicturesAndShowsTheDialog() throws Exception {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The left drawer is expected to be open already once setup finishes.
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        CharSequence html = ((TextView) activity.findViewById(R.id.textView_html)).getText();
        // The HTML text must hold two image spans, and the second must point at the QuestionImage
        // path.
        ImageSpan[] pictures = ((Spanned) html).getSpans(0, html.length(), ImageSpan.class);
        assertEquals(2, pictures.length);
        assertTrue(pictures[1].getSource().endsWith("/QuestionImage/4185.2.png"));
        activity.show(null);
        // Idling the main looper lets the dialog fragment's transaction commit, so
        // findFragmentByTag("123") can find it.
        shadowOf(Looper.getMainLooper()).idle();
        TextView label = (TextView) activity.getFragmentManager().findFragmentByTag("123").getView()
                .findViewById(R.id.id_label_your_name);
        assertEquals("哈哈哈", label.getText().toString());
    }

    @Test
    public void viewPagerAndAccountantScreensShowTheirLayouts() {
        // Finding the content frame after setup mostly shows that the pager screen builds without
        // throwing.
        assertNotNull(Robolectric.buildActivity(Main_VierPager.class).setup().get().findViewById(android.R.id.content));
        AccountantActivity accountant = Robolectric.buildActivity(AccountantActivity.class).setup().get();
        // A child in the content frame shows that a layout was set.
        assertTrue(((android.view.ViewGroup) accountant.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void portalShowsItsTitleLoadsItsPageAndExposesTheBridge() {
        // The portal is expected to open on the register-accountant page title, with its
        // JavaScript bridge available.
        BrowserActivity portal = portal();
        assertEquals("注册会计师", text(portal, R.id.textView_title));
        assertNotNull(bridge(portal));
    }
}
