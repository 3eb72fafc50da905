/*
 * Fetches one religion-category theme image on a background thread and writes its bytes into the
 * theme detail table, showing a circular progress dialog while it runs. onPreExecute disables the
 * list, creates the dialog and opens the database helper. doInBackground streams the URL into a
 * buffer and publishes percentages that onProgressUpdate sets on the dialog's bar. onPostExecute
 * reloads rows 5 into the adapter, re-enables the list, and then shows a failure toast or opens
 * the change-theme screen for the chosen position. The item's DownloadState moves through
 * DOWNLOADING to COMPLETE or NOT_STARTED.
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
import mas.passcode.secretlock.FragmentAdapter.ReligionListAdapter;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.Mas_SetThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item.DownloadState;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadReligionTheme extends AsyncTask<String, String, String> {

    /**
     * Assigned in createProgressDialog only, so it is null before onPreExecute runs;
     * onProgressUpdate guards against that.
     */
    CircleProgressBar bar;
    DBHelper dbHelper;
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    URL img_url = null;
    /**
     * Reported content length; -1 if unknown, which suppresses progress updates.
     */
    int lenghtOfFile = 0;
    int current = 0;
    /**
     * Bytes read so far; its long type makes total * 100 a long calculation.
     */
    long total = 0;
    String theme_id;
    String theme_url;
    Theme_Detail_Item mInfo;
    Context context;
    ImageView imgcardallDownload;
    ReligionListAdapter AllThemeListAdapter;
    RecyclerView list_card_all;
    SharedPreferences spref;
    DownloadReligionTheme downloadCardTask;
    ProgressDialog progressDialog1;
    int position;

    public DownloadReligionTheme() {

    }

    /**
     * pos has to be a valid index into the rows getThemeDetail(5) returns after the download,
     * since onPostExecute reads that row.
     */
    public DownloadReligionTheme(Context context, String theme_id,
            String theme_url, Theme_Detail_Item mInfo,
            ImageView imgcardallDownload,
            ReligionListAdapter theReligionListAdapter, RecyclerView list_card_all,
            int pos) {
        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardallDownload = imgcardallDownload;
        AllThemeListAdapter = theReligionListAdapter;
        this.list_card_all = list_card_all;
        spref = PreferenceManager.getDefaultSharedPreferences(context);

        downloadCardTask = new DownloadReligionTheme();
        progressDialog1 = null;
        position = pos;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Blocks clicks on the list while downloading; onPostExecute re-enables it.
        list_card_all.setClickable(false);
        list_card_all.setEnabled(false);
        if (progressDialog1 == null) {
            progressDialog1 = createProgressDialog(context, "Downloading...");
            progressDialog1.show();
        } else
            progressDialog1.show();

        // Must follow createProgressDialog, which is where bar is assigned; 0..100 matches the
        // published percentages.
        bar.setProgress(0);
        bar.setMax(100);
        mInfo.setDownloadState(DownloadState.DOWNLOADING);
        // Opened on the main thread and used afterwards by doInBackground and onPostExecute.
        dbHelper = new DBHelper(context);

    }

    @Override
    protected String doInBackground(String... params) {
        mInfo.setDownloadState(DownloadState.DOWNLOADING);
        try {
            img_url = new URL(theme_url);

            URLConnection ucon = img_url.openConnection();
            ucon.connect();
            lenghtOfFile = ucon.getContentLength();

            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(500);

            // Reads byte by byte until end of stream; the 500-byte buffer grows as bytes are
            // appended.
            while ((current = bis.read()) != -1) {
                total++;
                if (lenghtOfFile > 0) {
                    // Example: 300 bytes read of a 1200-byte file gives 300 * 100 / 1200 = 25,
                    // sent as "25" and parsed in onProgressUpdate.
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }
                baf.append((byte) current);
            }
            Log.d("Byte Array : ", "" + baf.toByteArray());

            // store theme image from byte array
            ContentValues contentValues = new ContentValues();
            contentValues.put("theme_back", baf.toByteArray());
            // The image goes into theme_back and download_flag is set to 1 on the row whose
            // theme_id matches.
            contentValues.put("download_flag", 1);
            dbHelper.updateRecord("rma_table_theme_detail", contentValues,
                    "theme_id", theme_id);

            // Set only after the row update; returning the non-null id signals success to
            // onPostExecute.
            mInfo.setDownloadState(DownloadState.COMPLETE);

            baf.clear();
            is.close();
            bis.close();
            return theme_id;

        } catch (MalformedURLException e) {
            // Errors return null; the post step then reports the failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Main-thread handler for published percentages; does nothing while bar is null.
     */
    protected void onProgressUpdate(String... progress) {
        if (bar != null) {
            bar.setProgress(Integer.parseInt(progress[0]));
            bar.invalidate();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result comes from a caught exception, so the item returns to NOT_STARTED.
        mInfo.setDownloadState(result != null ? DownloadState.COMPLETE : DownloadState.NOT_STARTED);
        imgcardallDownload.setVisibility(View.VISIBLE);
        // Reloaded so the adapter reflects the new download_flag, on failure as well as success.
        arrCardsItems = dbHelper.getThemeDetail(5);
        AllThemeListAdapter.updateAllTheme(arrCardsItems);
        list_card_all.setClickable(true);
        list_card_all.setEnabled(true);
        progressDialog1.dismiss();
        if (result == null) {
            // Nothing was stored: the failure is told and the theme screen is not opened.
            Toast.makeText(context, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The extras are taken from the reloaded row at position; tab 5 matches getThemeDetail
        // above and the cancel handler.
        Intent intent = new Intent(context, Mas_ChangeThemeActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("image_url", arrCardsItems.get(position)
                .getTheme_back());
        intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
        intent.putExtra("theme_layout", arrCardsItems.get(position)
                .getTheme_layout());
        intent.putExtra("category", "religion");
        intent.putExtra("select_tab", 5);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    /**
     * Creates the custom progress dialog and sets bar from its layout as a side effect.
     */
    public ProgressDialog createProgressDialog(Context mContext, String title) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);
        // A transparent window background, so only the custom layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // show comes before setContentView so the dialog's own content is created first and
            // then replaced; a BadTokenException, raised when the context's window is gone, is
            // ignored.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.download_progressdialog);
        bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
        TextView txt_msg_progress = (TextView) dialog
                .findViewById(R.id.txt_msg_progress);
        txt_msg_progress.setText(title);
        // Cancelling opens the set-theme screen on tab 5 with CLEAR_TOP; the download task is not
        // stopped and still reaches onPostExecute.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(context,
                        Mas_SetThemeActivity.class);
                intent.putExtra("select_tab", 5);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        return dialog;
    }

}
