/*
 * Drives the app's start the way the launcher does, in two runs. On a first start, three left
 * swipes page through the guide. On a later start, the "first" flag is already set in the
 * "isfirst" preferences, so the splash loads its image over HTTP and hands over after two seconds.
 * Both runs end in showMain, which builds MainActivity from the intent WelcomeActivity started,
 * then checks its tabs and side menu. After each step, show prints the visible texts and images,
 * and setUp must have pointed HTTP at the local server before any activity runs.
 */
package com.dramevik.baobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.yuandongbaby.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as the launcher starts the app: the manifest's MAIN/LAUNCHER activity (WelcomeActivity),
 * the first-run guide or the splash, then MainActivity with its side menu and five tabs. Also the
 * README's start command (mvn -B test -Dtest=AppStartTest): it prints what the screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        // Called before every test, but only the first call starts the server and sets the proxy;
        // later calls return the same server, so test order does not matter.
        Backend.start();
    }

    @Test
    public void firstStartShowsTheGuideThenMainActivity() {
        Activity welcome = launch();
        show("first start: guide page 1", welcome);
        ImageView top = welcome.findViewById(R.id.welcome_img);
        // Only after the third swipe is a started activity checked, so the guide must move on to
        // MainActivity within three swipes; idling after each swipe runs any page change or start
        // the app posted.
        for (int page = 1; page <= 3; page++) {
            swipeLeft(top);
            shadowOf(Looper.getMainLooper()).idle();
            show("after left swipe " + page, welcome);
        }
        // If WelcomeActivity started nothing, getNextStartedActivity returns null, and
        // next.getComponent throws instead of failing the assertion.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Leaving the guide must record the first start; the second test relies on this flag to
        // take the splash path.
        assertTrue(prefs().getBoolean("first", false));
        showMain(next);
    }

    @Test
    public void laterStartShowsTheSplashImageThenMainActivity() {
        // Sets the flag that the guide writes, so WelcomeActivity takes the splash branch instead
        // of the guide.
        prefs().edit().putBoolean("first", true).commit();
        Activity welcome = launch();
        ImageView top = welcome.findViewById(R.id.welcome_img);
        // The image arrives through an asynchronous request; await idles the main looper until the
        // ImageView holds a decoded bitmap, and fails after ten seconds.
        Backend.await(() -> top.getDrawable() instanceof BitmapDrawable);
        assertEquals("http://files.example/img/welcome.png", top.getTag());
        show("later start: splash with the image of appprofile", welcome);
        // Moving the looper clock on by two seconds runs the delayed hand-over; a longer delay in
        // the app would leave next null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself on hand-over, so it does not stay on the back stack.
        assertTrue(welcome.isFinishing());
        showMain(next);
    }

    private static SharedPreferences prefs() {
        // Must match the file name and mode WelcomeActivity uses, or the flag checks read a
        // different, empty file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("isfirst", Context.MODE_PRIVATE);
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, with that intent. */
    private static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the merged manifest, so the test fails if MAIN/LAUNCHER points at another
        // activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the first screen is laid
        // out before show prints it.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static void showMain(Intent intent) {
        // Reuses the intent WelcomeActivity started, so MainActivity gets the same extras as after
        // a real start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // mTabHost and mSlidingMenu are static fields of MainActivity, set by the instance just
        // built; every tag from "1" to "5" must have a tab spec.
        for (String tag : new String[] {"1", "2", "3", "4", "5"}) {
            assertEquals(tag, shadowOf(MainActivity.mTabHost).getSpecByTag(tag).getTag());
        }
        MainActivity.mSlidingMenu.showMenu();
        assertTrue(MainActivity.mSlidingMenu.isMenuShowing());
        show("MainActivity with five tabs, side menu open", main);
        // Closes the menu again before the home tab's screen is built and printed on its own.
        MainActivity.mSlidingMenu.toggle();
        Activity home = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        show("MainActivity, home tab", home);
    }

    private static void swipeLeft(View view) {
        // One gesture from x 400 to x 50 at y 300 over 30 ms, a 350-pixel drag to the left; all
        // four events share the down time t.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    /** Prints the shown texts and images of the screen. */
    private static void show(String step, Activity activity) {
        StringBuilder sb = new StringBuilder();
        // Starting at the decor view also covers the window decoration, not only the content
        // layout.
        collect(activity.getWindow().getDecorView(), sb);
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + step + ":" + sb);
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not visible skips its whole subtree, so children of a hidden group never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print here in brackets; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ImageView && view.getId() != View.NO_ID
                && (((ImageView) view).getDrawable() != null || view.getBackground() != null)) {
            // Images print as their resource entry name; views without an id are skipped, because
            // getResourceEntryName needs a real resource id.
            sb.append(" <").append(view.getResources().getResourceEntryName(view.getId())).append('>');
        }
        // Depth first in child order, so the printout follows the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
