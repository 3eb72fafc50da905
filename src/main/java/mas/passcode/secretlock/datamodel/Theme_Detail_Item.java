/*
 * Holds one theme record's fields (id, layout, URL, image name, category and flag ints, background
 * bytes) together with per-item download tracking, and keeps two static lists that any code can
 * read or replace. The download tasks write the state and progress from a background thread while
 * the UI thread reads them, which is why those fields are volatile.
 */
package mas.passcode.secretlock.datamodel;

import android.widget.ProgressBar;

import java.util.ArrayList;

public class Theme_Detail_Item {
	int theme_id = 0;
	String theme_layout = "";
	String theme_url = "";
	String display_image = "";
	/**
	 * download_flag is 0 by default; the download tasks write 1 to it in the database once the
	 * background bytes are stored.
	 */
	int category_id = 0, select_flag = 0, download_flag = 0, theme_count = 0;
	/**
	 * Raw image bytes as read from the database; null until a record that has them is loaded.
	 */
	byte[] theme_back = null;
	/**
	 * Shared across the whole process; the setters below swap the reference, so code still holding
	 * the old list does not see later changes.
	 */
	public static ArrayList<Theme_Detail_Item> arrTheme_Detail = new ArrayList<>();
	public static ArrayList<Theme_Detail_Item> arrTheme_Popular = new ArrayList<>();
	/**
	 * Starts as NOT_STARTED; the tasks set DOWNLOADING, then COMPLETE, or NOT_STARTED again when
	 * the download returns no result.
	 */
	private volatile DownloadState mDownloadState = DownloadState.NOT_STARTED;
	private String mFilename = "";
	private volatile Integer mProgress = 0;
	private Integer mFileSize = 0;
	private volatile ProgressBar mProgressBar;

	
	public enum DownloadState {
        NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE
    };
	
	public byte[] getTheme_back() {
		return theme_back;
	}
	public void setTheme_back(byte[] theme_back) {
		this.theme_back = theme_back;
	}
	public String getTheme_url() {
		return theme_url;
	}
	public void setTheme_url(String theme_url) {
		this.theme_url = theme_url;
	}
	public int getTheme_id() {
		return theme_id;
	}
	public void setTheme_id(int theme_id) {
		this.theme_id = theme_id;
	}
	public String getTheme_layout() {
		return theme_layout;
	}
	public void setTheme_layout(String theme_layout) {
		this.theme_layout = theme_layout;
	}
	public static ArrayList<Theme_Detail_Item> getArrTheme_Detail() {
		return arrTheme_Detail;
	}
	public static void setArrTheme_Detail(
			ArrayList<Theme_Detail_Item> arrTheme_Detail) {
		Theme_Detail_Item.arrTheme_Detail = arrTheme_Detail;
	}
	public static ArrayList<Theme_Detail_Item> getArrTheme_Popular() {
		return arrTheme_Popular;
	}
	public static void setArrTheme_Popular(
			ArrayList<Theme_Detail_Item> arrTheme_Popular) {
		Theme_Detail_Item.arrTheme_Popular = arrTheme_Popular;
	}
	public int getTheme_count() {
		return theme_count;
	}
	public void setTheme_count(int theme_count) {
		this.theme_count = theme_count;
	}
	public String getDisplay_image() {
		return display_image;
	}
	public void setDisplay_image(String display_image) {
		this.display_image = display_image;
	}
	public int getDownload_flag() {
		return download_flag;
	}
	public void setDownload_flag(int download_flag) {
		this.download_flag = download_flag;
	}
	public int getSelect_flag() {
		return select_flag;
	}
	public void setSelect_flag(int select_flag) {
		this.select_flag = select_flag;
	}
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public void setProgressBar(ProgressBar progressbar) {
		mProgressBar = progressbar;
	}

	public void setDownloadState(DownloadState downloadstate) {
		mDownloadState = downloadstate;
	}

	public DownloadState getDownloadState() {
		return mDownloadState;
	}

	public Integer getProgress() {
		return mProgress;
	}
	
	public void setProgress(Integer progress) {
		mProgress = progress;
	}
	
	/**
	 * Gives 0 for items made with the no-argument constructor, since only the two-argument
	 * constructor sets the size and no setter exists.
	 */
	public Integer getFileSize() {
		return mFileSize;
	}

	public Theme_Detail_Item() {

	}
	
	/**
	 * Builds an item for tracking a file download only: the theme fields keep their defaults and
	 * progress starts at 0 with no bar attached.
	 */
	public Theme_Detail_Item(String filename, Integer filesize) {
		mFilename = filename;
		mProgress = 0;
		mFileSize = filesize;
		mProgressBar = null;
	}
	
	public String getFilename() {
		return mFilename;
	}

}
