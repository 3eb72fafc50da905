/*
 * Downloads one theme's background image, saves it in the theme table and opens the theme-change
 * screen for the "all" category, tab 0. onPreExecute disables the list, builds and shows the
 * progress dialog, then creates the database helper. doInBackground reads the connection byte by
 * byte, publishes a percentage when the length is known and writes the bytes with download_flag 1.
 * onPostExecute reloads every theme, refreshes the adapter, re-enables the list, dismisses the
 * dialog and either shows a failure toast or starts Mas_ChangeThemeActivity. The passed item ends
 * as COMPLETE, or NOT_STARTED when the result is null.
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
import mas.passcode.secretlock.FragmentAdapter.AllListAdapter;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.Mas_SetThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item.DownloadState;

import org.apache.http.util.ByteArrayBuffer;

/**
 * execute's arguments are not used; the result is theme_id after a stored download and null after
 * a caught exception.
 */
public class DownloadAllTheme extends AsyncTask<String, String, String> {

	Context context;
	CircleProgressBar bar;
	String theme_id, theme_url;
	AllListAdapter AllThemeListAdapter;
	RecyclerView list_card_all;
	DBHelper dbHelper;
	SharedPreferences spref;
	ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
	URL img_url = null;
	/**
	 * Stays -1 when getContentLength has no length; total is the byte count so far and needs no
	 * reset because an AsyncTask runs only once.
	 */
	int lenghtOfFile = 0;
	int current = 0;
	long total = 0;
	DownloadAllTheme downloadCardTask;
	ImageView imgcardallDownload;
	Theme_Detail_Item mInfo;
	ProgressDialog progressDialog1;
	int position;

	/**
	 * Sets nothing, so onPreExecute on such a task has no list view, context or item to use; tasks
	 * must come from the full constructor.
	 */
	public DownloadAllTheme() {
	}

	public DownloadAllTheme(Context c, String theme_id, String theme_url,
			Theme_Detail_Item mInfo, ImageView imgcardallDownload,
			AllListAdapter AllThemeListAdapter, RecyclerView list_card_all,
			int position) {
		this.theme_id = theme_id;
		this.theme_url = theme_url;
		this.mInfo = mInfo;
		context = c;
		this.imgcardallDownload = imgcardallDownload;
		this.AllThemeListAdapter = AllThemeListAdapter;
		this.list_card_all = list_card_all;
		spref = PreferenceManager.getDefaultSharedPreferences(context);
		downloadCardTask = new DownloadAllTheme();
		// Leaving this null makes onPreExecute build the dialog, and that is where bar gets
		// assigned.
		progressDialog1 = null;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		list_card_all.setClickable(false);
		list_card_all.setEnabled(false);
		// createProgressDialog assigns bar, so bar.setProgress below only works after this branch
		// has run.
		if (progressDialog1 == null) {
			progressDialog1 = createProgressDialog(context, "Downloading...");
			progressDialog1.show();
		} else {
			progressDialog1.show();
		}
		bar.setProgress(0.0f);
		bar.setMax(100);
		mInfo.setDownloadState(DownloadState.DOWNLOADING);
		// Made on the UI thread here because doInBackground needs it ready for the database
		// update.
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

			// The initial capacity of 1024 bytes grows as bytes are appended.
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);

			while ((current = bis.read()) != -1) {
				total++;
				// Example: 512,000 of 2,048,000 bytes gives 25. The product uses the long total,
				// so large files do not overflow an int.
				if (lenghtOfFile > 0)
					publishProgress("" + (int) (total * 100 / lenghtOfFile));
				baf.append((byte) current);
			}

			Log.d("Byte Array : ", "" + theme_id);
			ContentValues contentValues = new ContentValues();
			// Stores the full image in theme_back and sets download_flag to 1 on the row matching
			// theme_id.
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
			// The percentage arrives as a decimal string from publishProgress and is parsed back
			// here.
			bar.setProgress(Integer.parseInt(progress[0]));
			bar.invalidate();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mInfo.setDownloadState(result != null ? DownloadState.COMPLETE : DownloadState.NOT_STARTED);
		imgcardallDownload.setVisibility(View.VISIBLE);
		// Reloads every theme from the database, so the rows now carry the new flag and stored
		// bytes.
		arrCardsItems = dbHelper.getAllTheme();
		AllThemeListAdapter.updateAllTheme(arrCardsItems);
		// The adapter is told its data changed after the list is handed over.
		AllThemeListAdapter.notifyDataSetChanged();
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
		// position indexes the freshly loaded list, so it must match that theme's place in
		// database order; "image_url" holds the byte array itself.
		intent.putExtra("image_url", arrCardsItems.get(position)
				.getTheme_back());
		intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
		intent.putExtra("theme_layout", arrCardsItems.get(position)
				.getTheme_layout());
		intent.putExtra("category", "all");
		intent.putExtra("select_tab", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public ProgressDialog createProgressDialog(final Context mContext,
			final String Tilte) {
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setIndeterminate(false);
		// Showing before setContentView lets the custom layout replace the dialog's own. A
		// BadTokenException, raised when the context cannot host a window, is ignored and the
		// dialog is still set up and returned.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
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
		// Cancelling reopens Mas_SetThemeActivity on tab 0 with FLAG_ACTIVITY_CLEAR_TOP.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent(context,
						Mas_SetThemeActivity.class);
				intent.putExtra("select_tab", 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);

			}
		});

		return dialog;
	}

}
