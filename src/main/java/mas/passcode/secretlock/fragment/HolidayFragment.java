/*
 * Shows the lock themes that DBHelper returns for category 4 in a two-column vertical grid and
 * handles taps on its cells. A tap on a theme whose download flag is 0 starts a
 * DownloadHolidayTheme task on the thread pool. That task gets the item, the cell's select image,
 * the adapter, the list and the position. A tap on any other theme opens Mas_ChangeThemeActivity
 * with that theme's details. A tap also posts the theme id to two counter scripts on a background
 * PrefetchData_cardcount task, except when the theme has flag 0 and the device is offline, where
 * only a dismissible no-internet dialog appears.
 */
package mas.passcode.secretlock.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mas.passcode.secretlock.FragmentAdapter.HolidayListAdapter;
import mas.passcode.secretlock.ItemClickSupport;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.ThemeAllHolderView;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.filedownload.DownloadHolidayTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HolidayFragment extends Fragment {
    DBHelper dbHelper;
    Context mContext;
    RecyclerView list_theme_holiday;
    HolidayListAdapter holidayListAdapter;
    LinearLayout lin_all;
    View view;
    int next_position;
    /**
     * Base address shared by both counter requests; each request appends its own script name to
     * it.
     */
    public static final String HOST_URL = "http://adservice.example/bow_adservice/";
    /**
     * Replaced in onCreateView by the database rows; the adapter is given this same list, so a
     * click position indexes both the grid and this list.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    /**
     * View type codes written into viewTypes for the adapter: 0 for a theme cell, 1 for the native
     * ad slot.
     */
    int ITEM = 0;
    int NATIVE_AD = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_holiday, container, false);
        mContext = getActivity();
        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
        list_theme_holiday = (RecyclerView) view.findViewById(R.id.list_theme_holiday);

        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip a full relayout on item updates.
        list_theme_holiday.setHasFixedSize(true);
        final GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(GridLayoutManager.VERTICAL);

        // The dialog only warns; setup continues below, and the grid is still filled from the
        // local database.
        if (!isOnline()) {

            final Dialog dial = new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            // Tapping outside and pressing try-again both just close the dialog; nothing is
            // retried.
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

        list_theme_holiday.setLayoutManager(llm);


        dbHelper = new DBHelper(mContext);
        // The same 4 is sent as select_tab when a downloaded theme is opened.
        arrCardsItems = dbHelper.getThemeDetail(4);

        // add a view type for every element in the list
        int[] viewTypes = new int[arrCardsItems.size()];
        // Only index 5 becomes an ad, and only when the list has at least six rows; with four rows
        // every entry stays ITEM. The ad slot still holds a database row, so a tap there reads
        // arrCardsItems.get(5) like any theme.
        for (int i = 0; i < arrCardsItems.size(); i++)
            if (i == 5) {
                // the sixth element is shown as a native ad
                viewTypes[i] = NATIVE_AD;
            } else {
                viewTypes[i] = ITEM;
            }

        // create the adapter and set it to the list
        holidayListAdapter = new HolidayListAdapter(getActivity(), arrCardsItems, viewTypes);
        list_theme_holiday.setAdapter(holidayListAdapter);


        // Positions come straight from the RecyclerView and index arrCardsItems directly, which
        // matches because the adapter was built from this list.
        ItemClickSupport.addTo(list_theme_holiday).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                next_position = position;
                Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                int down_card = cardsItem.getDownload_flag();
                // Wraps the tapped cell so its select image view can be handed to the download
                // task.
                ThemeAllHolderView holder = new ThemeAllHolderView(v);


                // Flag 0 takes the download path; any other value opens the theme right away.
                if (down_card == 0) {
                    if (isOnline()) {

                        // The counters are posted before the duplicate check, so a repeated tap on
                        // a queued theme still sends both requests.
                        new PrefetchData_cardcount(cardsItem.getTheme_id() + "").execute();
                        // A theme already queued or downloading gets no second download.
                        if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING)
                            return;

                        // Setting QUEUED on the main thread, before the task starts, is what makes
                        // a quick second tap hit the check above.
                        cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);

                        DownloadHolidayTheme downloadCardTask = new DownloadHolidayTheme(mContext, "" + cardsItem.getTheme_id(), cardsItem.getTheme_url(), cardsItem, holder.imgView_select, holidayListAdapter, list_theme_holiday, position);
                        // THREAD_POOL_EXECUTOR lets downloads run in parallel instead of queuing
                        // behind the counter tasks, which use execute() and so the default serial
                        // executor.
                        downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // Uses mContext, the activity captured in onCreateView, because the
                        // listener runs after setup.
                        final Dialog dial = new Dialog(mContext);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.no_internet_dialog);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(
                                Color.TRANSPARENT));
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

                } else {
                    new PrefetchData_cardcount(cardsItem.getTheme_id() + "").execute();
                    // The extras carry the position, background image, theme id and layout, plus
                    // the category name and tab index.
                    Intent intent = new Intent(getActivity(), Mas_ChangeThemeActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                    intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                    intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
                    intent.putExtra("category", "holiday");
                    intent.putExtra("select_tab", 4);
                    // If Mas_ChangeThemeActivity is already in the task, the activities above it
                    // are removed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }


            }
        });


        return view;


    }

    /**
     * True while a network is connected or connecting; this needs the fragment attached, since
     * getActivity() provides the system service.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Runs off the main thread because the Apache HttpClient calls block. card_id holds a theme
     * id.
     */
    private class PrefetchData_cardcount extends AsyncTask<Void, Void, Void> {
        String card_id;

        public PrefetchData_cardcount(String card_id) {
            this.card_id = card_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The two POSTs run one after the other on this worker thread; the second starts only
            // after the first returns or fails.
            updateCardCounter(card_id);
            updateSingleCardCounter(card_id);

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


        }

    }


    /**
     * Posts the theme id as form field theme_id to the counter script and logs the response body.
     * The call blocks, so it must run off the main thread as PrefetchData_cardcount does.
     */
    private void updateCardCounter(String card_id) {

        String adurl = HOST_URL + "update_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // Reached after either caught exception as well. Each call builds its own
        // DefaultHttpClient, and shutting down its connection manager releases that client's
        // connections.
        httpclient.getConnectionManager().shutdown();

    }


    /**
     * Same request as updateCardCounter, with the same theme_id field and error handling, but sent
     * to the single-count script.
     */
    private void updateSingleCardCounter(String card_id) {

        String adurl = HOST_URL + "updatesingle_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        httpclient.getConnectionManager().shutdown();

    }


}
