/*
 * Loads theme rows from the local database with DBHelper.getThemeDetail, shows them in a
 * two-column grid through SeasonListAdapter, and reacts to taps on the cells. A tap on a row whose
 * download flag is 0 starts a DownloadSeasonTheme task. A tap on any other row opens
 * Mas_ChangeThemeActivity. Both paths also start a PrefetchData_cardcount task, which posts the
 * theme id to two counter endpoints through updateCardCounter and updateSingleCardCounter. The
 * click listener indexes arrCardsItems by the tapped position, so it assumes the adapter shows the
 * rows in that list's order. Connectivity is checked when the view is built and again before a
 * download.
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

import mas.passcode.secretlock.FragmentAdapter.SeasonListAdapter;
import mas.passcode.secretlock.ItemClickSupport;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.ThemeAllHolderView;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.filedownload.DownloadSeasonTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SeasonFragment extends Fragment {

    /**
     * Theme rows in grid order. onCreateView replaces this list with the database result, and the
     * click listener reads from it and changes each item's download state.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    DBHelper dbHelper;
    /**
     * View-type codes written into viewTypes for the adapter: ITEM for an ordinary theme cell,
     * NATIVE_AD for the ad slot.
     */
    int ITEM = 0;
    int NATIVE_AD=1;
    SeasonListAdapter seasonListAdapter;
    RecyclerView list_theme_season;
    View view;
    Context mContext;
    LinearLayout lin_all;
    int next_position;
    /**
     * Base address shared by both counter requests; each method appends its own script name.
     */
    public static final String HOST_URL = "http://service.example/bow_adservice/";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attach set to false because the fragment manager adds the returned view to
        // container itself.
        view = inflater.inflate(R.layout.fragment_season, container, false);
        mContext = getActivity();
        lin_all=(LinearLayout) view.findViewById(R.id.lin_all);

        list_theme_season = (RecyclerView) view.findViewById(R.id.list_theme_season);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        list_theme_season.setHasFixedSize(true);
        // Two columns scrolling vertically; the manager is attached to the list further down,
        // after the connectivity check.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(GridLayoutManager.VERTICAL);
        // Being offline here only shows a warning. Setup carries on, so the grid still fills from
        // the local database. The try-again button only closes the dialog and retries nothing.
        if (!isOnline()) {
            final Dialog dial = new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            // A transparent window, so only the dialog layout's own background shows.
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dial.setCanceledOnTouchOutside(true);
            Button btnyes = (Button) dial.findViewById(R.id.btn_try_again);

            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dial.dismiss();

                }
            });
            dial.show();

        }
        list_theme_season.setLayoutManager(llm);
        dbHelper = new DBHelper(mContext);


        // Rows come from the local database, so this works without a connection.
        arrCardsItems=dbHelper.getThemeDetail(3);

        // the third entry is shown as a native ad
        int[] viewTypes = new int[arrCardsItems.size()];
        // Example: with five rows viewTypes becomes {0,0,1,0,0}. With two rows or fewer, index 2
        // never occurs, so no entry gets NATIVE_AD and no ad slot appears.
        for (int position = 0; position < arrCardsItems.size(); position++) {
            if (position == 2) {
                viewTypes[position] = NATIVE_AD;
            } else {
                viewTypes[position] = ITEM;
            }
        }
        // Setup RecyclerView;
        seasonListAdapter = new SeasonListAdapter(getActivity(), arrCardsItems, viewTypes);
        list_theme_season.setAdapter(seasonListAdapter);
        // ItemClickSupport delivers taps on the RecyclerView's cells. position is the adapter
        // position and indexes arrCardsItems directly.
        ItemClickSupport.addTo(list_theme_season).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        next_position=position;
                        Theme_Detail_Item cardsItem = arrCardsItems.get(position);

                        // A flag of 0 takes the download path; any other value opens the theme
                        // screen.
                        int down_card=cardsItem.getDownload_flag();
                        // Wraps the tapped cell so its imgView_select can be handed to the
                        // download task.
                        ThemeAllHolderView holder=new ThemeAllHolderView(v);
                        if(down_card==0){

                            // Checked again at tap time because connectivity may have changed
                            // since the view was created.
                            if (isOnline()) {
                                /*update Card Counter*/
                                new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                                // A theme already queued or downloading gets no second download.
                                if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING)
                                    return;
                                // Marked QUEUED before the task starts, so a second tap is caught
                                // by the check above. The counter post above that check still
                                // fires on every online tap, including repeated ones.
                                cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
                                DownloadSeasonTheme downloadCardTask = new DownloadSeasonTheme(mContext, ""+cardsItem.getTheme_id(), cardsItem.getTheme_url(), cardsItem,holder.imgView_select,seasonListAdapter, list_theme_season, position);
                                // THREAD_POOL_EXECUTOR lets several theme downloads run in
                                // parallel instead of waiting in AsyncTask's default serial queue.
                                downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // Same warning dialog as at startup, built from mContext; try
                                // again only closes it.
                                final Dialog dial = new Dialog(mContext);
                                dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dial.setContentView(R.layout.no_internet_dialog);
                                dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dial.setCanceledOnTouchOutside(true);
                                Button btnyes = (Button) dial.findViewById(R.id.btn_try_again);

                                btnyes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dial.dismiss();

                                    }
                                });
                                dial.show();

                            }

                        }
                        else {
                            /*update Card Counter*/
                            new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                            // Opens the theme screen with its position, background URL, id and
                            // layout as extras, plus the category string and tab number this
                            // fragment sends.
                            Intent intent = new Intent(getActivity(), Mas_ChangeThemeActivity.class);
                            intent.putExtra("position",position);
                            intent.putExtra("image_url",arrCardsItems.get(position).getTheme_back());
                            intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                            intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
                            intent.putExtra("category","season");
                            intent.putExtra("select_tab",3);
                            // With CLEAR_TOP, if Mas_ChangeThemeActivity is already in the task,
                            // the activities above it are finished and that instance receives the
                            // intent.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    }
                }
        );
        return view;
    }
    /**
     * Returns true only when an active network exists and is connected or connecting; no active
     * network (null info) gives false. It calls getActivity(), so it must run while the fragment
     * is attached.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Sends theme_id as a form-encoded POST to the first counter script and logs the response
     * body. Protocol and I/O exceptions are caught without logging, and execution still reaches
     * the shutdown of this call's own client. Called only from
     * PrefetchData_cardcount.doInBackground, off the UI thread.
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
            Log.i("Response : ", result + "");
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        httpclient.getConnectionManager().shutdown();
    }
    /**
     * Same request as updateCardCounter, sent to the second counter script.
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
            Log.i("Response : ", result + "");
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        httpclient.getConnectionManager().shutdown();
    }
    /**
     * Reports one tap to both counters in the background. It is started with execute(), which uses
     * AsyncTask's default serial executor, so posts from successive taps run one after another.
     */
    private class PrefetchData_cardcount extends AsyncTask<Void, Void, Void> {
        String card_id;
        /**
         * card_id is the theme id as a string and is sent unchanged as the theme_id form field.
         */
        public PrefetchData_cardcount(String card_id) {
            this.card_id = card_id;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Both posts run in order on the same worker thread. Failures in the first are caught
            // inside it, so the second still runs.
            updateCardCounter(card_id);
            updateSingleCardCounter(card_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }
}
