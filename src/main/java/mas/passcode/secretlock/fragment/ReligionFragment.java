/*
 * Lists the themes returned by dbHelper.getThemeDetail(5) in a two-column grid and handles taps on
 * them. After inflating the layout, onCreateView shows a notice dialog if no network is active. It
 * then builds one view type per theme, with a single ad slot, and attaches the adapter and a click
 * listener. Tapping a theme whose download flag is 0 queues a background DownloadReligionTheme
 * task, guarded by the item's download state. Tapping any other theme opens
 * Mas_ChangeThemeActivity. Both paths also run PrefetchData_cardcount to post the theme id to two
 * counter endpoints.
 */
package mas.passcode.secretlock.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import mas.passcode.secretlock.FragmentAdapter.ReligionListAdapter;
import mas.passcode.secretlock.ItemClickSupport;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.ThemeAllHolderView;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.filedownload.DownloadReligionTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ReligionFragment extends Fragment {
    RecyclerView list_theme_religion;
    LinearLayout lin_all;
    /**
     * Prefix for both counter endpoint urls built in the update methods below.
     */
    public static final String HOST_URL = "http://stats.example/service/";
    Context mContext;
    DBHelper dbHelper;
    View view;
    /**
     * Reassigned from the database in onCreateView; taps look items up here by adapter position,
     * so it must match the list the adapter holds.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    /**
     * Records the position of the latest tap.
     */
    int next_position;
    ReligionListAdapter religionListAdapter;
    /**
     * Codes stored in viewTypes: ITEM for a theme cell, NATIVE_AD for the one ad position.
     */
    int ITEM = 0;
    int NATIVE_AD = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.fragment_religion, container, false);
        mContext = getActivity();
        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
        list_theme_religion = (RecyclerView) view.findViewById(R.id.list_theme_religion);
        // The RecyclerView's own size does not depend on adapter contents, so item changes need no
        // relayout of the view.
        list_theme_religion.setHasFixedSize(true);

        final GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(GridLayoutManager.VERTICAL);

        // Only a notice: the dialog's button dismisses it, and the grid is still filled from local
        // data below.
        if (!isOnline()) {
            final Dialog dial = new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

        list_theme_religion.setLayoutManager(llm);
        dbHelper = new DBHelper(mContext);
        // Category 5 matches the select_tab value sent when a downloaded theme is opened.
        arrCardsItems = dbHelper.getThemeDetail(5);
        // The array has one slot per theme, and index 6 is the ad. For 10 themes, positions 0 to 5
        // and 7 to 9 are ITEM and 6 is NATIVE_AD; for 6 themes or fewer, no ad position is set.
        int[] viewTypes = new int[arrCardsItems.size()];
        for(int i = 0 ; i < arrCardsItems.size() ; i++){
            if(i == 6) {
                viewTypes[i] = NATIVE_AD;
            }else{
                viewTypes[i] = ITEM;
            }
        }
        // Built from the same list and view types, so a clicked adapter position indexes
        // arrCardsItems directly.
        religionListAdapter = new ReligionListAdapter(getActivity(), arrCardsItems,viewTypes);
        list_theme_religion.setAdapter(religionListAdapter);

        ItemClickSupport.addTo(list_theme_religion).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
                next_position=position;
                final Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                // Flag 0 leads to the download branch; any other value opens the theme screen.
                final int down_card = cardsItem.getDownload_flag();
                // Gives access to the tapped cell's imgView_select, which the download task
                // receives.
                final ThemeAllHolderView holder = new ThemeAllHolderView(v);
                if (down_card == 0) {
                    if (isOnline())
                    {
                        // Started before the duplicate check, so taps on a theme already queued or
                        // downloading still send both counter posts.
                        new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                        // A theme already queued or downloading gets no second download.
                        if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING)
                            return;
                        // Set before the task is created, so a repeated tap that arrives before
                        // the download begins returns at the check above.
                        cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
                        DownloadReligionTheme downloadCardTask =new DownloadReligionTheme(mContext, ""+ cardsItem.getTheme_id(), cardsItem.getTheme_url(), cardsItem, holder.imgView_select,religionListAdapter,list_theme_religion,position);
                        // Uses the thread pool so the download runs alongside, not after, counter
                        // tasks on the default serial executor.
                        downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else {
                        // Offline at tap time: only the notice is shown, with no download and no
                        // counter post.
                        final Dialog dial = new Dialog(mContext);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.no_internet_dialog);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Runs without a network check; offline posts fail inside the counter methods,
                    // where the exceptions are caught.
                    new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                    Intent intent = new Intent(getActivity(), Mas_ChangeThemeActivity.class);
                    // These extras identify the chosen theme, its background image and layout, and
                    // the religion category and tab for Mas_ChangeThemeActivity.
                    intent.putExtra("position", position);
                    intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                    intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                    intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
                    intent.putExtra("category", "religion");
                    intent.putExtra("select_tab", 5);
                    // An existing Mas_ChangeThemeActivity in the task is brought forward, with
                    // activities above it closed, instead of a new one being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        return view;
    }
    /**
     * True only if there is an active network that is connected or connecting; with no active
     * network the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Sends theme_id form-encoded to the update endpoint and logs the reply. Because execute
     * blocks on the network, it is called only from the background method of
     * PrefetchData_cardcount.
     */
    private void updateCardCounter(String card_id) {
        String adurl = HOST_URL+"update_plock_theme_count.php";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Waits for the server reply; the whole body is read into a string only to be logged.
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ",""+result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // A new client is made per call, so its connection manager is shut down here to free that
        // call's connections.
        httpclient.getConnectionManager().shutdown();
    }

    /**
     * Identical post to updateCardCounter, aimed at the single-count endpoint.
     */
    private void updateSingleCardCounter(String card_id) {
        String adurl = HOST_URL+"updatesingle_plock_theme_count.php";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ",""+result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        httpclient.getConnectionManager().shutdown();
    }
    /**
     * The card_id field carries the theme id string, which is posted as theme_id to
     * both endpoints in order.
     */
    private class PrefetchData_cardcount extends AsyncTask<Void, Void, Void> {
        String card_id;
        public PrefetchData_cardcount(String card_id)
        {
            this.card_id=card_id;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs both posts in sequence on one background thread; the single-count post begins
            // only after the first call returns.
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
