/*
 * Downloads one love-category theme image in the background and stores its bytes in the theme
 * detail table, while a circular progress dialog is shown. onPreExecute locks the list, builds the
 * dialog and opens the database helper. doInBackground streams the URL into a buffer and publishes
 * percentages that onProgressUpdate draws on the dialog's bar. onPostExecute reloads rows 1 into
 * the adapter, unlocks the list, and then either shows a failure toast or opens the change-theme
 * screen for the given position. The item's DownloadState moves to DOWNLOADING, then to COMPLETE
 * or NOT_STARTED.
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
import mas.passcode.secretlock.FragmentAdapter.LoveListAdapter;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.Mas_SetThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item.DownloadState;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadLoveTheme extends
        AsyncTask<String, String, String> {

    /**
     * Assigned only by createProgressDialog, so it stays null until onPreExecute has built the
     * dialog; onProgressUpdate checks for that.
     */
    CircleProgressBar bar;
    String theme_id = "";
    String theme_url = "";
    DBHelper dbHelper = null;
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    Theme_Detail_Item mInfo = null;
    Context context = null;
    URL img_url = null;
    /**
     * Content length reported by the connection; it is -1 when the length is unknown, and then no
     * progress is published.
     */
    int lenghtOfFile = 0;
    int current = 0;
    /**
     * Bytes read so far; as a long, total * 100 is computed in long arithmetic.
     */
    long total = 0;
    ImageView imgcardallDownload;
    LoveListAdapter AllThemeListAdapter;
    RecyclerView list_card_all;
    SharedPreferences spref;
    DownloadLoveTheme downloadCardTask;
    ProgressDialog progressDialog1;
    int position;

    public DownloadLoveTheme() {

    }

	/**
	 * Keeps the item, views and list position for use on the main thread; pos must be a valid
	 * index into the rows getThemeDetail(1) returns after the download, because onPostExecute
	 * reads that row.
	 */
	public DownloadLoveTheme(Context context, String theme_id,
            String theme_url, Theme_Detail_Item mInfo,
            ImageView imgcardallDownload,LoveListAdapter theLoveListAdapter,
            RecyclerView list_card_all, int pos) {
        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardallDownload = imgcardallDownload;
        AllThemeListAdapter = theLoveListAdapter;
        this.list_card_all = list_card_all;
        spref = PreferenceManager.getDefaultSharedPreferences(context);

        downloadCardTask = new DownloadLoveTheme();
        progressDialog1 = null;
        position = pos;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clicks on the list are blocked for the length of the download; onPostExecute turns them
        // back on.
        list_card_all.setClickable(false);
        list_card_all.setEnabled(false);
        if (progressDialog1 == null) {
            progressDialog1 = createProgressDialog(context,
                    "Downloading...");
            progressDialog1.show();
        } else
            progressDialog1.show();

        // bar is only set inside createProgressDialog, so these calls must follow the dialog
        // creation; the range 0..100 matches the percentages sent from doInBackground.
        bar.setProgress(0);
        bar.setMax(100);
        mInfo.setDownloadState(DownloadState.DOWNLOADING);
        // Created here on the main thread and then used by both doInBackground and onPostExecute.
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
           
            // Reads one byte per call until end of stream; the buffer grows past its initial 500
            // bytes as bytes are appended.
            while ((current = bis.read()) != -1) {
                total++;
                if (lenghtOfFile > 0) {
                    // Example: 250 bytes read of a 1000-byte file gives 250 * 100 / 1000 = 25,
                    // sent as the string "25" and parsed back in onProgressUpdate.
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }
                baf.append((byte) current);
            }
            Log.d("Byte Array : ", "" + baf.toByteArray());

            // store theme image from byte array
            ContentValues contentValues = new ContentValues();
            contentValues.put("theme_back", baf.toByteArray());
            // The whole image goes into theme_back, and download_flag becomes 1, on the row whose
            // theme_id equals this task's id.
            contentValues.put("download_flag", 1);
            dbHelper.updateRecord("rma_table_theme_detail", contentValues,
                    "theme_id", theme_id);

            // Reached only after the update returns; the non-null id returned below tells
            // onPostExecute the download succeeded.
            mInfo.setDownloadState(DownloadState.COMPLETE);

            baf.clear();
            is.close();
            bis.close();
            return theme_id;

       
        } catch (MalformedURLException e) {
            // On a bad URL or network failure nothing is stored and null is returned, so
            // onPostExecute reports the failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the main thread with the percentage string from publishProgress; the null check
     * covers bar not having been assigned.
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
        // A null result means an exception was caught, so the item goes back to NOT_STARTED.
        mInfo.setDownloadState(result != null ? DownloadState.COMPLETE : DownloadState.NOT_STARTED);
        imgcardallDownload.setVisibility(View.VISIBLE);
        // Rows are reloaded so the adapter shows the new download_flag; this refresh happens on
        // failure as well.
        arrCardsItems = dbHelper.getThemeDetail(1);
        AllThemeListAdapter.updateLoveTheme(arrCardsItems);
        list_card_all.setClickable(true);
        list_card_all.setEnabled(true);
        progressDialog1.dismiss();
        if (result == null) {
            // Nothing was stored: the failure is told and the theme screen is not opened.
            Toast.makeText(context, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The extras come from the freshly loaded row at position; tab 1 is the same number given
        // to getThemeDetail and to the cancel handler.
        Intent intent = new Intent(context,
                Mas_ChangeThemeActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("image_url", arrCardsItems.get(position)
                .getTheme_back());
        intent.putExtra("theme_id", arrCardsItems.get(position)
                .getTheme_id());
        intent.putExtra("theme_layout", arrCardsItems.get(position)
                .getTheme_layout());
        intent.putExtra("category", "love");
        intent.putExtra("select_tab", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
      
    }

    /**
     * Builds the custom download dialog and, as a side effect, assigns bar from its layout.
     */
    public ProgressDialog createProgressDialog(Context mContext,
            String title) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);
        // A transparent window, so only the custom layout set below is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // show runs before setContentView so the dialog's own content is created first and
            // then replaced by the custom layout; a BadTokenException, thrown when the context's
            // window is gone, is ignored and setup goes on.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.download_progressdialog);
        bar = (CircleProgressBar) dialog
                .findViewById(R.id.progressBar1);
        TextView txt_msg_progress = (TextView) dialog
                .findViewById(R.id.txt_msg_progress);
        txt_msg_progress.setText(title);
        // The listener only navigates: the running task keeps going and its onPostExecute still
        // runs. CLEAR_TOP closes activities above an existing set-theme screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(context,
                        Mas_SetThemeActivity.class);
                intent.putExtra("select_tab", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        return dialog;
    }

}
