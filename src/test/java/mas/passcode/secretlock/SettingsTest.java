package mas.passcode.secretlock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private Mas_SettingActivity home() {
        Mas_SettingActivity home = Robolectric.buildActivity(Mas_SettingActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        shadowOf(app).getNextStoppedService();
        return home;
    }

    private Activity open(Activity home, int menuItem) throws Exception {
        shadowOf(getMainLooper()).idle();
        ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(menuItem, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static int image(Activity page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lockRowStartsAndStopsTheServiceAndEnablesThePasswordRow() {
        Mas_SettingActivity home = home();
        View lock = home.findViewById(R.id.lin_enable_lock), pwdRow = home.findViewById(R.id.lin_enable_password);
        lock.performClick();
        assertEquals(1, prefs.getInt("CHK_ENABLE", 0));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1f, pwdRow.getAlpha(), 0);
        assertTrue(pwdRow.isClickable());
        lock.performClick();
        assertEquals(0, prefs.getInt("CHK_ENABLE", 1));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0.4f, pwdRow.getAlpha(), 0.001);
        assertFalse(pwdRow.isClickable());
    }

    @Test
    public void passwordDialogRefusesEmptyOrDifferingFieldsAndStoresEqualOnes() {
        home().findViewById(R.id.btn_set_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText first = dialog.findViewById(R.id.pwd_password), second = dialog.findViewById(R.id.pwd_re_password);
        View ok = dialog.findViewById(R.id.btn_set_password_dial);
        String[][] refusals = {{"", "12", "Please Enter Password"}, {"12", "", "Please Enter Confirm Password"}, {"12", "13", "Password does not match."}};
        for (String[] r : refusals) {
            first.setText(r[0]);
            second.setText(r[1]);
            ok.performClick();
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
            assertFalse(prefs.contains("SET_PASSWORD"));
        }
        first.setText("4321");
        second.setText("4321");
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getString("SET_PASSWORD", "").contains("4321"));
        prefs.edit().putInt("CHK_ENABLE_PWD", 1).commit();
        Mas_MainActivity lock = Robolectric.buildActivity(Mas_MainActivity.class).setup().get();
        for (int key : new int[]{R.id.txt4, R.id.txt3, R.id.txt2, R.id.txt1})
            lock.dot1.getRootView().findViewById(key).performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void setThemeAndSetPasscodeOpenTheirScreens() {
        Mas_SettingActivity home = home();
        home.findViewById(R.id.btn_set_theme).performClick();
        Intent theme = shadowOf(app).getNextStartedActivity();
        assertEquals(Mas_SetThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals(0, theme.getIntExtra("select_tab", -1));
        home.findViewById(R.id.btn_set_passcode).performClick();
        assertEquals(SingleTouchImageViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachPageFromTheMenuStoresItsSettingsAndTheLockScreenShowsThem() throws Exception {
        Mas_SettingActivity home = home();
        Class<?>[] pages = {SettingTimePage.class, SettingDatePage.class, SettingNamePage.class, SettingPwdPage.class};
        String[] keys = {"TIME", "DATE", "NAME", "PWD"};
        int[][] ids = {{R.id.menu_time, R.id.relSetTimeEn, R.id.btnSetTimeEnOnOff, R.id.relSetTimeColor},
                {R.id.menu_date, R.id.relSetDateEn, R.id.btnSetDateEnOnOff, R.id.relSetDateColor},
                {R.id.menu_name, R.id.relSetNameEn, R.id.btnSetNameEnOnOff, R.id.relSetNameColor},
                {R.id.menu_password, R.id.relSetPwdEn, R.id.btnSetPwdEnOnOff, 0}};
        for (int i = 0; i < 4; i++) {
            Activity page = open(home, ids[i][0]);
            assertEquals(pages[i], page.getClass());
            boolean on = i < 3;
            assertEquals(on ? R.drawable.check : R.drawable.uncheck, image(page, ids[i][2]));
            page.findViewById(ids[i][1]).performClick();
            assertEquals(on ? 0 : 1, prefs.getInt("CHK_ENABLE_" + keys[i], -1));
            assertEquals(on ? R.drawable.uncheck : R.drawable.check, image(page, ids[i][2]));
            if (ids[i][3] != 0) {
                page.findViewById(ids[i][3]).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(getMainLooper()).idle();
                assertEquals(Color.BLUE, prefs.getInt("SET_" + keys[i] + "_COLOR", 0));
            }
            if (i == 0) {
                Spinner format = page.findViewById(R.id.spinner1);
                for (int position : new int[]{1, 0}) {
                    format.setSelection(position);
                    shadowOf(getMainLooper()).idle();
                    assertEquals(position, prefs.getInt("SET_TIME_FORMATE", -1));
                }
            }
        }
        Mas_MainActivity lock = Robolectric.buildActivity(Mas_MainActivity.class).setup().get();
        assertEquals(View.GONE, lock.txtTime.getVisibility());
        assertEquals(Color.BLUE, lock.txtTime.getCurrentTextColor());
        assertEquals(Color.BLUE, lock.txtDate.getCurrentTextColor());
    }
}
