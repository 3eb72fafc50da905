/*
 * Settings page for the date options. A row flips the CHK_ENABLE_DATE int in default shared
 * preferences, and another row opens a colour picker whose chosen colour is saved as
 * SET_DATE_COLOR. CHK_ENABLE_DATE defaults to 1, so it counts as enabled until the first tap
 * stores 0. The check image reflects the stored value when the page is created and after each tap.
 * The text views listed in idss get a font loaded from assets.
 */
package mas.passcode.secretlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingDatePage extends Activity {

    /**
     * Ids restyled in onCreate; each must exist in settings_page_date, since viewTypeface calls
     * setTypeface on whatever findViewById returns.
     */
    int idss[] = {R.id.txtNavText, R.id.txtSetDateEnT, R.id.txtSetDateEnChk, R.id.txtSetDateColor, R.id.txtSetDateColorChk};
    SharedPreferences sharedPrefs;
    ImageView btnEna;
    RelativeLayout redEnable, relColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_page_date);
        sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        for (int i = 0; i < idss.length; i++) {
            viewTypeface(idss[i]);
        }
        btnEna = (ImageView) findViewById(R.id.btnSetDateEnOnOff);
        redEnable = (RelativeLayout) findViewById(R.id.relSetDateEn);
        if (sharedPrefs.getInt("CHK_ENABLE_DATE", 1) == 1) {
            btnEna.setImageResource(R.drawable.check);
        } else
            btnEna.setImageResource(R.drawable.uncheck);

        redEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Uses the same default of 1 as the initial check, so on a fresh install the first
                // tap stores 0 and shows the unchecked image.
                if (sharedPrefs.getInt("CHK_ENABLE_DATE", 1) == 1) {
                    editor.putInt("CHK_ENABLE_DATE", 0);
                    btnEna.setImageResource(R.drawable.uncheck);
                } else {
                    editor.putInt("CHK_ENABLE_DATE", 1);
                    btnEna.setImageResource(R.drawable.check);
                }

                editor.commit();
            }
        });

        relColor = (RelativeLayout) findViewById(R.id.relSetDateColor);
        relColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorpicker();
            }
        });
    }

    public void colorpicker() {
        // The picker always opens at Color.BLUE rather than at the saved SET_DATE_COLOR;
        // cancelling saves nothing.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                // cancel was selected by the user
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // color is the color selected by the user.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Overwrites any earlier colour; the image and check state on this page are not
                // touched.
                editor.putInt("SET_DATE_COLOR", color);
                editor.commit();
            }
        });
        dialog.show();
    }


    /**
     * Returns true while the active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void viewTypeface(int id) {
        TextView textVi = (TextView) findViewById(id);
        // Loads the asset font again for each id rather than reusing one Typeface.
        Typeface font = Typeface.createFromAsset(getAssets(), "FONT1.TTF");
        textVi.setTypeface(font);
    }
}
