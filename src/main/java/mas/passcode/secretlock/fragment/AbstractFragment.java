/*
 * Lists the themes that DBHelper returns for category 2 in a vertically scrolling two-column grid
 * and handles taps on them. onCreateView shows a warning dialog when no network is up, loads the
 * list, and builds a parallel view-type array that marks position 5 as a native ad; it gives both
 * to AbstractListAdapter. A tap on a theme whose download flag is 0 marks it QUEUED and starts a
 * DownloadAbstractTheme task on the thread pool. A tap on a downloaded theme opens
 * Mas_ChangeThemeActivity. Both of these paths first start PrefetchData_cardcount, which posts the
 * theme id to two counter scripts on a worker thread.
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

import mas.passcode.secretlock.FragmentAdapter.AbstractListAdapter;
import mas.passcode.secretlock.ItemClickSupport;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.ThemeAllHolderView;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.filedownload.DownloadAbstractTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AbstractFragment extends Fragment{

    /**
     * Passed to each DownloadAbstractTheme task, along with the RecyclerView and the tapped
     * position.
     */
    AbstractListAdapter abstractListAdapter;
    Context mContext;
    RecyclerView list_theme_abstract;
    /**
     * Base address for both counter scripts; each update method appends its own script name to it.
     */
    public static final String HOST_URL = "http://counter.example/bow_adservice/";
    /**
     * Starts empty and is replaced in onCreateView. The click handler indexes it by adapter
     * position, so it must stay the same list the adapter was built with.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    View view;
    DBHelper dbHelper;


    /**
     * Overwritten with the tapped position on each click.
     */
    int next_position;

    /**
     * View-type codes stored in the array handed to the adapter; NATIVE_AD marks the ad slot.
     */
    int ITEM = 0, NATIVE_AD = 1;
    LinearLayout lin_all;

    public AbstractFragment() {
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

        view = inflater.inflate(R.layout.fragment_abstract, container, false);

        // Kept for DBHelper, the offline dialog in the click handler and the download task.
        // getActivity() is non-null here because the fragment is attached while its view is
        // created.
        mContext = getActivity();

        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
        list_theme_abstract = (RecyclerView) view.findViewById(R.id.list_theme_abstract);



        // Lets the RecyclerView skip re-measuring itself when the adapter contents change.
        list_theme_abstract.setHasFixedSize(true);

        // Two cells per row; with vertical orientation the grid scrolls downward.
        final GridLayoutManager llm = new GridLayoutManager(getActivity(),2);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Being offline only shows a warning; the grid is still filled from the local database
        // below.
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

            // The try-again button only closes the dialog and does not re-check the connection.
            btnyes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dial.dismiss();
                }
            });

            dial.show();
        }

        list_theme_abstract.setLayoutManager(llm);

        dbHelper = new DBHelper(mContext);
        // Category 2 is the set this tab shows; the returned list replaces the empty initial one.
        arrCardsItems = dbHelper.getThemeDetail(2);

        // Holds one view type per item, indexed the same way as arrCardsItems.
        int viewTypes[] = new int[arrCardsItems.size()];

        for (int i = 0; i < arrCardsItems.size(); i++) {

            // Only index 5 becomes a native-ad slot, and only when the list has at least six
            // items. With ten items the types are 0,0,0,0,0,1,0,0,0,0; with five or fewer, every
            // entry is ITEM.
            if (i == 5) {
                viewTypes[i] = NATIVE_AD;
            } else {
                viewTypes[i] = ITEM;
            }

        }

        abstractListAdapter = new AbstractListAdapter(getActivity(), arrCardsItems,viewTypes);
        list_theme_abstract.setAdapter(abstractListAdapter);

        ItemClickSupport.addTo(list_theme_abstract).setOnItemClickListener(

                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        next_position = position;

                        // The adapter position is used directly as the list index, including the
                        // ad slot at index 5.
                        Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                        // A value of 0 leads to the download path; any other value opens the theme
                        // screen.
                        int down_card = cardsItem.getDownload_flag();

                        // Wraps the tapped item view so that its imgView_select can be handed to
                        // the download task.
                        ThemeAllHolderView holder = new ThemeAllHolderView(v);

                        if (down_card == 0) {
                            if(isOnline() ==true) {
                                // The counter post starts before the queued check, so a tap on a
                                // theme that is already downloading still sends it.
                                new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                                // A theme already queued or downloading gets no second download.
                                if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING)
                                    return;
                                // Set before the task starts, so a second tap in the meantime
                                // returns at the check above.
                                cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
                                DownloadAbstractTheme downloadCardTask = new DownloadAbstractTheme(mContext, "" + cardsItem.getTheme_id(), cardsItem.getTheme_url(), cardsItem, holder.imgView_select, abstractListAdapter, list_theme_abstract, position);
                                // Runs on the thread pool, so downloads of different themes can
                                // proceed side by side.
                                downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }else{
                                // This is the same no-connection dialog as in onCreateView;
                                // nothing is queued or posted on this path.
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
                            // Downloaded themes also send the counter post before the theme screen
                            // opens.
                            new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();

                            Intent intent = new Intent(getActivity(),
                                    Mas_ChangeThemeActivity.class);
                            // Passes the tapped position and the theme's back image, id and layout
                            // to Mas_ChangeThemeActivity.
                            intent.putExtra("position", position);
                            intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                            intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                            intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());

                            // Tells the activity that the theme came from the abstract category,
                            // which is tab index 2.
                            intent.putExtra("category", "abstract");
                            intent.putExtra("select_tab", 2);
                            // If Mas_ChangeThemeActivity is already in the task, the activities
                            // above it are finished rather than another copy being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        }
                    }
                }
        );

        return view;
    }

    /**
     * Needs the fragment to be attached, because it calls getActivity(). With no active network it
     * returns false; a connection that is still being set up already counts as online.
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
     * Posts the theme id as the form field theme_id to the update_plock_theme_count script and
     * logs the response body. The call blocks, so it is run only from PrefetchData_cardcount's
     * doInBackground. Protocol and I/O exceptions are caught without action, and the client is
     * shut down after either outcome.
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
        // Releases the connections held by this single-use client.
        httpclient.getConnectionManager().shutdown();
    }

    /**
     * Sends the same request as updateCardCounter, but to the updatesingle script.
     * PrefetchData_cardcount calls it second.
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
     * Sends both counter posts for one theme in order; the constructor argument is the theme id as
     * a string.
     */
    private class PrefetchData_cardcount extends AsyncTask<Void, Void, Void> {

        /**
         * Theme id that both posts send as the theme_id form field.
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
            // The two posts run one after another on the same worker thread; the second starts
            // only after the first has finished or failed.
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
