/*
 * Shows every theme from DBHelper.getAllTheme in a two-column vertical grid and reacts to taps.
 * onCreateView warns with a dialog when offline, loads the full list, builds a view-type array in
 * which only index 52 is a native-ad slot, and passes both to AllListAdapter. Tapping a theme
 * whose download flag is 0 while online marks it QUEUED and runs DownloadAllTheme on the thread
 * pool. Tapping a downloaded theme opens Mas_ChangeThemeActivity with category "all" and tab 0.
 * Each online tap and each tap on a downloaded theme also starts PrefetchData_cardcount, which
 * posts the theme id to two counter scripts off the main thread.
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
import android.support.v7.widget.LinearLayoutManager;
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

import mas.passcode.secretlock.FragmentAdapter.AllListAdapter;
import mas.passcode.secretlock.ItemClickSupport;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.ThemeAllHolderView;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.filedownload.DownloadAllTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AllFragment extends Fragment{

    /**
     * Passed to every DownloadAllTheme task together with the RecyclerView and the tapped
     * position.
     */
    AllListAdapter allThemeAdapter;
    Context mContext;
    RecyclerView list_theme_all;
    /**
     * Prefix of both counter script addresses; the two update methods add their script names to
     * it.
     */
    public static final String HOST_URL = "http://counter.example/bow_adservice/";
    /**
     * Replaced in onCreateView. Click positions index into it directly, so it must stay the list
     * the adapter received.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    View view;
    DBHelper dbHelper;


    /**
     * Holds the most recently tapped position.
     */
    int next_position;

    /**
     * Codes written into the view-type array for the adapter; NATIVE_AD marks the ad slot.
     */
    int ITEM = 0, NATIVE_AD = 1;
    LinearLayout lin_all;

    public AllFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_all, container, false);

        // Used by DBHelper, the tap-time offline dialog and DownloadAllTheme; the activity is
        // attached while the view is being created.
        mContext = getActivity();

        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
        list_theme_all = (RecyclerView) view.findViewById(R.id.list_theme_all);

        // Item updates do not change the RecyclerView's own size, so it need not re-measure.
        list_theme_all.setHasFixedSize(true);

        // Two columns, scrolling vertically.
        final GridLayoutManager llm = new GridLayoutManager(getActivity(),2);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Offline only triggers a warning; the themes still load from the local database.
        if(isOnline()==false)
        {
            final Dialog dial = new Dialog(getActivity());

            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dial.setCanceledOnTouchOutside(true);
            final Button btnyes = (Button) dial
                    .findViewById(R.id.btn_try_again);
            // Tapping try-again just closes the dialog; connectivity is not re-checked.
            btnyes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dial.dismiss();
                }
            });
            dial.show();
        }

        list_theme_all.setLayoutManager(llm);

        dbHelper = new DBHelper(mContext);
        // Loads themes from every category; the result replaces the initially empty list.
        arrCardsItems = dbHelper.getAllTheme();

        // Parallel to arrCardsItems, with one type per theme.
        int viewTypes[] = new int[arrCardsItems.size()];

        for (int i = 0; i < arrCardsItems.size(); i++) {
            // Only index 52 is marked NATIVE_AD, so the list needs at least 53 items to contain an
            // ad slot. With 60 items, entry 52 is 1 and the other 59 are 0.
            if (i == 52) {
                viewTypes[i] = NATIVE_AD;
            } else {
                viewTypes[i] = ITEM;
            }
        }

        allThemeAdapter = new AllListAdapter(getActivity(), arrCardsItems,viewTypes);
        list_theme_all.setAdapter(allThemeAdapter);

        ItemClickSupport.addTo(list_theme_all).setOnItemClickListener(

                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        next_position = position;

                        // The adapter position doubles as the list index, the ad slot at 52
                        // included.
                        Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                        // A flag of 0 sends the tap to the download path; any other value opens
                        // the theme.
                        int down_card = cardsItem.getDownload_flag();

                        // Gives access to the tapped cell's imgView_select, which the download
                        // task receives.
                        ThemeAllHolderView holder = new ThemeAllHolderView(v);

                        if (down_card == 0) {
                            if(isOnline() ==true) {
                                // Posted before the queued check, so repeated taps on a theme in
                                // progress still send the counter post.
                                new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                                // A theme already queued or downloading gets no second download.
                                if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING)
                                    return;
                                // Marked before the task is started, so a tap arriving in between
                                // returns at the check above.
                                cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
                                DownloadAllTheme downloadCardTask = new DownloadAllTheme(mContext, "" + cardsItem.getTheme_id(), cardsItem.getTheme_url(), cardsItem, holder.imgView_select, allThemeAdapter, list_theme_all, position);
                                // Using the thread pool lets downloads of several themes overlap.
                                downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }else{
                                // No connection: shows the same dialog as at startup and starts
                                // neither a post nor a download.
                                final Dialog dial = new Dialog(mContext);

                                dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dial.setContentView(R.layout.no_internet_dialog);
                                dial.getWindow().setBackgroundDrawable(new ColorDrawable(
                                        Color.TRANSPARENT));

                                dial.setCanceledOnTouchOutside(true);


                                final Button btnyes = (Button) dial
                                        .findViewById(R.id.btn_try_again);

                                btnyes.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dial.dismiss();
                                    }
                                });

                                dial.show();
                            }
                        } else {
                            // Opening an already downloaded theme also sends the counter post.
                            new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();

                            Intent intent = new Intent(getActivity(),
                                    Mas_ChangeThemeActivity.class);
                            // Hands the tapped position and the theme's back image, id and layout
                            // to Mas_ChangeThemeActivity.
                            intent.putExtra("position", position);
                            intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                            intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                            intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());

                            // Identifies the "all" category, which is tab index 0.
                            intent.putExtra("category", "all");
                            intent.putExtra("select_tab", 0);
                            // An existing Mas_ChangeThemeActivity in the task has the activities
                            // above it finished instead of a new copy being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
        );
        return view;
    }

    /**
     * Calls getActivity(), so the fragment must be attached. If there is no active network the
     * result is false; connecting already counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }



    /**
     * Form-encodes theme_id, posts it to the update_plock_theme_count script and logs the reply.
     * The request blocks and is called only from PrefetchData_cardcount's worker thread. Protocol
     * and I/O exceptions are swallowed, and the client is shut down after success or a caught
     * failure.
     */
    private void updateCardCounter(String card_id) {
        String adurl = HOST_URL + "update_plock_theme_count.php";


        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("theme_id",
                    card_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // Frees the connections of this client, which is created for a single request.
        httpclient.getConnectionManager().shutdown();
    }

    /**
     * Identical to updateCardCounter except that it targets the updatesingle script; it runs
     * second.
     */
    private void updateSingleCardCounter(String card_id) {
        String adurl = HOST_URL + "updatesingle_plock_theme_count.php";


        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("theme_id",
                    card_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        httpclient.getConnectionManager().shutdown();
    }

    /**
     * Sends both counter posts in order for one theme id, passed in as a string.
     */
    private class PrefetchData_cardcount extends AsyncTask<Void, Void, Void> {

        /**
         * The theme id both posts send as theme_id.
         */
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
            // Runs sequentially on one worker thread, so the second post waits until the first
            // returns or fails.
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
