/*
 * Asks the package manager for the launch intent it builds from the manifest, then takes the named
 * activity through its full start lifecycle. The test checks that this is the settings home, that
 * its four image views have drawables and that its three buttons are visible. It then draws the
 * decor view into a bitmap and writes it out as a PNG.
 */
package mas.passcode.secretlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the MAIN/LAUNCHER activity the manifest names, started as Android does; its screen goes to target/start.png. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * A fixed 360×740 dp screen and native graphics give the screenshot real pixels at a stable
     * size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp")
    public void startsTheSettingsHomeFromTheManifest() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is loaded by the name in the intent, so the test follows what the
        // manifest declares; asSubclass throws if that class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals(Mas_SettingActivity.class, activity.getClass());
        for (int id : new int[]{R.id.swt_enable_lock, R.id.swt_enable_pass, R.id.img_theme, R.id.img_passcode})
            assertNotNull(((ImageView) activity.findViewById(id)).getDrawable());
        for (int id : new int[]{R.id.btn_set_password, R.id.btn_set_theme, R.id.btn_set_passcode})
            assertEquals(View.VISIBLE, ((Button) activity.findViewById(id)).getVisibility());

        View screen = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is non-zero here, as createBitmap
        // requires.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if a target directory does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
