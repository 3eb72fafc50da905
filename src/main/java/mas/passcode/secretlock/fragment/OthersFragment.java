/*
 * Shows the themes returned by dbHelper.getThemeDetail(7) in a two-column grid and handles taps on
 * them. onCreateView inflates the layout and shows a notice dialog when no network is active. It
 * then loads the theme list, marks one slot as a native ad view type, and attaches the adapter and
 * a click listener. Tapping a theme whose download flag is 0 starts a background download, guarded
 * by the item's download state. Tapping any other theme opens Mas_ChangeThemeActivity with that
 * theme's details. Both paths also start PrefetchData_cardcount, which posts the theme id to two
 * counter endpoints off the main thread.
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

import mas.passcode.secretlock.FragmentAdapter.OtherListAdapter;
import mas.passcode.secretlock.ItemClickSupport;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.ThemeAllHolderView;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.filedownload.DownloadOthersTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OthersFragment extends Fragment {
    RecyclerView list_theme_others;
    LinearLayout lin_all;
    /**
     * Base address for both counter requests; updateCardCounter and updateSingleCardCounter each
     * append their own endpoint name to it.
     */
    public static final String HOST_URL = "http://stats.example/service/";
    Context mContext;
    DBHelper dbHelper;
    View view;
    /**
     * Replaced in onCreateView by the database result; the click listener indexes it by adapter
     * position, so it must stay the same list the adapter was built from.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    /**
     * Set to the tapped position on each click.
     */
    int next_position;
    OtherListAdapter otherListAdapter;
    /**
     * View type codes written into the viewTypes array: ITEM for a normal theme cell, NATIVE_AD
     * for the single ad slot.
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

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.fragment_others, container, false);
        mContext = getActivity();
        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
        list_theme_others= (RecyclerView) view.findViewById(R.id.list_theme_others);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of the view when items change.
        list_theme_others.setHasFixedSize(true);

        final GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(GridLayoutManager.VERTICAL);

        // The offline dialog is only a notice: its button just dismisses it, and the grid below is
        // still built from local data.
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

        list_theme_others.setLayoutManager(llm);
        dbHelper = new DBHelper(mContext);
        // The same category number 7 is sent as select_tab when a downloaded theme is opened.
        arrCardsItems = dbHelper.getThemeDetail(7);
        // One entry per item, so the array length equals the list size and index 13 is the ad
        // slot. With 20 items, positions 0 to 12 and 14 to 19 get ITEM and 13 gets NATIVE_AD; with
        // 13 items or fewer, no position is marked as an ad.
        int[] viewTypes = new int[arrCardsItems.size()];
        for(int i = 0 ; i < arrCardsItems.size() ; i++){
            if(i == 13) {
                viewTypes[i] = NATIVE_AD;
            }else{
                viewTypes[i] = ITEM;
            }
        }
        // The adapter receives the same list and view types, so adapter positions line up with
        // arrCardsItems indexes in the click listener.
        otherListAdapter = new OtherListAdapter(getActivity(), arrCardsItems,viewTypes);
        list_theme_others.setAdapter(otherListAdapter);

        ItemClickSupport.addTo(list_theme_others).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
                next_position=position;
                final Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                // A flag of 0 takes the download path; any other value opens the theme screen
                // directly.
                final int down_card = cardsItem.getDownload_flag();
                // Wraps the tapped cell view so its imgView_select can be handed to the download
                // task.
                final ThemeAllHolderView holder = new ThemeAllHolderView(v);
                if (down_card == 0) {
                    if (isOnline())
                    {
                        // The counter task starts before the duplicate check below, so each tap on
                        // a theme that is already queued or downloading still sends both counter
                        // posts.
                        new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                        // A theme already queued or downloading gets no second download.
                        if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING)
                            return;
                        // Marked QUEUED before the task starts, so a second tap that arrives
                        // before the task begins is already stopped by the check above.
                        cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
                        DownloadOthersTheme downloadCardTask =new DownloadOthersTheme(mContext, ""+ cardsItem.getTheme_id(), cardsItem.getTheme_url(), cardsItem, holder.imgView_select,otherListAdapter,list_theme_others,position);
                        // Runs on the thread pool rather than the default serial executor, so the
                        // download does not wait behind counter tasks started with execute().
                        downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else {
                        // Shown when the network is gone at tap time; in this branch nothing is
                        // downloaded and no counter post is sent.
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
                    // No network check on this path; if the device is offline, the posts fail
                    // inside the counter methods, where the exceptions are caught.
                    new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                    Intent intent = new Intent(getActivity(), Mas_ChangeThemeActivity.class);
                    // The position, image url, theme id, layout, category name and tab number tell
                    // Mas_ChangeThemeActivity which theme was chosen and where it came from.
                    intent.putExtra("position", position);
                    intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                    intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                    intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
                    intent.putExtra("category", "others");
                    intent.putExtra("select_tab", 7);
                    // If Mas_ChangeThemeActivity is already in the task, the activities above it
                    // are closed and it receives this intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network gives false.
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
     * Posts theme_id as a form-encoded body to the update endpoint and logs the response text.
     * execute blocks on the network, so this must run off the main thread; here it is called only
     * from PrefetchData_cardcount.doInBackground.
     */
    private void updateCardCounter(String card_id) {
        String adurl = HOST_URL+"update_plock_theme_count.php";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Blocks until the server answers; the body is then read fully into a string just for
            // logging.
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ",""+result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        // Each call builds its own client, so shutting down its connection manager here releases
        // that call's connections.
        httpclient.getConnectionManager().shutdown();
    }

    /**
     * Same request as updateCardCounter, sent to the single-count endpoint instead.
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
     * card_id holds a theme id as a string. It is sent as theme_id to
     * both counter endpoints.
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
            // The two posts run one after the other on the same background thread, so the second
            // starts only after the first returns.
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
