/*
 * Reads the theme's image bytes, its id and the catalogue tab it came from out of the intent, then
 * shows the image as a preview. Apply stores the bytes as Base64 under two preference keys and
 * updates the theme table in two steps: first the whole table, then the row of this theme. Back
 * reopens the catalogue on the remembered tab.
 */
package mas.passcode.secretlock;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.database.DBInfo.Theme_Detail;

/**
 * Shows a downloaded theme; Apply makes it the lock-screen theme (CHK_THEME) and the settings
 * home's theme picture (DISP_IMAGE), and marks it alone as selected in the database.
 */
public class Mas_ChangeThemeActivity extends AppCompatActivity {

    /**
     * Holds the bytes of the image_url extra; it is null when no bytes were sent, which disables
     * Apply.
     */
    byte[] image;
    /**
     * select_tab is only carried through so that Back can reopen the same catalogue tab; it
     * defaults to 0, the all tab.
     */
    int theme_id, select_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mas_change_theme_activity);
        image = getIntent().getByteArrayExtra("image_url");
        theme_id = getIntent().getIntExtra("theme_id", 0);
        select_tab = getIntent().getIntExtra("select_tab", 0);
        Button btn_apply = (Button) findViewById(R.id.btn_apply);
        // A theme whose download failed arrives without bytes: there is nothing to show or apply.
        if (image == null) {
            btn_apply.setEnabled(false);
            return;
        }
        ((ImageView) findViewById(R.id.img_theme_preview)).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DEFAULT flag wraps the output into lines.
                String encoded = Base64.encodeToString(image, Base64.DEFAULT);
                // commit writes synchronously, so both keys hold the new theme before the database
                // steps and the toast run.
                PreferenceManager.getDefaultSharedPreferences(Mas_ChangeThemeActivity.this).edit()
                        .putString("CHK_THEME", encoded).putString("DISP_IMAGE", encoded).commit();
                DBHelper dbHelper = new DBHelper(Mas_ChangeThemeActivity.this);
                // This whole-table call comes first; the single-row update after it then sets the
                // flag on this theme's row.
                dbHelper.updateRecordTheme(Theme_Detail.TABLE_THEME_DETAIL, null, null, null);
                ContentValues contentValues = new ContentValues();
                contentValues.put(Theme_Detail.SELECT_FLAG, 1);
                // Matches the row whose THEME_ID equals theme_id as text; a missing extra gives
                // theme_id 0.
                dbHelper.updateRecord(Theme_Detail.TABLE_THEME_DETAIL, contentValues, Theme_Detail.THEME_ID, String.valueOf(theme_id));
                Toast.makeText(Mas_ChangeThemeActivity.this, R.string.theme_applied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Mas_SetThemeActivity.class);
        intent.putExtra("select_tab", select_tab);
        // The catalogue uses the standard launch mode, so CLEAR_TOP finishes an existing instance
        // and everything above it and starts a new one. That new instance's onCreate then reads
        // select_tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finished here so that this activity does not stay in the back stack under the reopened
        // catalogue.
        finish();
    }
}
