/*
 * Runs as a started Android service that refreshes the local theme table from a remote web
 * service. onStart opens DBHelper, records the current row count, and, if a network is connected
 * or connecting, starts PrefetchData_ThemeDetail, whose worker thread runs getThemeDetail;
 * otherwise it shows a no-internet dialog. getThemeDetail posts a form to the server, parses the
 * JSON reply and, when success is 1, inserts or updates rows depending on how many rows the table
 * already has. getPopularTheme parses a second reply the same way but keeps its results in memory
 * on Theme_Detail_Item instead of the database.
 */
package mas.passcode.secretlock.datamodel;

import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.database.DBInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataService extends Service {

    public static final String HOST_URL = "https://adservice.themes.example/theme_adservice/";
    /**
     * Raw body of the most recent reply from either fetch method; being static, it is shared by
     * all instances and outlives this service. It reads "blank" until a reply has arrived.
     */
    public static String response1 = "blank";
    Context context;
    /**
     * The field has the same name as the DBHelper class; Java resolves a name that could be either
     * to the variable, so calls written as DBHelper.x() in this class go to this instance.
     */
    DBHelper DBHelper;
    String theme_name, theme_image, display_image, theme_icon, theme_back;
    Bitmap bit_image, bit_back, bit_icon, bit_display_back;
    byte[] byte_imgae, byte_back, byte_icon, byte_dis_back;
    String str_my = "", str_sub = "";
    /**
     * Row count of the theme table, read at the start of each onStart.
     */
    int checkCount = 0;


    /**
     * Encodes a bitmap as PNG bytes, the form a BLOB column can hold; PNG is lossless, so the
     * encoder ignores the quality argument 0 and the image is not degraded.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    public GetDataService() {
        super();
    }

    /**
     * Returning null means clients cannot bind; the service can only be started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A network that is still connecting counts as online, and getActiveNetworkInfo returning
     * null, as with no default network, counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The application context is used for both the database helper and the offline dialog.
        context = getApplicationContext();
        DBHelper = new DBHelper(context);
        checkCount = DBHelper.checkData();
        if (isOnline() == true) {
            // The HTTP work runs in the AsyncTask's doInBackground on a worker thread, so onStart
            // returns without waiting for the download.
            new PrefetchData_ThemeDetail().execute();

        } else {
            // A service has no activity window, so the dialog is given the system-alert window
            // type before it is shown; tapping outside it or its try-again button only dismisses
            // it and starts no new fetch.
            final Dialog dial = new Dialog(getApplicationContext());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dial.setCanceledOnTouchOutside(true);
            Button btnyes = (Button) dial.findViewById(R.id.btn_try_again);
            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial.dismiss();
                }
            });
            dial.show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches the popular-theme list and, on success 1, builds one Theme_Detail_Item per entry
     * with id, layout, display image, category and count; nothing is written to the database.
     */
    private void getPopularTheme() {
        String adUrl = "https://adservice.themes.example/theme_adservice/get_plock_popular_theme.php";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adUrl);
        ArrayList<Theme_Detail_Item> arrThemeDetailItems = new ArrayList<Theme_Detail_Item>();
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("atoken", "YOUR_ACCESS_TOKEN"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request

            HttpResponse response = httpclient.execute(httppost);

            String result = EntityUtils.toString(response.getEntity());
            // Stored before parsing, so response1 holds the reply even if it turns out not to be
            // valid JSON.
            response1 = result;
            Log.i("Response : ", "" + result);

            JSONObject jObj = new JSONObject(result);
            // A reply without success, or an entry missing a field, throws JSONException into the
            // catch; entries parsed before the bad one have already been handed over.
            int success = jObj.getInt("success");
            if (success == 1) {
                JSONArray jArray = jObj.getJSONArray("data");
                Log.i("Result Json : ", "" + jArray);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);

                    int theme_id = json_data.getInt("theme_id");
                    String theme_layout = json_data.getString("theme_layout");
                    String display_image = json_data.getString("disp_image");
                    int category_id = json_data.getInt("category_id");
                    int count = json_data.getInt("count");

                    Theme_Detail_Item cardsItem = new Theme_Detail_Item();

                    cardsItem.setTheme_id(theme_id);
                    cardsItem.setTheme_layout(theme_layout);
                    cardsItem.setDisplay_image(display_image);
                    cardsItem.setCategory_id(category_id);
                    cardsItem.setTheme_count(count);

                    arrThemeDetailItems.add(cardsItem);
                    // The same list object is passed after every entry, so the holder sees the
                    // full list once the loop completes; with an empty data array it is never
                    // called.
                    Theme_Detail_Item.setArrTheme_Popular(arrThemeDetailItems);
                }
            }

        } catch (IOException | JSONException e) {
            Log.e("GetDataService", "Popular theme fetch failed", e);
        }
    }

    /**
     * Downloads the full theme list and brings the theme table in line with it, choosing by row
     * count: an empty table gets every entry, a table as long as the reply is updated in place,
     * and any other size gets only the entries past the stored count.
     */
    private void getThemeDetail() {
        String adUrl = "https://adservice.themes.example/theme_adservice/get_plock_theme_detail.php";
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adUrl);
        ArrayList<Theme_Detail_Item> arrThemeDetailItems = new ArrayList<Theme_Detail_Item>();
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("atoken", "YOUR_ACCESS_TOKEN"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request

            HttpResponse response = httpclient.execute(httppost);

            String result = EntityUtils.toString(response.getEntity());
            response1 = result;
            Log.i("Response : ", "" + result);

            JSONObject jObj = new JSONObject(result);
            int success = jObj.getInt("success");
            // The stored rows are read before success is checked, and the position-by-position
            // comparison below relies on the order in which getAllTheme returns them.
            arrThemeDetailItems = DBHelper.getAllTheme();
            if (success == 1) {
                JSONArray jArray = jObj.getJSONArray("data");
                Log.i("Result Json : ", "" + jArray);
                // First run: every entry is inserted with select_flag and download_flag at 0, and
                // the server's theme_back text goes into the theme_url column.
                if (arrThemeDetailItems.size() == 0) {

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);

                        int theme_id = json_data.getInt("theme_id");
                        String theme_layout = json_data.getString("theme_layout");
                        Log.i("Result I : ", "" + theme_id);
                        String display_image = json_data.getString("disp_image");

                        String theme_back = json_data.getString("theme_back");
                        int category_id = json_data.getInt("category_id");

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(DBInfo.Theme_Detail.THEME_ID, theme_id);
                        contentValues.put(DBInfo.Theme_Detail.THEME_LAYOUT, theme_layout);
                        contentValues.put(DBInfo.Theme_Detail.DISPLAY_IMAGE, display_image);
                        contentValues.put(DBInfo.Theme_Detail.THEME_URL, theme_back);
                        contentValues.put(DBInfo.Theme_Detail.CATEGORY_ID, category_id);
                        contentValues.put(DBInfo.Theme_Detail.SELECT_FLAG, 0);
                        contentValues.put(DBInfo.Theme_Detail.DOWNLOAD_FLAG, 0);

                        DBHelper.insertRecord(DBInfo.Theme_Detail.TABLE_THEME_DETAIL, contentValues);

                    }
                } else if (arrThemeDetailItems.size() == jArray.length()) {
                    // Equal counts: entry i is checked against stored item i and written only when
                    // their theme_id values match; the flags are not among these values, so a
                    // theme's selected and downloaded state survives the refresh.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        int theme_id = json_data.getInt("theme_id");
                        String theme_layout = json_data.getString("theme_layout");
                        Log.i("Result I : ", "" + theme_id);
                        String display_image = json_data.getString("disp_image");
                        String theme_back = json_data.getString("theme_back");
                        int category_id = json_data.getInt("category_id");

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(DBInfo.Theme_Detail.THEME_ID, theme_id);
                        contentValues.put(DBInfo.Theme_Detail.THEME_LAYOUT, theme_layout);
                        contentValues.put(DBInfo.Theme_Detail.DISPLAY_IMAGE, display_image);
                        contentValues.put(DBInfo.Theme_Detail.THEME_URL, theme_back);
                        contentValues.put(DBInfo.Theme_Detail.CATEGORY_ID, category_id);
                        if (arrThemeDetailItems.get(i).getTheme_id() == theme_id)
                            DBHelper.updateRecord(DBInfo.Theme_Detail.TABLE_THEME_DETAIL, contentValues, DBInfo.Theme_Detail.THEME_ID, String.valueOf(theme_id));

                    }
                } else {
                    // Different counts: only entries from the stored size onward are inserted, so
                    // 40 stored and 45 received inserts entries 40 to 44; when the table holds
                    // more rows than the reply, the loop does not run and nothing changes.
                    for (int i = arrThemeDetailItems.size(); i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);

                        int theme_id = json_data.getInt("theme_id");
                        String theme_layout = json_data.getString("theme_layout");
                        Log.i("Result I : ", "" + theme_id);
                        String display_image = json_data.getString("disp_image");

                        String theme_back = json_data.getString("theme_back");
                        int category_id = json_data.getInt("category_id");

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(DBInfo.Theme_Detail.THEME_ID, theme_id);
                        contentValues.put(DBInfo.Theme_Detail.THEME_LAYOUT, theme_layout);
                        contentValues.put(DBInfo.Theme_Detail.DISPLAY_IMAGE, display_image);
                        contentValues.put(DBInfo.Theme_Detail.THEME_URL, theme_back);
                        contentValues.put(DBInfo.Theme_Detail.CATEGORY_ID, category_id);
                        contentValues.put(DBInfo.Theme_Detail.SELECT_FLAG, 0);
                        contentValues.put(DBInfo.Theme_Detail.DOWNLOAD_FLAG, 0);

                        DBHelper.insertRecord(DBInfo.Theme_Detail.TABLE_THEME_DETAIL, contentValues);

                    }
                }
            }

        } catch (IOException | JSONException e) {
            // A network or JSON failure is only logged; rows written before it stay in the table,
            // because each DBHelper call commits on its own.
            Log.e("GetDataService", "Theme detail fetch failed", e);
        }
    }

    //    ---------------------------------------------- THEME DETAIL ---------------------------------------------
    private class PrefetchData_ThemeDetail extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before making http calls
        }

        /**
         * doInBackground runs on a worker thread, keeping the blocking HTTP call and the database
         * writes off the main thread; the pre and post hooks add nothing to the superclass
         * behaviour.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            /**
             * Makes the http call that downloads the theme details
             * */
            getThemeDetail();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Runs getPopularTheme off the main thread, in the same way that PrefetchData_ThemeDetail runs
     * getThemeDetail.
     */
    private class PrefetchData_Popular extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // before making http calls
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            /**
             * Makes the http call that downloads the popular themes
             * */
            getPopularTheme();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
