/*
 * Fetches one holiday theme's background image, writes it to the theme table and then opens the
 * theme-change screen for the holiday category, tab 4. onPreExecute disables the list, builds the
 * dialog, which sets bar, resets the bar and creates the database helper. doInBackground reads the
 * stream one byte at a time, reports percentages and stores the bytes with download_flag 1.
 * onPostExecute reloads the rows, refreshes the adapter, re-enables the list and either shows a
 * failure toast or starts Mas_ChangeThemeActivity. The item's state goes DOWNLOADING, then
 * COMPLETE, or NOT_STARTED when the result is null.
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
import mas.passcode.secretlock.FragmentAdapter.HolidayListAdapter;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.Mas_SetThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item.DownloadState;

import org.apache.http.util.ByteArrayBuffer;

/**
 * The execute arguments are ignored; the result is theme_id when the bytes were stored and null
 * when an exception was caught.
 */
public class DownloadHolidayTheme extends AsyncTask<String, String, String> {

	CircleProgressBar bar;
	String theme_id, theme_url;
	HolidayListAdapter AllThemeListAdapter;
	RecyclerView list_card_all;
	DBHelper dbHelper;
	SharedPreferences spref;
	ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
	URL img_url = null;
	/**
	 * -1 from getContentLength means no length was sent; total counts bytes read and is never
	 * reset, since an AsyncTask instance runs only once.
	 */
	int lenghtOfFile = 0;
	int current = 0;
	long total = 0;
	DownloadHolidayTheme downloadCardTask;
	ProgressDialog progressDialog1;
	ImageView imgcardallDownload;
	Context context;
	Theme_Detail_Item mInfo;
	int position;

	/**
	 * Sets nothing, so onPreExecute would find the list view, context and item null; tasks must be
	 * built with the full constructor.
	 */
	public DownloadHolidayTheme() {
	}

	public DownloadHolidayTheme(Context c, String theme_id, String theme_url,
			Theme_Detail_Item mInfo, ImageView imgcardallDownload,

			HolidayListAdapter AllThemeListAdapter,
			RecyclerView list_card_all, int position) {
		this.theme_id = theme_id;
		this.theme_url = theme_url;
		this.mInfo = mInfo;
		context = c;
		this.imgcardallDownload = imgcardallDownload;
		this.AllThemeListAdapter = AllThemeListAdapter;
		this.list_card_all = list_card_all;
		spref = PreferenceManager.getDefaultSharedPreferences(context);
		downloadCardTask = new DownloadHolidayTheme();
		// A null dialog makes onPreExecute call createProgressDialog, which is also what fills in
		// bar.
		progressDialog1 = null;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		list_card_all.setClickable(false);
		list_card_all.setEnabled(false);
		// bar is assigned inside createProgressDialog, so the bar calls that follow rely on this
		// having run.
		if (progressDialog1 == null) {
			progressDialog1 = createProgressDialog(context, "Downloading...");
			progressDialog1.show();
		} else {
			progressDialog1.show();
		}
		bar.setProgress(0.0f);
		bar.setMax(100);
		mInfo.setDownloadState(DownloadState.DOWNLOADING);
		// Created on the UI thread here, before doInBackground uses it to update the row.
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

			while ((current = bis.read()) != -1) {
				total++;
				// Example: 300,000 of 1,200,000 bytes gives 25. With no length known, nothing is
				// published and the bar stays at 0; the long total keeps the product from
				// overflowing.
				if (lenghtOfFile > 0)
					publishProgress("" + (int) (total * 100 / lenghtOfFile));
				baf.append((byte) current);
			}

			Log.d("Byte Array : ", "" + baf.toByteArray());
			ContentValues contentValues = new ContentValues();
			// The whole image becomes the theme_back value and download_flag becomes 1 on the row
			// whose theme_id matches.
			contentValues.put("theme_back", baf.toByteArray());
			contentValues.put("download_flag", 1);

			dbHelper.updateRecord("rma_table_theme_detail", contentValues,
					"theme_id", theme_id);
			mInfo.setDownloadState(DownloadState.COMPLETE);

			baf.clear();
			is.close();
			bis.close();
			return theme_id;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		if (bar != null) {
			// The percentage string from publishProgress is parsed back to an int.
			bar.setProgress(Integer.parseInt(progress[0]));
			bar.invalidate();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mInfo.setDownloadState(result != null ? DownloadState.COMPLETE : DownloadState.NOT_STARTED);
		imgcardallDownload.setVisibility(View.VISIBLE);
		// Reloads rows from the database so they carry the new flag and bytes; the 4 matches the
		// select_tab sent below.
		arrCardsItems = dbHelper.getThemeDetail(4);
		AllThemeListAdapter.updateAllTheme(arrCardsItems);
		list_card_all.setClickable(true);
		list_card_all.setEnabled(true);
		progressDialog1.dismiss();
		if (result == null) {
			// Nothing was stored: the failure is told and the theme screen is not opened.
			Toast.makeText(context, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(context, Mas_ChangeThemeActivity.class);
		intent.putExtra("position", position);
		// position indexes the reloaded list, so it must name the same theme in database order;
		// "image_url" carries the stored byte array.
		intent.putExtra("image_url", arrCardsItems.get(position)
				.getTheme_back());
		intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
		intent.putExtra("theme_layout", arrCardsItems.get(position)
				.getTheme_layout());
		intent.putExtra("category", "holiday");
		intent.putExtra("select_tab", 4);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	

	public ProgressDialog createProgressDialog(final Context mContext, final String Tilte) {
		
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setIndeterminate(false);
		// The dialog is shown before setContentView so the custom layout replaces its own. A
		// BadTokenException from a context that cannot host a window is ignored, and the dialog is
		// still built and returned.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
		}
		dialog.setCancelable(true);

		dialog.setContentView(R.layout.download_progressdialog);
		bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
		TextView txt_msg_progress = (TextView) dialog
				.findViewById(R.id.txt_msg_progress);
		txt_msg_progress.setText(Tilte);
		// Cancelling the dialog reopens Mas_SetThemeActivity on tab 4 and clears the activities
		// above it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		      @Override
		      public void onCancel(DialogInterface dialog) {
					Intent intent = new Intent(context, Mas_SetThemeActivity.class);
						intent.putExtra("select_tab", 4);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
		     
		      }
		 });
		return dialog;
	}
}
