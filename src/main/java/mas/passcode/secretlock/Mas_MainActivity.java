/*
 * Shows a full-screen lock screen by adding a layout inflated into wrapperView to the
 * WindowManager as its own overlay window, styled from SharedPreferences: background and mask
 * images, clock and date settings, digit-key frames and per-digit pictures, and whether the
 * passcode pad is visible. A background thread refreshes the clock and date once a second by
 * posting work to the UI thread. Horizontal flings on the root layout flip a ViewFlipper between
 * pages, and a right fling dismisses the screen when the passcode is disabled. Digit taps build a
 * code of up to four characters in srtPwd, fill one dot per digit and are checked by SetEdit after
 * each tap. Every dismissal runs the same three steps in order: finish the activity, remove
 * wrapperView from the WindowManager, and start MyService.
 */
package mas.passcode.secretlock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * The activity only hosts the screen: the visible UI lives in wrapperView, which sits in a
 * separate window, so every view lookup in this class goes through wrapperView.findViewById rather
 * than the activity's own findViewById.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("deprecation")
public class Mas_MainActivity extends Activity {

    Timer timer;
    /**
     * Runs CountDownRunner; started near the end of onCreate and interrupted in onDestroy.
     */
    Thread myThread;
    /**
     * Default SharedPreferences, read for every appearance option and for the stored passcode
     * hash; CHK_ENABLE_PWD is read again on each right swipe, so a change to it takes effect
     * without recreating the screen.
     */
    SharedPreferences sharedPrefs;
    ImageView img_mask;
    /**
     * Written by doWork once a second; the time pair and the date can each be hidden by their own
     * preference.
     */
    TextView txtTime, txtTimeAm, txtDate, txtName;
    /**
     * Wraps a MyGestureDetector and is fed by the root layout's touch listener and by the
     * activity's own onTouchEvent.
     */
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    /**
     * A TextView despite its name; it only receives the configured font.
     */
    TextView imgSlide;
    /**
     * Four progress dots: setPass fills the one matching the digit count, and setPassD empties all
     * four.
     */
    TextView dot1, dot2, dot3, dot4;

    /**
     * Digits typed so far, never more than four; cleared on erase and after a full four-digit
     * miss.
     */
    String srtPwd = "";
    /**
     * Kept equal to srtPwd.length(). setPass reads it before it is incremented, so a value of 0
     * fills dot1 for the first digit.
     */
    int chkLenth = 0;

    /**
     * Obtained in onCreate; the view added through it is removed by both dismiss paths, SwipeRight
     * and SetEdit.
     */
    private WindowManager winMan;
    // The view that will be shown.
    private RelativeLayout wrapperView;
    private Window window;

    /**
     * Both are loaded from the same SET_TIME_FONT asset: faceAll goes to the help text and the
     * date, faceAll2 to the two time views.
     */
    Typeface faceAll, faceAll2;

    /**
     * Container of the digit pad; visible only when CHK_ENABLE_PWD is 1.
     */
    LinearLayout linPwdMain;

    /**
     * Holds the swipeable pages: SwipeLeft calls showNext and SwipeRight calls showPrevious.
     */
    ViewFlipper page;

    /**
     * Loaded once in onCreate. The forward pair is installed by SwipeLeft and the backward pair by
     * SwipeRight, each time just before the flip.
     */
    Animation animFlipInForeward;
    Animation animFlipOutForeward;
    Animation animFlipInBackward;
    Animation animFlipOutBackward;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();

        // Hides both the status bar and the navigation bar, and lays content out as if they were
        // already hidden so it does not shift when they appear briefly; IMMERSIVE keeps the bars
        // hidden after user interaction.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // Shared by the activity window and the overlay: full screen, a system-level window type
        // so it draws above ordinary apps, FLAG_NOT_FOCUSABLE so the overlay takes touches but not
        // key focus, and a translucent pixel format.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        winMan = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wrapperView = new RelativeLayout(getBaseContext());
        getWindow().setAttributes(params);

