/*
 * Downloads one season theme's background image on a background thread, stores its bytes in the
 * matching database row, then refreshes the season list and opens the theme screen for the chosen
 * item. onPreExecute disables the list and builds the progress dialog. Building the dialog also
 * sets the bar that onProgressUpdate drives. doInBackground streams the bytes and writes the row,
 * and onPostExecute re-reads the rows, re-enables the list and either reports failure or starts
 * Mas_ChangeThemeActivity. The item's download state goes from DOWNLOADING to COMPLETE on success,
 * or back to NOT_STARTED on failure.
 */
package mas.passcode.secretlock.filedownload;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import mas.passcode.secretlock.CircleProgressBar;
import mas.passcode.secretlock.FragmentAdapter.SeasonListAdapter;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.Mas_SetThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadSeasonTheme extends AsyncTask<String, String, String> {

    String theme_id, theme_url;
    Theme_Detail_Item mInfo;
    int position;
    SeasonListAdapter AllThemeListAdapter;
    Context context;
    DownloadSeasonTheme downloadCardTask;
    ImageView imgcardallDownload;
    RecyclerView list_card_all;
    ProgressDialog progressDialog1;
    URL img_url = null;
    /**
     * Holds the length reported by the connection, which is -1 when unknown, so no progress is
     * published in that case.
     */
    int lenghtOfFile = 0;
    int current = 0;
    /**
     * Holds the count of bytes read so far; as a long, total * 100 is computed without int
     * overflow for large files.
     */
    long total = 0;
    SharedPreferences spref;
    /**
     * Assigned only in createProgressDialog, so it stays null until onPreExecute has built the
     * dialog.
     */
    CircleProgressBar bar;
    DBHelper dbHelper;
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();

    public DownloadSeasonTheme() {

    }

    /**
     * pos must index the same theme in the list reloaded from the database after the download,
     * because onPostExecute reads the extras at that position.
     */
    public DownloadSeasonTheme(Context context, String theme_id, String theme_url, Theme_Detail_Item mInfo, ImageView img, SeasonListAdapter AllThemeListAdapter, RecyclerView list_card_all, int pos) {

        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardallDownload = img;
        this.AllThemeListAdapter = AllThemeListAdapter;
        this.list_card_all = list_card_all;
        spref = PreferenceManager.getDefaultSharedPreferences(context);
        downloadCardTask = new DownloadSeasonTheme();
        progressDialog1 = null;
        this.position = pos;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        list_card_all.setClickable(false);
        list_card_all.setEnabled(false);

        // The constructor sets progressDialog1 to null, so a fresh task takes this branch;
        // createProgressDialog has to run before the bar calls below because it is what assigns
        // bar.
        if (progressDialog1 == null) {

            progressDialog1 = createProgressDialog(context, "Downloading...");
            progressDialog1.show();

        } else {

            progressDialog1.show();
        }

        // Progress is a 0 to 100 percentage, matching the values published from doInBackground.
        bar.setProgress(0.0F);
        bar.setMax(100);

        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
        // Created here on the UI thread and reused by doInBackground for the write and by
        // onPostExecute for the reload.
        dbHelper = new DBHelper(context);

    }

    @Override
    protected String doInBackground(String... f_url) {

        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);

        try {

            // The URL comes from the constructor; the arguments passed to execute are not read.
            img_url = new URL(theme_url);
            URLConnection ucon = img_url.openConnection();
            ucon.connect();
            lenghtOfFile = ucon.getContentLength();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // Starts with room for 500 bytes and grows as each byte is appended.
            ByteArrayBuffer baf = new ByteArrayBuffer(500);

            while ((current = bis.read()) != -1) {

                total++;
                // Content length may be unknown; only report progress when it is
                if (lenghtOfFile > 0) {
                    // Integer percentage of bytes read, e.g. 250 of 1000 bytes gives 250 * 100 /
                    // 1000 = 25.
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }
                baf.append((byte) current);

            }

            Log.d("Byte Array : ", "" + baf.toByteArray());

            ContentValues contentValues = new ContentValues();
            contentValues.put("theme_back", baf.toByteArray());
            contentValues.put("download_flag", 1);

            // Stores the image bytes as theme_back and sets download_flag to 1 on the row whose
            // theme_id matches.
            dbHelper.updateRecord("rma_table_theme_detail", contentValues, "theme_id", theme_id);

            mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);

            baf.clear();
            is.close();
            bis.close();
            // The theme id serves as the success marker; onPostExecute only checks it for null.
            return theme_id;

        } catch (MalformedURLException e) {

            // On failure the row is left untouched and null is returned, which onPostExecute
            // reports.
            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }


        return null;
    }

    protected void onProgressUpdate(String... progress) {

        if (bar != null) {

            // Each value is the percentage string built in doInBackground, so parsing yields 0 to
            // 100.
            bar.setProgress(Integer.parseInt(progress[0]));
            bar.invalidate();

        }

    }

    @Override
    protected void onPostExecute(String file_url) {
        super.onPostExecute(file_url);

        mInfo.setDownloadState(file_url != null ? Theme_Detail_Item.DownloadState.COMPLETE : Theme_Detail_Item.DownloadState.NOT_STARTED);
        imgcardallDownload.setVisibility(View.VISIBLE);
        // Rebuilt from the database so the adapter shows the new download_flag and image bytes.
        arrCardsItems = dbHelper.getThemeDetail(3);
        AllThemeListAdapter.updateAllTheme(arrCardsItems);

        list_card_all.setClickable(true);
        list_card_all.setEnabled(true);
        // Dismissed before the branch so the dialog closes on both success and failure.
        progressDialog1.dismiss();
        if (file_url == null) {
            // Nothing was stored: the failure is told and the theme screen is not opened.
            Toast.makeText(context, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, Mas_ChangeThemeActivity.class);
        intent.putExtra("position", position);
        // Extras come from the reloaded list at the saved position, so they carry the bytes just
        // stored rather than the values in mInfo.
        intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
        intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
        intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
        intent.putExtra("category", "season");
        intent.putExtra("select_tab", 3);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Mas_ChangeThemeActivity in the task and
        // clears activities above it instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }


    public ProgressDialog createProgressDialog(Context mContext, String title) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);
        // A transparent window background leaves only the custom layout set below visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // Showing first makes the dialog build its default content, which setContentView then
            // replaces; a BadTokenException from a context without a valid window is swallowed.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.download_progressdialog);

        bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
        TextView txt_msg_progress = (TextView) dialog.findViewById(R.id.txt_msg_progress);
        txt_msg_progress.setText(title);

        // Cancelling, e.g. with the back button since the dialog is cancelable, only opens
        // Mas_SetThemeActivity with select_tab 3; the download keeps running and onPostExecute
        // still follows.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

                Intent intent = new Intent(context, Mas_SetThemeActivity.class);
                intent.putExtra("select_tab", 3);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        return dialog;
    }

}
