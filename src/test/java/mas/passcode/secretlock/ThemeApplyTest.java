package mas.passcode.secretlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.database.DBInfo.Theme_Detail;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeApplyTest {

    static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void addTheme(int id, byte[] back) {
        ContentValues cv = new ContentValues();
        cv.put(Theme_Detail.THEME_ID, id);
        cv.put(Theme_Detail.THEME_BACK, back);
        cv.put(Theme_Detail.CATEGORY_ID, 1);
        cv.put(Theme_Detail.SELECT_FLAG, 0);
        cv.put(Theme_Detail.DOWNLOAD_FLAG, 1);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertRecord(Theme_Detail.TABLE_THEME_DETAIL, cv);
        db.close();
    }

    private static Activity apply(Intent intent) {
        Activity change = Robolectric.buildActivity(Mas_ChangeThemeActivity.class, intent).setup().get();
        change.findViewById(R.id.btn_apply).performClick();
        return change;
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static View lockScreen() {
        Robolectric.buildActivity(Mas_MainActivity.class).setup();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.img_main_bg) != null)
                return v;
        return null;
    }

    @Test
    public void tappedThemeAppliedShowsInSettingsHomeAndLockScreen() {
        byte[] back = png(30, 50, 0xFF3366CC);
        addTheme(7, back);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Mas_SetThemeActivity.class).putExtra("select_tab", 1);
        Activity themes = Robolectric.buildActivity(Mas_SetThemeActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) themes.findViewById(R.id.list_theme_love)).getChildAt(0).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Mas_ChangeThemeActivity.class.getName(), started.getComponent().getClassName());
        Activity change = apply(started);
        Bitmap expected = BitmapFactory.decodeByteArray(back, 0, back.length);
        assertTrue(bitmapOf((ImageView) change.findViewById(R.id.img_theme_preview)).sameAs(expected));

        Activity home = Robolectric.buildActivity(Mas_SettingActivity.class).setup().get();
        assertTrue(bitmapOf((ImageView) home.findViewById(R.id.img_theme)).sameAs(expected));
        assertTrue(bitmapOf((ImageView) lockScreen().findViewById(R.id.img_main_bg)).sameAs(expected));
    }

    @Test
    public void secondApplyLeavesOnlyItSelectedAndNoBytesAppliesNothing() {
        addTheme(1, png(4, 4, 0xFFFF0000));
        addTheme(2, png(4, 4, 0xFF00FF00));
        Intent first = new Intent(RuntimeEnvironment.getApplication(), Mas_ChangeThemeActivity.class);
        apply(new Intent(first).putExtra("theme_id", 1).putExtra("image_url", png(4, 4, 0xFFFF0000)));
        apply(new Intent(first).putExtra("theme_id", 2).putExtra("image_url", png(4, 4, 0xFF00FF00)));
        String applied = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("CHK_THEME", "");

        Activity empty = apply(new Intent(first).putExtra("theme_id", 1));
        assertFalse(empty.findViewById(R.id.btn_apply).isEnabled());
        assertEquals(applied, PreferenceManager.getDefaultSharedPreferences(empty).getString("CHK_THEME", ""));

        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        ArrayList<Theme_Detail_Item> themes = db.getThemeDetail(1);
        db.close();
        assertEquals(2, themes.size());
        for (Theme_Detail_Item t : themes)
            assertEquals(t.getTheme_id() == 2 ? 1 : 0, t.getSelect_flag());
    }
}