        // setSystemUiVisibility replaces the flags rather than adding to them, so on API 19 and
        // above the second call overrides this fullscreen-only setting with the full immersive
        // set.
        if (Build.VERSION.SDK_INT >= 14) {
            wrapperView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            wrapperView.setSystemUiVisibility(uiOptions);
        }
        // Inflates the layout's children straight into wrapperView, which is why all later lookups
        // search wrapperView.
        View.inflate(this, R.layout.mas_activity_main_1, wrapperView);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The service is started here only when CHK_ENABLE is 1; the default of 0 means it is not
        // started on creation.
        if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
            startService(new Intent(this, MyService.class));
        }

        onAttachedToWindow();

        // Per-digit pictures go onto the num image views first, then the txt key views get a frame
        // background chosen from the shape number.
        setPassCode(numIds);
        // A PASS_SHAPE of N from 1 to 25 puts btn_frameN behind all ten keys; for example, 7 gives
        // btn_frame7. Any other value falls to the default case and leaves the keys' backgrounds
        // as the layout defines them.
        int passShape = sharedPrefs.getInt("PASS_SHAPE", 1);
        switch (passShape) {
            case 1:
                setPassKey(txtIds, R.drawable.btn_frame1);
                break;
            case 2:
                setPassKey(txtIds, R.drawable.btn_frame2);
                break;
            case 3:
                setPassKey(txtIds, R.drawable.btn_frame3);
                break;
            case 4:
                setPassKey(txtIds, R.drawable.btn_frame4);
                break;
            case 5:
                setPassKey(txtIds, R.drawable.btn_frame5);
                break;
            case 6:
                setPassKey(txtIds, R.drawable.btn_frame6);
                break;
            case 7:
                setPassKey(txtIds, R.drawable.btn_frame7);
                break;
            case 8:
                setPassKey(txtIds, R.drawable.btn_frame8);
                break;
            case 9:
                setPassKey(txtIds, R.drawable.btn_frame9);
                break;
            case 10:
                setPassKey(txtIds, R.drawable.btn_frame10);
                break;
            case 11:
                setPassKey(txtIds, R.drawable.btn_frame11);
                break;
            case 12:
                setPassKey(txtIds, R.drawable.btn_frame12);
                break;
            case 13:
                setPassKey(txtIds, R.drawable.btn_frame13);
                break;
            case 14:
                setPassKey(txtIds, R.drawable.btn_frame14);
                break;
            case 15:
                setPassKey(txtIds, R.drawable.btn_frame15);
                break;
            case 16:
                setPassKey(txtIds, R.drawable.btn_frame16);
                break;
            case 17:
                setPassKey(txtIds, R.drawable.btn_frame17);
                break;
            case 18:
                setPassKey(txtIds, R.drawable.btn_frame18);
                break;
            case 19:
                setPassKey(txtIds, R.drawable.btn_frame19);
                break;
            case 20:
                setPassKey(txtIds, R.drawable.btn_frame20);
                break;
            case 21:
                setPassKey(txtIds, R.drawable.btn_frame21);
                break;
            case 22:
                setPassKey(txtIds, R.drawable.btn_frame22);
                break;
            case 23:
                setPassKey(txtIds, R.drawable.btn_frame23);
                break;
            case 24:
                setPassKey(txtIds, R.drawable.btn_frame24);
                break;
            case 25:
                setPassKey(txtIds, R.drawable.btn_frame25);
                break;
            default:
                break;
        }

        // The root layout; it alone receives the fling touch listener set further down.
        final RelativeLayout rel = (RelativeLayout) wrapperView.findViewById(R.id.relativeLayout);
        ImageView img_main_bg = (ImageView) wrapperView.findViewById(R.id.img_main_bg);
        linPwdMain = (LinearLayout) wrapperView.findViewById(R.id.linPwdMain);

        faceAll = Typeface.createFromAsset(getAssets(), sharedPrefs.getString("SET_TIME_FONT", "Roboto-Thin.ttf"));

        imgSlide = (TextView) wrapperView.findViewById(R.id.txtScHelp);
        imgSlide.setTypeface(faceAll);

        // The four flip animations are created once here and reused on every swipe.
        animFlipInForeward = AnimationUtils.loadAnimation(this, R.anim.flipin);
        animFlipOutForeward = AnimationUtils.loadAnimation(this, R.anim.flipout);
        animFlipInBackward = AnimationUtils.loadAnimation(this, R.anim.flipin_reverse);
        animFlipOutBackward = AnimationUtils.loadAnimation(this, R.anim.flipout_reverse);

        DisplayMetrics dm = new DisplayMetrics();
        Mas_MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        img_mask = (ImageView) wrapperView.findViewById(R.id.img_mask);

        txtTime = (TextView) wrapperView.findViewById(R.id.txtScTime);
        txtTimeAm = (TextView) wrapperView.findViewById(R.id.txtScTimeAm);
        txtDate = (TextView) wrapperView.findViewById(R.id.txtScDate);
        txtName = (TextView) wrapperView.findViewById(R.id.txtScName);
        page = (ViewFlipper) wrapperView.findViewById(R.id.flipper);
        // Starts on child index 1 rather than 0.
        page.setDisplayedChild(1);
        dot1 = (TextView) wrapperView.findViewById(R.id.dot1);
        dot2 = (TextView) wrapperView.findViewById(R.id.dot2);
        dot3 = (TextView) wrapperView.findViewById(R.id.dot3);
        dot4 = (TextView) wrapperView.findViewById(R.id.dot4);

        Bitmap newBit = null, bit;
        // When CHK_Back is 1 (the default), a Base64 image in CHK_THEME becomes the image source,
        // and an empty CHK_THEME falls back to theme_back. Otherwise BACK_PHOTO becomes the
        // background.
        if (sharedPrefs.getInt("CHK_Back", 1) == 1) {
            String str_path = sharedPrefs.getString("CHK_THEME", "");
            if (!str_path.equalsIgnoreCase("")) {
                bit = decodeToBase64(str_path);
                img_main_bg.setImageBitmap(bit);
            } else {
                img_main_bg.setBackgroundResource(R.drawable.theme_back);
            }
        } else {
            // A missing BACK_PHOTO passes null to the decoder, and the resulting
            // NullPointerException is caught, as is running out of memory. newBit then stays null
            // and the BitmapDrawable below wraps no bitmap.
            try {
                newBit = decodeBase64(sharedPrefs.getString("BACK_PHOTO", null));
            } catch (OutOfMemoryError | NullPointerException m) {
            }
            Drawable d = new BitmapDrawable(getResources(), newBit);
            img_main_bg.setBackgroundDrawable(d);
        }

        // The mask overlay appears only when ENB_MASK is 1 and MASK_PHOTO holds a non-empty Base64
        // image; in every other case it is removed from layout with GONE.
        if (sharedPrefs.getInt("ENB_MASK", 1) == 1) {
            String str_path = sharedPrefs.getString("MASK_PHOTO", "");
            if (!str_path.equalsIgnoreCase("")) {
                bit = decodeToBase64(str_path);
                img_mask.setImageBitmap(bit);
            } else {
                img_mask.setVisibility(View.GONE);
            }
        } else {
            img_mask.setVisibility(View.GONE);
        }

        // The time and its AM/PM or seconds view are always shown or hidden together.
        if (sharedPrefs.getInt("CHK_ENABLE_TIME", 1) == 1) {
            txtTime.setVisibility(View.VISIBLE);
            txtTimeAm.setVisibility(View.VISIBLE);
        } else {
            txtTime.setVisibility(View.GONE);
            txtTimeAm.setVisibility(View.GONE);
        }
        // Colours are stored as packed ARGB ints, white by default.
        txtTime.setTextColor(sharedPrefs.getInt("SET_TIME_COLOR", Color.WHITE));
        txtTimeAm.setTextColor(sharedPrefs.getInt("SET_TIME_COLOR", Color.WHITE));
        faceAll = Typeface.createFromAsset(getAssets(), sharedPrefs.getString("SET_TIME_FONT", "Roboto-Thin.ttf"));
        // faceAll2 uses the same SET_TIME_FONT key as faceAll, so the time views and the date
        // share one font.
        faceAll2 = Typeface.createFromAsset(getAssets(), sharedPrefs.getString("SET_TIME_FONT", "Roboto-Thin.ttf"));
        txtTime.setTypeface(faceAll2);
        txtTimeAm.setTypeface(faceAll2);
        if (sharedPrefs.getInt("CHK_ENABLE_DATE", 1) == 1) {
            txtDate.setVisibility(View.VISIBLE);
        } else {
            txtDate.setVisibility(View.GONE);
        }
        txtDate.setTextColor(sharedPrefs.getInt("SET_DATE_COLOR", Color.WHITE));
        txtDate.setTypeface(faceAll);

        // Large and xlarge screens get fixed sizes of 120 and 35 sp, overriding whatever sizes the
        // layout set.
        if (isTablet(this)) {
            txtTime.setTextSize(120f);
            txtTimeAm.setTextSize(35f);
        }

        // The default of 0 hides the pad; in that mode a right swipe dismisses the screen instead.
        if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1) {
            linPwdMain.setVisibility(View.VISIBLE);
        } else {
            linPwdMain.setVisibility(View.GONE);
        }

        // Started only after txtTime, txtTimeAm and txtDate are found, because doWork writes to
        // them on its very first pass.
        Runnable myRunnableThread = new CountDownRunner();
        myThread = new Thread(myRunnableThread);
        myThread.start();

        // Each txtN key forwards the matching numN id, because imgPass switches on the num ids
        // rather than on the id of the tapped view.
        wrapperView.findViewById(R.id.txt0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num0);
            }
        });

        wrapperView.findViewById(R.id.txt1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num1);
            }
        });

        wrapperView.findViewById(R.id.txt2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num2);
            }
        });

        wrapperView.findViewById(R.id.txt3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num3);
            }
        });

        wrapperView.findViewById(R.id.txt4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num4);
            }
        });

        wrapperView.findViewById(R.id.txt5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num5);
            }
        });

        wrapperView.findViewById(R.id.txt6).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num6);
            }
        });

        wrapperView.findViewById(R.id.txt7).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num7);
            }
        });

        wrapperView.findViewById(R.id.txt8).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num8);
            }
        });

        wrapperView.findViewById(R.id.txt9).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imgPass(R.id.num9);
            }
        });

        gestureDetector = new GestureDetector(new MyGestureDetector());
        // Returns what the detector reports. Because MyGestureDetector.onDown returns true,
        // ACTION_DOWN counts as handled, so rel keeps receiving the later moves and the up event
        // that a fling needs.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event))
                    return gestureDetector.onTouchEvent(event);
                return false;
            }
        };

        rel.setOnTouchListener(gestureListener);

        // Added last, after every view, listener and the clock thread are set up; this overlay
        // window is what the user actually sees and touches.
        winMan.addView(wrapperView, params);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the clock thread: CountDownRunner stops once interrupted.
        myThread.interrupt();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches that reach the activity's own window, using the same detector as the
        // overlay.
        if (gestureDetector.onTouchEvent(event))
            return gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Decodes standard Base64 and then the image bytes. BitmapFactory returns null for bytes it
     * cannot read as an image, and Base64.decode throws IllegalArgumentException on malformed
     * text.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * The two arrays are parallel: index i is digit i in both. setPassCode also uses i to build
     * the preference key PASS_KEYi.
     */
    int[] numIds = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
    int[] txtIds = {R.id.txt0, R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4,
            R.id.txt5, R.id.txt6, R.id.txt7, R.id.txt8, R.id.txt9};

    /**
     * Fling listener that switches pages on left and right swipes
     */
    int chkL = 1;
    int chkR = 0;
    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Left Swipe
            float sensitvity = 50;
            if ((e1.getX() - e2.getX()) > sensitvity) {
                if (chkL == 0) {
                    SwipeLeft();
                    chkL = 1;
                    chkR = 0;
                }
            }
            // Right Swipe
            else if ((e2.getX() - e1.getX()) > sensitvity) {
                if (chkR == 0) {
                    SwipeRight();
                    chkL = 0;
                    chkR = 1;
                }
            }
            return true;
        }
    };

    /**
     * The animations must be set before showPrevious for this flip to use them. The dismissal
     * steps run only when the passcode is disabled; with it enabled, a right swipe just changes
     * the page.
     */
    private void SwipeRight() {

        page.setInAnimation(animFlipInBackward);
        page.setOutAnimation(animFlipOutBackward);

        page.showPrevious();

        if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 0) {
            finish();
            winMan.removeView(wrapperView);
            startService(new Intent(getApplicationContext(), MyService.class));
        }
    }

    /**
     * Only changes the page; a left swipe never dismisses the screen.
     */
    private void SwipeLeft() {

        page.setInAnimation(animFlipInForeward);
        page.setOutAnimation(animFlipOutForeward);

        page.showNext();
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true here is what lets the GestureDetector go on to report onFling for this
         * gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Example: a fling from x=400 to x=250 with 30 px of vertical travel and velocityX=-900
         * passes 150 > 120 and 900 > 200, so it calls SwipeLeft. Any fling with more than 250 px
         * of vertical travel is ignored. Exceptions are swallowed, and false is returned in every
         * case.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // ignore flings with too much vertical travel
                if (Math.abs(e1.getY() - e2.getY()) > 250) {
                    return false;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                    SwipeLeft();
                } else // left to right swipe
                    if (e2.getX() - e1.getX() > 120
                            && Math.abs(velocityX) > 200) {
                        SwipeRight();
                    }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Calls doWork and then sleeps 1000 ms, until the thread is interrupted. Thread.sleep clears
     * the interrupt flag when it throws, so the flag is set again in the catch; otherwise the
     * while test would never see the interruption and the loop would keep going.
     */
    class CountDownRunner implements Runnable {
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs on the clock thread but posts all its work to the UI thread, because the text views may
     * only be changed there.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            public void run() {
                try {
                    Date dt = new Date();
                    int hours = dt.getHours();
                    int minutes = dt.getMinutes();
                    int seconds = dt.getSeconds();
                    String curTime = hours + ":" + minutes;
                    // With the default of 0 the clock is 12-hour: at 9:05:07 in the morning it
                    // shows "09:05" and " AM". Any other value shows the raw fields without
                    // padding, "9:5" and " 7", with the seconds placed in the AM/PM view.
                    if (sharedPrefs.getInt("SET_TIME_FORMATE", 0) == 0) {
                        DateFormat df = new SimpleDateFormat("hh:mm");
                        String time = df.format(Calendar.getInstance().getTime());
                        DateFormat df2 = new SimpleDateFormat("a");
                        String time2 = df2.format(Calendar.getInstance().getTime());
                        txtTime.setText(time);
                        txtTimeAm.setText(" " + time2);
                    } else {
                        txtTime.setText(curTime);
                        txtTimeAm.setText(" " + seconds);
                    }
                    // The date is formatted in the default locale as a short weekday, a day
                    // without padding, a short month and a four-digit year.
                    DateFormat df = new SimpleDateFormat("EEE, d MMM, yyyy");
                    String date = df.format(Calendar.getInstance().getTime());
                    txtDate.setText(date);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Each digit case follows the same order: append the digit, fill a dot with setPass using the
     * old count, increment chkLenth, then let SetEdit check the code. Example: with "12" typed,
     * tapping 3 gives "123", fills dot3, sets chkLenth to 3 and runs the check. Taps after four
     * digits are ignored.
     */
    public void imgPass(int v) {
        switch (v) {

            case R.id.num1:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "1";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            case R.id.num2:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "2";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            case R.id.num3:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "3";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            case R.id.num4:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "4";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            case R.id.num5:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "5";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            case R.id.num6:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "6";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            case R.id.num7:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "7";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            case R.id.num8:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "8";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            case R.id.num9:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "9";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            case R.id.num0:
                if (chkLenth < 4) {
                    srtPwd = srtPwd + "0";
                    setPass();
                    chkLenth = chkLenth + 1;
                    SetEdit(srtPwd);
                }
                break;

            // Clears the code and the count together and empties all four dots, so the next digit
            // starts again at dot1.
            case R.id.numErase:

                srtPwd = "";
                chkLenth = 0;
                setPassD();

                break;
        }
    }

    /**
     * Maps a count of 0, 1, 2 or 3 onto dot1 to dot4. It must be called before chkLenth is
     * incremented, or each fill would land one dot late.
     */
    public void setPass() {
        if (chkLenth == 0) {
            dot1.setBackgroundResource(R.drawable.password_dot1);
        }
        if (chkLenth == 1) {
            dot2.setBackgroundResource(R.drawable.password_dot1);
        }
        if (chkLenth == 2) {
            dot3.setBackgroundResource(R.drawable.password_dot1);
        }
        if (chkLenth == 3) {
            dot4.setBackgroundResource(R.drawable.password_dot1);
        }

    }

    /**
     * Puts all four dots back to the empty password_dot2 drawable; used on erase and after a
     * four-digit miss.
     */
    public void setPassD() {
        dot1.setBackgroundResource(R.drawable.password_dot2);
        dot2.setBackgroundResource(R.drawable.password_dot2);
        dot3.setBackgroundResource(R.drawable.password_dot2);
        dot4.setBackgroundResource(R.drawable.password_dot2);
    }

    public void SetEdit(String srt) {
        // The stored code's hash is compared after every digit, so a stored code shorter than four
        // digits unlocks as soon as its prefix is typed; with nothing stored, "1234" unlocks. On a
        // match the activity finishes, the overlay is removed from the WindowManager, and MyService
        // is started again.
        if (sharedPrefs.contains("SET_PASSWORD") ? Utils.hashPassword(sharedPrefs, srtPwd).equals(sharedPrefs.getString("SET_PASSWORD", "")) : srtPwd.equals("1234")) {
            finish();
            winMan.removeView(wrapperView);
            startService(new Intent(getApplicationContext(), MyService.class));
        } else {
            // A miss resets the code only once four digits have been typed; a shorter miss keeps
            // the digits, so typing can continue.
            if (srtPwd.length() == 4) {
                srtPwd = "";
                chkLenth = 0;
                setPassD();
            }
        }

    }

    /**
     * Returning false for HOME and BACK skips the default handling, so the usual Back behaviour of
     * finishing the activity does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_HOME)
                || (keyCode == KeyEvent.KEYCODE_BACK))
            return false;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This override never calls super. Power, volume, mute and Home report as handled, every other
     * key reports as unhandled, and no key event is passed on to onKeyDown or to any view.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_POWER
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE
                || event.getKeyCode() == KeyEvent.KEYCODE_HOME)
            return true;
        return false;
    }

    /**
     * Masks the size bits out of screenLayout. Large or xlarge counts as a tablet; small, normal
     * and undefined sizes do not.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Looks for images stored under PASS_KEY0 to PASS_KEY9. A key with no stored image leaves its
     * ImageView as the layout defines it. A stored string that fails to decode to a bitmap reaches
     * makeMaskImage1 as null, which shows a toast instead.
     */
    public void setPassCode(int[] idd) {
        for (int i = 0; i < idd.length; i++) {
            ImageView img = (ImageView) wrapperView.findViewById(idd[i]);
            if (sharedPrefs.getString("PASS_KEY" + i, null) != null) {
                Bitmap bitm = decodeBase64(sharedPrefs.getString("PASS_KEY" + i, null));
                makeMaskImage1(img, bitm);
            }
        }
    }

    /**
     * Gives all ten key views the same background drawable, replacing any background they had.
     */
    public void setPassKey(int[] idd, int id) {
        for (int i = 0; i < idd.length; i++) {
            TextView txt = (TextView) wrapperView.findViewById(idd[i]);
            txt.setBackgroundResource(id);
        }
    }

    /**
     * Selects mask_N and frame_N for the PASS_SHAPE value N, cuts the picture to the mask's shape,
     * then shows the result stretched over the view with the frame drawable set as its background.
     */
    public void makeMaskImage1(ImageView mImageView, Bitmap icon) {
        if (icon == null) {
            Toast.makeText(this, "Please take image first", Toast.LENGTH_SHORT).show();
        } else {
            Bitmap original = icon;
            Bitmap mask = null;
            int passShape = sharedPrefs.getInt("PASS_SHAPE", 1);
            int idFrame = 0;
            switch (passShape) {
                case 1:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_1);
                    idFrame = R.drawable.frame1;
                    break;
                case 2:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_2);
                    idFrame = R.drawable.frame2;
                    break;
                case 3:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_3);
                    idFrame = R.drawable.frame3;
                    break;
                case 4:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_4);
                    idFrame = R.drawable.frame4;
                    break;
                case 5:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_5);
                    idFrame = R.drawable.frame5;
                    break;
                case 6:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_6);
                    idFrame = R.drawable.frame6;
                    break;
                case 7:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_7);
                    idFrame = R.drawable.frame7;
                    break;
                case 8:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_8);
                    idFrame = R.drawable.frame8;
                    break;
                case 9:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_9);
                    idFrame = R.drawable.frame9;
                    break;
                case 10:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_10);
                    idFrame = R.drawable.frame10;
                    break;
                case 11:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_11);
                    idFrame = R.drawable.frame11;
                    break;
                case 12:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_12);
                    idFrame = R.drawable.frame12;
                    break;
                case 13:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_13);
                    idFrame = R.drawable.frame13;
                    break;
                case 14:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_14);
                    idFrame = R.drawable.frame14;
                    break;
                case 15:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_15);
                    idFrame = R.drawable.frame15;
                    break;
                case 16:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_16);
                    idFrame = R.drawable.frame16;
                    break;
                case 17:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_17);
                    idFrame = R.drawable.frame17;
                    break;
                case 18:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_18);
                    idFrame = R.drawable.frame18;
                    break;
                case 19:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_19);
                    idFrame = R.drawable.frame19;
                    break;
                case 20:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_20);
                    idFrame = R.drawable.frame20;
                    break;
                case 21:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_21);
                    idFrame = R.drawable.frame21;
                    break;
                case 22:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_22);
                    idFrame = R.drawable.frame22;
                    break;
                case 23:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_23);
                    idFrame = R.drawable.frame23;
                    break;
                case 24:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_24);
                    idFrame = R.drawable.frame24;
                    break;
                case 25:
                    mask = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mask_25);
                    idFrame = R.drawable.frame25;
                    break;
            }

            // Scales the picture to the mask's exact size, without filtering, so the two bitmaps
            // line up pixel for pixel when both are drawn at 0,0.
            original = Bitmap.createScaledBitmap(original, mask.getWidth(),
                    mask.getHeight(), false);

            // An ARGB_8888 target is needed so the transparent areas produced by the mask keep
            // their alpha.
            Bitmap result = Bitmap.createBitmap(mask.getWidth(),
                    mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the already drawn picture and multiplies its alpha by the mask's alpha:
            // where the mask has alpha 0 the result is transparent, and where it has alpha 255 the
            // picture pixel is unchanged.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // The picture must be drawn first, with no paint, so that it is the destination the
            // mask's DST_IN draw then cuts.
            mCanvas.drawBitmap(original, 0, 0, null);
            mCanvas.drawBitmap(mask, 0, 0, paint);
            paint.setXfermode(null);

            mImageView.setImageBitmap(result);
            // FIT_XY stretches the square-cut result to the view's bounds without keeping its
            // proportions.
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setBackgroundResource(idFrame);
        }
    }

    /**
     * Decodes Base64 into a bitmap exactly as decodeBase64 does, in spite of its name, and has the
     * same null and exception behaviour.
     */
    public static Bitmap decodeToBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
