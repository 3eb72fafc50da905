/*
 * Drives the key designer end to end under Robolectric. The first test opens the designer from the
 * settings home, picks shape 3, and returns a generated 40×40 red PNG as the picker's result. It
 * then drags the photo 30 px and stores it on key 5. Finally it checks the stored pixels, the lock
 * screen's masked and framed key, and the settings home's picture. The second test taps a key
 * before any photo and expects both preferences to stay absent and a prompt toast to appear.
 */
package mas.passcode.secretlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics makes drawing and getPixel work on real pixels, which the colour checks below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyDesignerTest {

    /**
     * Returns the resource id that Robolectric recorded when the view's background drawable was
     * loaded.
     */
    private static int resOf(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void shape3AndPhotoOnKey5ReachLockScreenAndSettingsHome() throws Exception {
        ActivityController<Mas_SettingActivity> home = Robolectric.buildActivity(Mas_SettingActivity.class).setup();
        home.get().findViewById(R.id.btn_set_passcode).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SingleTouchImageViewActivity.class.getName(), started.getComponent().getClassName());
        SingleTouchImageViewActivity designer = Robolectric.buildActivity(SingleTouchImageViewActivity.class, started).setup().get();
        // setKey snapshots the frame at its measured size, so the frame must already be laid out.
        assertTrue(designer.frame_photo.getWidth() > 0);

        // Child 2 is the third thumbnail, so PASS_SHAPE becomes 3.
        designer.lin_shapes.getChildAt(2).performClick();
        assertEquals(Color.DKGRAY, ((ColorDrawable) designer.lin_shapes.getChildAt(2).getBackground()).getColor());
        designer.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(designer).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File photo = new File(designer.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(ThemeApplyTest.png(40, 40, Color.RED));
        }
        // Returns a file URI as the pick result; onActivityResult decodes that file and scales the
        // photo to cover the frame.
        shadowOf(designer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        View photoView = designer.findViewById(R.id.img_photo);
        // Down at x 10, then a move to x 40, shifts the photo 30 px right and uncovers the left
        // strip of the frame.
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 10, 0));
        ((ViewGroup) designer.findViewById(R.id.lin_keys)).getChildAt(5).performClick();
        Bitmap stored = Mas_MainActivity.decodeBase64(PreferenceManager.getDefaultSharedPreferences(designer).getString("PASS_KEY5", ""));
        // x 10 lies in the uncovered strip, so it shows dark grey 0xFF424242 instead of the photo;
        // x 40 falls inside the shifted red photo.
        assertEquals(0xFF424242, stored.getPixel(10, stored.getHeight() / 2));
        assertEquals(Color.RED, stored.getPixel(40, stored.getHeight() / 2));

        View lock = ThemeApplyTest.lockScreen();
        ImageView key5 = (ImageView) lock.findViewById(R.id.num5);
        Bitmap shown = ((BitmapDrawable) key5.getDrawable()).getBitmap();
        // mask_3 belongs to shape 3; the loop requires the shown key to have the mask's alpha at
        // every pixel, meaning the picture was cut to that shape.
        Bitmap mask = BitmapFactory.decodeResource(designer.getResources(), R.drawable.mask_3);
        assertEquals(mask.getWidth(), shown.getWidth());
        for (int x = 0; x < mask.getWidth(); x++)
            for (int y = 0; y < mask.getHeight(); y++)
                assertEquals(Color.alpha(mask.getPixel(x, y)), Color.alpha(shown.getPixel(x, y)));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // Key 5's background must be frame3, and every digit label must use btn_frame3, the
        // drawable behind thumbnail 3.
        assertEquals(R.drawable.frame3, resOf(key5));
        for (int id : new int[]{R.id.txt0, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8, R.id.txt9})
            assertEquals(R.drawable.btn_frame3, resOf(lock.findViewById(id)));

        // After this pause and resume, the home's passcode picture must match the stored key.
        home.pause().resume();
        Bitmap passcode = ((BitmapDrawable) ((ImageView) home.get().findViewById(R.id.img_passcode)).getDrawable()).getBitmap();
        // sameAs compares size, config and every pixel.
        assertTrue(passcode.sameAs(stored));
    }

    @Test
    public void keyBeforePhotoStoresNothing() {
        // A fresh designer with no photo picked.
        SingleTouchImageViewActivity designer = Robolectric.buildActivity(SingleTouchImageViewActivity.class).setup().get();
        ((ViewGroup) designer.findViewById(R.id.lin_keys)).getChildAt(5).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(designer);
        // Neither key may exist, not even as an empty string.
        assertFalse(prefs.contains("PASS_KEY5") || prefs.contains("PASSCODE_IMAGE"));
        assertEquals(designer.getString(R.string.pick_photo_first), ShadowToast.getTextOfLatestToast());
    }
}
