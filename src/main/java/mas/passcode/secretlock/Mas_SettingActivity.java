/*
 * Settings screen for the lock. It shows the saved theme and passcode images, turns the lock and
 * the password on or off, sets the password, and opens the theme and passcode pickers. Switch
 * states live in default shared preferences as ints. Turning CHK_ENABLE on or off also starts or
 * stops MyService, and the password row can only be toggled while CHK_ENABLE is 1. The images are
 * stored there as Base64 strings and are decoded again in both onCreate and onResume. The theme
 * and passcode buttons record a target in next_view, then either show a loaded interstitial, whose
 * close handler opens that target, or open the target at once.
 */
package mas.passcode.secretlock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mas.passcode.secretlock.datamodel.GetDataService;

public class Mas_SettingActivity extends AppCompatActivity
{
    /**
     * Default shared preferences, holding the switch ints, the Base64 images and SET_PASSWORD;
     * every listener reads current state from here rather than from the views.
     */
    SharedPreferences sharedPrefs;
    Context mContext;
    LinearLayout lin_enable_lock, lin_enable_password;
    ImageView swt_enable_lock, swt_enable_pass, img_theme, img_passcode;
    Button btn_set_password, btn_set_theme, btn_set_passcode;
    TextView txt_title, txt_enable_lock, txt_enable_pass;
    Typeface type;
    /**
     * Key of a boolean kept in a separate preferences file named after the package, not in
     * sharedPrefs; only checkNewInstall reads and sets it.
     */
    private static String INSTALL_PREF = "PASS_PREF";
    private InterstitialAd mInterstitialAd;
    /**
     * Destination picked by the last theme (1) or passcode (2) button tap and read by the ad close
     * handler; while it is still 0 that handler opens nothing.
     */
    int next_view;
    /**
     * Dialog built by the latest CustomDialog call; the dialog's own buttons dismiss it through
     * this field.
     */
    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mas_setting_activity);

        /*Interestial Adds*/
        mInterstitialAd = new InterstitialAd(this);
        // When ads are off, no unit id is set and no load is requested, so isLoaded stays false
        // and both picker buttons below take their direct-navigation branch.
        if (Mas_const.isActive_adMob)
        {
            try {
                mInterstitialAd.setAdUnitId(Mas_const.FB_INTRESTITIAL_AD_PUB_ID);
                mInterstitialAd.setAdListener(new AdListener()
                {

                    // Closing the ad loads the next one first, then opens the screen whose button
                    // led to the ad. The same intents are built again in the buttons' no-ad
                    // branches, so the two paths must be edited together.
                    @Override
                    public void onAdClosed()
                    {
                        requestNewInterstitial();
                        if (next_view == 1)
                        {
                            Intent themeIntent = new Intent(Mas_SettingActivity.this, Mas_SetThemeActivity.class);
                            themeIntent.putExtra("select_tab", 0);
                            // CLEAR_TOP brings back an existing instance of the target already in
                            // the task and removes the activities above it, instead of stacking a
                            // duplicate.
                            themeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(themeIntent);
                        } else if (next_view == 2)
                        {
                            Intent passcodeIntent = new Intent(Mas_SettingActivity.this, SingleTouchImageViewActivity.class);
                            passcodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(passcodeIntent);
                        }

                    }
                });
                // First load only; each later load is requested in onAdClosed, so one ad is
                // prepared ahead of the next button tap.
                requestNewInterstitial();
            } catch (Exception e) {
            }
        }

        mContext = this;
        // GetDataService is started on every creation of this screen, before any view is looked
        // up.
        Intent service = new Intent(mContext, GetDataService.class);
        mContext.startService(service);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_enable_lock = (TextView) findViewById(R.id.txt_enable_lock);
        txt_enable_pass = (TextView) findViewById(R.id.txt_enable_pass);
        type = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        txt_title.setTypeface(type);
        txt_enable_lock.setTypeface(type);
        txt_enable_pass.setTypeface(type);
        lin_enable_lock = (LinearLayout) findViewById(R.id.lin_enable_lock);
        lin_enable_password = (LinearLayout) findViewById(R.id.lin_enable_password);
        swt_enable_lock = (ImageView) findViewById(R.id.swt_enable_lock);
        swt_enable_pass = (ImageView) findViewById(R.id.swt_enable_pass);
        img_theme = (ImageView) findViewById(R.id.img_theme);
        img_passcode = (ImageView) findViewById(R.id.img_passcode);
        btn_set_password = (Button) findViewById(R.id.btn_set_password);
        btn_set_theme = (Button) findViewById(R.id.btn_set_theme);
        btn_set_passcode = (Button) findViewById(R.id.btn_set_passcode);
        // DISP_MASK defaults to 1, so with nothing saved a stored DISP_IMAGE is still shown; an
        // empty DISP_IMAGE or a mask of 0 falls back to theme_back.
        if (sharedPrefs.getInt("DISP_MASK", 1) == 1)
        {

            String str_path = sharedPrefs.getString("DISP_IMAGE", "");
            if (!str_path.equalsIgnoreCase("")) {
                // DISP_IMAGE holds Base64 text of image bytes, not a file path; Base64.decode
                // throws IllegalArgumentException on malformed text.
                Bitmap bit = decodeToBase64(str_path);
                img_theme.setImageBitmap(bit);
            } else {
                img_theme.setImageResource(R.drawable.theme_back);
            }
        } else {
            img_theme.setImageResource(R.drawable.theme_back);
        }

        if (sharedPrefs.getInt("PASSCODE_MASK", 1) == 1)
        {
            String str_path = sharedPrefs.getString("PASSCODE_IMAGE", "");
            if (!str_path.equalsIgnoreCase("")) {
                Bitmap bit = decodeToBase64(str_path);
                img_passcode.setImageBitmap(bit);
                // theme_back is set as the background behind the decoded image. onResume runs
                // right after onCreate and replaces that background with the CHK_THEME bitmap, so
                // this value is not the one seen first.
                img_passcode.setBackgroundResource(R.drawable.theme_back);
            } else {
                img_passcode.setImageResource(R.drawable.theme_back);
            }
        } else {
            img_passcode.setImageResource(R.drawable.theme_back);
        }

        // CHK_ENABLE defaults to 0, so on a fresh install the lock is off, MyService is stopped,
        // and the password controls are dimmed to 0.4 and made unclickable.
        if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1)
        {
            swt_enable_lock.setImageResource(R.drawable.check);
            lin_enable_password.setAlpha(1F);
            lin_enable_password.setClickable(true);
            swt_enable_pass.setClickable(true);
            btn_set_password.setClickable(true);
            btn_set_password.setAlpha(1F);
            // Starting a service that is already running only delivers another start command to
            // it, so reopening settings with the lock on does not create a second instance.
            startService(new Intent(this, MyService.class));
        } else
        {
            swt_enable_lock.setImageResource(R.drawable.uncheck);
            lin_enable_password.setAlpha(0.4F);
            lin_enable_password.setClickable(false);
            swt_enable_pass.setClickable(false);
            btn_set_password.setClickable(false);
            btn_set_password.setAlpha(0.4F);
            stopService(new Intent(this, MyService.class));
        }

        // Runs after the lock block, so it can undo part of it. For example, CHK_ENABLE 0 with
        // CHK_ENABLE_PWD 1 leaves the row at alpha 0.4 but clickable, and the button at alpha 1
        // and clickable; the listeners then recheck CHK_ENABLE before changing anything.
        if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1)
        {
            swt_enable_pass.setClickable(true);
            lin_enable_password.setClickable(true);
            btn_set_password.setClickable(true);
            btn_set_password.setAlpha(1F);
            swt_enable_pass.setImageResource(R.drawable.check);
        } else
        {
            btn_set_password.setClickable(false);
            btn_set_password.setAlpha(0.4F);
            swt_enable_pass.setImageResource(R.drawable.uncheck);
        }
        // setOnClickListener makes a view clickable again: the state chosen above is put back once
        // the listeners are set.
        boolean linPwdClickable = lin_enable_password.isClickable(), swtPwdClickable = swt_enable_pass.isClickable(), btnPwdClickable = btn_set_password.isClickable();
        // The row and the switch image (next listener) run the same toggle: flip CHK_ENABLE, start
        // or stop MyService, and enable or dim the password controls. Keep the two copies in step
        // when editing either one.
        lin_enable_lock.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1)
                {
                    stopService(new Intent(Mas_SettingActivity.this, MyService.class));
                    editor.putInt("CHK_ENABLE", 0);
                    swt_enable_lock.setImageResource(R.drawable.uncheck);
                    swt_enable_pass.setClickable(false);
                    lin_enable_password.setAlpha(0.4F);
                    lin_enable_password.setClickable(false);
                    btn_set_password.setClickable(false);
                    btn_set_password.setAlpha(0.4F);
                } else
                {
                    startService(new Intent(Mas_SettingActivity.this, MyService.class));
                    editor.putInt("CHK_ENABLE", 1);
                    swt_enable_lock.setImageResource(R.drawable.check);
                    lin_enable_password.setAlpha(1F);
                    lin_enable_password.setClickable(true);
                    swt_enable_pass.setClickable(true);
                    btn_set_password.setClickable(true);
                    btn_set_password.setAlpha(1F);
                }
                // commit writes synchronously, so the new value is saved before the handler
                // returns.
                editor.commit();
            }
        });

        // Same toggle as the lock row listener above, bound to the switch image itself.
        swt_enable_lock.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
                    stopService(new Intent(Mas_SettingActivity.this, MyService.class));
                    editor.putInt("CHK_ENABLE", 0);
                    swt_enable_lock.setImageResource(R.drawable.uncheck);
                    swt_enable_pass.setClickable(false);
                    lin_enable_password.setAlpha(0.4F);
                    lin_enable_password.setClickable(false);
                    btn_set_password.setClickable(false);
                    btn_set_password.setAlpha(0.4F);
                } else {
                    startService(new Intent(Mas_SettingActivity.this, MyService.class));
                    editor.putInt("CHK_ENABLE", 1);
                    swt_enable_lock.setImageResource(R.drawable.check);
                    lin_enable_password.setAlpha(1F);
                    lin_enable_password.setClickable(true);
                    swt_enable_pass.setClickable(true);
                    btn_set_password.setClickable(true);
                    btn_set_password.setAlpha(1F);
                }
                editor.commit();
            }
        });
        // While the lock is on, this flips CHK_ENABLE_PWD and enables or dims the set-password
        // button. While the lock is off, it only dims and disables the password controls again and
        // saves nothing.
        lin_enable_password.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1)
                {
                    lin_enable_password.setAlpha(1F);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1)
                    {
                        editor.putInt("CHK_ENABLE_PWD", 0);
                        swt_enable_pass.setImageResource(R.drawable.uncheck);
                        btn_set_password.setClickable(false);
                        btn_set_password.setAlpha(0.4F);
                    } else
                    {
                        editor.putInt("CHK_ENABLE_PWD", 1);
                        swt_enable_pass.setImageResource(R.drawable.check);
                        btn_set_password.setClickable(true);
                        btn_set_password.setAlpha(1F);
                    }
                    editor.commit();
                } else
                {
                    lin_enable_password.setAlpha(0.4F);
                    btn_set_password.setClickable(false);
                    btn_set_password.setAlpha(0.4F);
                    lin_enable_password.setClickable(false);
                    swt_enable_pass.setClickable(false);
                }

                // checkNewInstall returns false only on its first call ever, because it stores the
                // flag as it returns. So the first tap on this row or on its switch opens the
                // password dialog, and no later tap on either of them does.
                if (!checkNewInstall())
                    CustomDialog();

            }
        });
        // Mirrors the row listener above, including the first-tap dialog.
        swt_enable_pass.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1)
                {
                    lin_enable_password.setAlpha(1F);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1)
                    {
                        editor.putInt("CHK_ENABLE_PWD", 0);
                        swt_enable_pass.setImageResource(R.drawable.uncheck);
                        btn_set_password.setClickable(false);
                        btn_set_password.setAlpha(0.4F);
                    } else
                    {
                        editor.putInt("CHK_ENABLE_PWD", 1);
                        swt_enable_pass.setImageResource(R.drawable.check);
                        btn_set_password.setClickable(true);
                        btn_set_password.setAlpha(1F);
                    }
                    editor.commit();
                } else
                {
                    lin_enable_password.setAlpha(0.4F);
                    btn_set_password.setClickable(false);
                    btn_set_password.setAlpha(0.4F);
                    lin_enable_password.setClickable(false);
                    swt_enable_pass.setClickable(false);
                }
                if (!checkNewInstall())
                    CustomDialog();
            }
        });


        // Unlike the row and the switch, this opens the dialog on every tap; it fires only while
        // the button is clickable, that is while the password is on.
        btn_set_password.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                CustomDialog();
            }
        });
        lin_enable_password.setClickable(linPwdClickable);
        swt_enable_pass.setClickable(swtPwdClickable);
        btn_set_password.setClickable(btnPwdClickable);
        // next_view must be set before show(), because onAdClosed reads it to choose the screen.
        // Without a loaded ad, the theme screen opens right away with select_tab 0.
        btn_set_theme.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                next_view = 1;
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                } else
                {
                    Intent themeIntent = new Intent(Mas_SettingActivity.this, Mas_SetThemeActivity.class);
                    themeIntent.putExtra("select_tab", 0);
                    themeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(themeIntent);
                }

            }
        });
        // Same pattern as the theme button, with next_view 2 opening SingleTouchImageViewActivity.
        btn_set_passcode.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                next_view = 2;
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                } else
                {
                    Intent passcodeIntent = new Intent(Mas_SettingActivity.this, SingleTouchImageViewActivity.class);
                    passcodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(passcodeIntent);
                }

            }
        });
    }

    /** Each item of the options menu opens its settings page. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mas_setting_menu, menu);
        menu.findItem(R.id.menu_time).setIntent(new Intent(this, SettingTimePage.class));
        menu.findItem(R.id.menu_date).setIntent(new Intent(this, SettingDatePage.class));
        menu.findItem(R.id.menu_name).setIntent(new Intent(this, SettingNamePage.class));
        menu.findItem(R.id.menu_password).setIntent(new Intent(this, SettingPwdPage.class));
        return true;
    }

    /**
     * Turns Base64 text back into bytes, then into a Bitmap. BitmapFactory returns null when the
     * bytes are not a supported image, and setImageBitmap(null) then leaves the view empty.
     */
    public static Bitmap decodeToBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }


    /**
     * Refreshes both previews every time the screen comes back, for example after a picker saves a
     * new image. Because it also runs right after onCreate, its passcode preview is the one the
     * user sees first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sharedPrefs.getInt("DISP_MASK", 1) == 1) {

            String str_path = sharedPrefs.getString("DISP_IMAGE", "");
            if (!str_path.equalsIgnoreCase("")) {
                Bitmap bit = decodeToBase64(str_path);
                img_theme.setImageBitmap(bit);
            } else {
                img_theme.setImageResource(R.drawable.theme_back);
            }
        } else {
            img_theme.setImageResource(R.drawable.theme_back);
        }
        if (sharedPrefs.getInt("PASSCODE_MASK", 1) == 1) {
            String str_path = sharedPrefs.getString("PASSCODE_IMAGE", "");
            // Here the passcode preview's background comes from CHK_THEME, decoded the same way as
            // the images, instead of the theme_back resource used in onCreate. CHK_THEME is
            // decoded only when PASSCODE_IMAGE is non-empty.
            String str_path1 = sharedPrefs.getString("CHK_THEME", "");
            if (!str_path.equalsIgnoreCase("")) {
                Bitmap bit = decodeToBase64(str_path);
                Bitmap bit1 = decodeToBase64(str_path1);
                Drawable dr = new BitmapDrawable(getResources(), bit1);
                img_passcode.setImageBitmap(bit);
                img_passcode.setBackground(dr);
            } else {
                img_passcode.setImageResource(R.drawable.theme_back);
            }
        } else {
            img_passcode.setImageResource(R.drawable.theme_back);
        }
    }

    /*Request Interestial Ad From AdMob*/
    private void requestNewInterstitial() {
        // Registers the given string as a test device id and starts loading. isLoaded becomes true
        // only after the load completes, so taps made before then navigate without an ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
    mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns the flag's value from before the call, then sets it to true: the first call returns
     * false and every later call returns true, until the app's data is cleared.
     */
    private boolean checkNewInstall() {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), MODE_PRIVATE);
        boolean install_pref = sharedPreferences.getBoolean(INSTALL_PREF, false);
        if (install_pref == false) {

            sharedPreferences.edit().putBoolean(INSTALL_PREF, true).commit();
        }
        return install_pref;
    }

    /**
     * Builds a new full-screen password dialog on each call, stores it in mDialog and shows it.
     * The set button checks, in this order, for an empty password, an empty confirmation and a
     * mismatch, each with its own toast. Only matching, non-empty input is saved, and only then
     * does the dialog close.
     */
    public void CustomDialog()
    {
        mDialog = new Dialog(Mas_SettingActivity.this, android.R.style.Theme_Black_NoTitleBar);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // ADJUST_PAN moves the window so the focused field stays visible above the soft keyboard.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mDialog.setContentView(R.layout.password_dialog);
        Typeface face = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        TextView dial_text = (TextView) mDialog.findViewById(R.id.dial_text);
        dial_text.setTypeface(face);
        final PasswordView pwd_set = (PasswordView) mDialog.findViewById(R.id.pwd_password);
        TextInputLayout til_set = (TextInputLayout) mDialog.findViewById(R.id.password_til);
        final PasswordView pwd_reset = (PasswordView) mDialog.findViewById(R.id.pwd_re_password);
        TextInputLayout til_reset = (TextInputLayout) mDialog.findViewById(R.id.password_strike_til);
        Typeface roboto = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        pwd_set.setTypeface(roboto);
        til_set.setTypeface(roboto);
        pwd_reset.setTypeface(roboto);
        til_reset.setTypeface(roboto);
        // setRawInputType changes only the keyboard shown (a phone-style keypad); it does not
        // limit which characters the field accepts.
        pwd_set.setRawInputType(InputType.TYPE_CLASS_PHONE);
        pwd_reset.setRawInputType(InputType.TYPE_CLASS_PHONE);
        ImageView btn_set_password_dial = (ImageView) mDialog.findViewById(R.id.btn_set_password_dial);
        ImageView btn_cancel_password_dial = (ImageView) mDialog.findViewById(R.id.btn_cancel_password_dial);
        btn_set_password_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All checks use equalsIgnoreCase, so for example "ab" and "AB" count as matching
                // passwords.
                if (pwd_set.getText().toString().equalsIgnoreCase(""))
                    Toast.makeText(Mas_SettingActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                else if (pwd_reset.getText().toString().equalsIgnoreCase(""))
                    Toast.makeText(Mas_SettingActivity.this, "Please Enter Confirm Password", Toast.LENGTH_SHORT).show();
                else if (!pwd_set.getText().toString().equalsIgnoreCase(pwd_reset.getText().toString()))
                    Toast.makeText(Mas_SettingActivity.this, "Password does not match.", Toast.LENGTH_SHORT).show();
                else if (pwd_set.getText().toString().equalsIgnoreCase(pwd_reset.getText().toString())) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // The stored value is whatever Utils.hashPassword returns for the preferences
                    // and the entered text; it replaces any earlier SET_PASSWORD.
                    editor.putString("SET_PASSWORD", Utils.hashPassword(sharedPrefs, pwd_set.getText().toString()));
                    editor.commit();
                    Toast.makeText(Mas_SettingActivity.this, "Password Set Successfully", Toast.LENGTH_SHORT).show();
                    // Errors above leave the dialog open for another try; only a successful save
                    // dismisses it.
                    mDialog.dismiss();
                }
            }
        });
        btn_cancel_password_dial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

}
