/*
 * Every test starts MyService so that its receiver is registered. Each then sends a screen-off
 * broadcast, builds whatever activity that broadcast starts, and finds the overlay among the
 * shadow WindowManager's views by its relativeLayout id. The tests check four things: that nothing
 * starts while CHK_ENABLE is unset, that the clock and date follow the preference-chosen patterns
 * or hide, that a right swipe unlocks or keeps the lock depending on CHK_ENABLE_PWD, and that four
 * wrong digits reset the dots. Unlocking must remove the overlay, finish the activity, start
 * MyService and let the clock thread end. Preferences are written through prefs() before lock(),
 * so the activity sees them when it is created.
 */
package mas.passcode.secretlock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Lock screen: MyService's receiver opens Mas_MainActivity on screen off; its WindowManager overlay unlocks. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by lock() and read by assertUnlocked, so assertUnlocked needs a lock() call first.
     */
    private Activity activity;
    private ActivityController<? extends Activity> controller;

    /**
     * Runs before every test, so the receiver exists before any broadcast; without it, screenOff
     * would start nothing.
     */
    @Before
    public void startService() {
        Robolectric.buildService(MyService.class).create();
    }

    @Test
    public void screenOffOpensTheLockScreenOnlyWhenTheLockIsOn() throws Exception {
        // CHK_ENABLE has not been written yet, so the broadcast must start no activity.
        assertNull(screenOff());
        // Captured before locking, so that a minute change between this moment and the draw still
        // passes assertNow.
        long before = System.currentTimeMillis();
        View overlay = lock();
        assertNow(before, "hh:mm", text(overlay, R.id.txtScTime));
        assertNow(before, " a", text(overlay, R.id.txtScTimeAm));
        assertNow(before, "EEE, d MMM, yyyy", text(overlay, R.id.txtScDate));
    }

    @Test
    public void swipeRightUnlocksWhenThePasswordIsOff() throws Exception {
        swipeRight(lock());
        assertUnlocked();
    }

    @Test
    public void storedPasswordUnlocksAndAWrongCodeIsCleared() throws Exception {
        prefs().putInt("CHK_ENABLE_PWD", 1).putString("SET_PASSWORD", "2580").commit();
        View overlay = lock();
        swipeRight(overlay);
        // With a password set, the swipe must not unlock; the flipper is expected on its first
        // child.
        assertEquals(0, ((ViewFlipper) overlay.findViewById(R.id.flipper)).getDisplayedChild());
        type(overlay, "123");
        // Each of the three digits turns one dot into password_dot1, and the fourth dot keeps
        // password_dot2.
        assertDots(overlay, R.drawable.password_dot1, R.drawable.password_dot1, R.drawable.password_dot1, R.drawable.password_dot2);
        type(overlay, "4");
        // The fourth digit completes the wrong code 1234, after which all four dots are back to
        // password_dot2.
        assertDots(overlay, R.drawable.password_dot2, R.drawable.password_dot2, R.drawable.password_dot2, R.drawable.password_dot2);
        // The same overlay is still attached, so the wrong code did not unlock.
        assertSame(overlay, overlay());
        type(overlay, "2580");
        assertUnlocked();
    }

    @Test
    public void clockFollowsTheTimeFormatAndHidesTimeAndDate() throws Exception {
        // A SET_TIME_FORMATE of 1 should give the 24-hour H:m pattern, and 0 for time and date
        // hides both.
        prefs().putInt("SET_TIME_FORMATE", 1).putInt("CHK_ENABLE_TIME", 0).putInt("CHK_ENABLE_DATE", 0).commit();
        long before = System.currentTimeMillis();
        View overlay = lock();
        // The time text is still filled in even though its view is hidden.
        assertNow(before, "H:m", text(overlay, R.id.txtScTime));
        for (int id : new int[]{R.id.txtScTime, R.id.txtScTimeAm, R.id.txtScDate})
            assertEquals(View.GONE, overlay.findViewById(id).getVisibility());
    }

    private SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the main looper so that the broadcast reaches the receiver before the check.
        shadowOf(getMainLooper()).idle();
        // Returns null when no activity was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lock on, screen off, the started activity built; returns its overlay once the clock has ticked. */
    private View lock() throws Exception {
        prefs().putInt("CHK_ENABLE", 1).commit();
        Intent started = screenOff();
        controller = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        activity = controller.get();
        // Cleared so that assertUnlocked's next-started-service check only sees services started
        // after locking.
        shadowOf(app).clearStartedServices();
        View overlay = overlay();
        // The date is filled asynchronously. Each pass advances the looper by 50 ms and sleeps 20
        // ms of real time so the clock thread can post, for at most 100 passes, and the loop stops
        // as soon as the date is non-empty.
        for (int i = 0; i < 100 && text(overlay, R.id.txtScDate).isEmpty(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return overlay;
    }

    private View overlay() {
        // The overlay is added to the WindowManager, not to the activity, so it is looked for
        // among the shadow's views.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.relativeLayout) != null) return v;
        // null once the overlay has been removed, which assertUnlocked relies on.
        return null;
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    private static void assertNow(long before, String pattern, String text) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        // Accepts either the time before locking or the current time, so that a minute boundary
        // between the two does not fail the check.
        assertTrue(text, text.equals(f.format(new Date(before))) || text.equals(f.format(new Date())));
    }

    private static void swipeRight(View overlay) {
        View root = overlay.findViewById(R.id.relativeLayout);
        // Down at x 50, a move to 200 and up at 350: a 300 px rightward swipe with a 20 px
        // vertical drift.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 410, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 350, 420, 0));
    }

    private void type(View overlay, String digits) {
        for (char c : digits.toCharArray())
            overlay.findViewById(app.getResources().getIdentifier("txt" + c, "id", app.getPackageName())).performClick();
    }

    private void assertDots(View overlay, int... drawables) {
        for (int i = 0; i < 4; i++) {
            View dot = overlay.findViewById(app.getResources().getIdentifier("dot" + (i + 1), "id", app.getPackageName()));
            assertEquals("dot" + (i + 1), drawables[i], shadowOf(dot.getBackground()).getCreatedFromResId());
        }
    }

    private void assertUnlocked() throws InterruptedException {
        // The overlay must be gone from the WindowManager.
        assertNull(overlay());
        assertTrue(activity.isFinishing());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Destroying the activity must stop its clock thread; join waits up to 3 s before the
        // liveness check.
        controller.pause().stop().destroy();
        Thread clock = ((Mas_MainActivity) activity).myThread;
        clock.join(3000);
        assertFalse(clock.isAlive());
    }
}
