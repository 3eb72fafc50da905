/*
 * Downloads one theme image of the "others" category in the background and saves its bytes to the
 * theme detail table, with a circular progress dialog shown meanwhile. onPreExecute disables the
 * list, creates the dialog and the database helper. doInBackground reads the URL into a buffer and
 * reports percentages that onProgressUpdate shows on the dialog's bar. onPostExecute reloads rows
 * 7 into the adapter, re-enables the list, and either shows a failure toast or opens the
 * change-theme screen for the chosen position. The item's DownloadState goes to DOWNLOADING, then
 * to COMPLETE or NOT_STARTED.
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
import mas.passcode.secretlock.FragmentAdapter.OtherListAdapter;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.Mas_SetThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item.DownloadState;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadOthersTheme extends AsyncTask<String, String, String> {

    /**
     * Set only in createProgressDialog; until onPreExecute has run it is null, which
     * onProgressUpdate checks.
     */
    CircleProgressBar bar;
    String theme_id;
    String theme_url;
    DBHelper dbHelper;
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    Theme_Detail_Item mInfo;
    Context context;
    URL img_url = null;
    /**
     * Length from the connection; -1 when unknown, in which case no progress is published.
     */
    int lenghtOfFile = 0;
    int current = 0;
    /**
     * Running byte count; being a long, total * 100 is evaluated in long arithmetic.
     */
    long total = 0;
    ImageView imgcardallDownload;
    OtherListAdapter AllThemeListAdapter;
    RecyclerView list_card_all;
    SharedPreferences spref;
    DownloadOthersTheme downloadCardTask;
    ProgressDialog progressDialog1;
    int position;

    public DownloadOthersTheme() {

    }

    /**
     * pos must index the rows getThemeDetail(7) returns after the download, because onPostExecute
     * reads that row to fill the intent.
     */
    public DownloadOthersTheme(Context context, String theme_id,
            String theme_url, Theme_Detail_Item mInfo,
            ImageView imgcardallDownload,OtherListAdapter theOtherListAdapter,
            RecyclerView list_card_all, int pos) {
        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardallDownload = imgcardallDownload;
        AllThemeListAdapter = theOtherListAdapter;
        this.list_card_all = list_card_all;
        spref = PreferenceManager.getDefaultSharedPreferences(context);

        downloadCardTask = new DownloadOthersTheme();
        progressDialog1 = null;
        position = pos;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The list stays unclickable and disabled until onPostExecute re-enables it.
        list_card_all.setClickable(false);
        list_card_all.setEnabled(false);
        if (progressDialog1 == null) {
            progressDialog1 = createProgressDialog(context,
                    "Downloading...");
            progressDialog1.show();
        } else
            progressDialog1.show();

        // Depends on createProgressDialog having just assigned bar; the 0..100 range matches the
        // published percentages.
        bar.setProgress(0);
        bar.setMax(100);
        mInfo.setDownloadState(DownloadState.DOWNLOADING);
        // Opened on the main thread and used later from both doInBackground and onPostExecute.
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
           
            // One byte per read until end of stream; the buffer starts at 500 bytes and grows as
            // bytes are appended.
            while ((current = bis.read()) != -1) {
                total++;
                if (lenghtOfFile > 0) {
                    // Example: 600 bytes read of 2400 gives 600 * 100 / 2400 = 25, passed as "25"
                    // and parsed back by onProgressUpdate.
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }
                baf.append((byte) current);
            }
            Log.d("Byte Array : ", "" + baf.toByteArray());

            // store theme image from byte array
            ContentValues contentValues = new ContentValues();
            contentValues.put("theme_back", baf.toByteArray());
            // Saves the image into theme_back and sets download_flag to 1 on the row matching
            // theme_id.
            contentValues.put("download_flag", 1);
            dbHelper.updateRecord("rma_table_theme_detail", contentValues,
                    "theme_id", theme_id);

            // Reached only once the row is updated; the returned non-null id marks success for
            // onPostExecute.
            mInfo.setDownloadState(DownloadState.COMPLETE);

            baf.clear();

            is.close();
            bis.close();
            return theme_id;

       
        } catch (MalformedURLException e) {
            // Failures return null; onPostExecute then reports them and does not navigate.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called on the main thread for each published percentage; skipped while bar is null.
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
        // null means one of the catch blocks ran, so the item is reset to NOT_STARTED.
        mInfo.setDownloadState(result != null ? DownloadState.COMPLETE : DownloadState.NOT_STARTED);
        imgcardallDownload.setVisibility(View.VISIBLE);
        // Reloading gives the adapter the updated download_flag; it is also done when the download
        // failed.
        arrCardsItems = dbHelper.getThemeDetail(7);
        AllThemeListAdapter.updateAllTheme(arrCardsItems);
        list_card_all.setClickable(true);
        list_card_all.setEnabled(true);
        progressDialog1.dismiss();
        if (result == null) {
            // Nothing was stored: the failure is told and the theme screen is not opened.
            Toast.makeText(context, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The extras are read from the reloaded row at position; tab 7 matches the number passed
        // to getThemeDetail and used by the cancel handler.
        Intent intent = new Intent(context,
                Mas_ChangeThemeActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("image_url", arrCardsItems.get(position)
                .getTheme_back());
        intent.putExtra("theme_id", arrCardsItems.get(position)
                .getTheme_id());
        intent.putExtra("theme_layout", arrCardsItems.get(position)
                .getTheme_layout());
        intent.putExtra("category", "others");
        intent.putExtra("select_tab", 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    
    }

    /**
     * Builds the custom progress dialog and assigns bar from its layout as a side effect.
     */
    public ProgressDialog createProgressDialog(Context mContext,
            String title) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);
        // A transparent background leaves only the custom layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // Shown before setContentView so the dialog's own content exists and is then replaced;
            // a BadTokenException from a context whose window is gone is ignored.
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
        // Cancelling only navigates to the set-theme screen on tab 7; the task itself keeps
        // running to onPostExecute.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(context,
                        Mas_SetThemeActivity.class);
                intent.putExtra("select_tab", 7);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        return dialog;
    }

}
