/*
 * Lists the lock themes that DBHelper returns for category 1 in a two-column grid and turns taps
 * into either a download or a theme change. A tap on a theme whose download flag is 0 queues a
 * DownloadLoveTheme task on the thread pool, handing it the item, the tapped cell's select image,
 * the adapter, the list and the position. A tap on any other theme starts Mas_ChangeThemeActivity
 * with the category "love" and tab 1. Taps also post the theme id to two counter scripts through
 * PrefetchData_cardcount, except when the theme has flag 0 and there is no network, where a
 * no-internet dialog is shown instead.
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

import mas.passcode.secretlock.FragmentAdapter.LoveListAdapter;
import mas.passcode.secretlock.ItemClickSupport;
import mas.passcode.secretlock.Mas_ChangeThemeActivity;
import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.ThemeAllHolderView;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;
import mas.passcode.secretlock.filedownload.DownloadLoveTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoveFragment extends Fragment {
    DBHelper dbHelper;
    Context mContext;
    RecyclerView list_theme_love;
    LoveListAdapter loveListAdapter;
    LinearLayout lin_all;
    View view;
    int next_position;
    /**
     * Both counter requests build their URL from this base plus a script name.
     */
    public static final String HOST_URL = "http://adservice.example/bow_adservice/";
    /**
     * Replaced with the database rows in onCreateView; the adapter holds this same list, so click
     * positions index it directly.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    /**
     * Codes stored in viewTypes: 0 renders a theme cell, 1 renders the native ad slot.
     */
    int ITEM = 0;
    int NATIVE_AD = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_love, container, false);

        mContext = getActivity();
        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
        list_theme_love = (RecyclerView) view.findViewById(R.id.list_theme_love);

        // The grid's own size does not depend on its content, which lets RecyclerView skip
        // relayouts when items change.
        list_theme_love.setHasFixedSize(true);
        final GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);


        llm.setOrientation(GridLayoutManager.VERTICAL);


        // Being offline only shows a warning; the grid below is still built from local data.
        if (!isOnline()) {

            final Dialog dial = new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            // The try-again button just closes the dialog, the same as tapping outside it.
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

        list_theme_love.setLayoutManager(llm);


        dbHelper = new DBHelper(mContext);
        // The category number 1 here matches the select_tab value sent when a theme is opened.
        arrCardsItems = dbHelper.getThemeDetail(1);
        // add a view type for every element in the list
        int[] viewTypes = new int[arrCardsItems.size()];
        // Index 9 is the only ad slot and exists only with ten or more rows; a list of eight rows
        // is all ITEM. Row 9 is still a real theme, so tapping it goes through the same handler.
        for (int i = 0; i < arrCardsItems.size(); i++)
            if (i == 9) {
                // the tenth element is shown as a native ad
                viewTypes[i] = NATIVE_AD;
            } else {
                viewTypes[i] = ITEM;
            }
        loveListAdapter = new LoveListAdapter(getActivity(), arrCardsItems, viewTypes);

        list_theme_love.setAdapter(loveListAdapter);


        // The listener indexes arrCardsItems with the adapter position, valid because both share
        // one list.
        ItemClickSupport.addTo(list_theme_love).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                next_position = position;
                Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                int down_card = cardsItem.getDownload_flag();
                // Gives access to the tapped cell's select image, which the download task
                // receives.
                ThemeAllHolderView holder = new ThemeAllHolderView(v);


                // Flag 0 goes to the download branch; any other value opens the theme.
                if (down_card == 0) {
                    if (isOnline()) {

                        // Counters are sent before the duplicate check, so tapping a theme that is
                        // already queued still posts them.
                        new PrefetchData_cardcount(cardsItem.getTheme_id() + "").execute();
                        // A theme already queued or downloading gets no second download.
                        if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING)
                            return;
                        // Marking QUEUED synchronously on the main thread makes an immediate
                        // second tap return early at the check above.
                        cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);

                        DownloadLoveTheme downloadCardTask = new DownloadLoveTheme(mContext, "" + cardsItem.getTheme_id(), cardsItem.getTheme_url(), cardsItem, holder.imgView_select, loveListAdapter, list_theme_love, position);
                        // The thread pool keeps downloads from waiting behind the counter tasks,
                        // which run through execute() on the serial executor.
                        downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // mContext is the activity stored when the view was created.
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
                    // Passes the position, background image, theme id, layout, category and tab
                    // index to the theme screen.
                    Intent intent = new Intent(getActivity(), Mas_ChangeThemeActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                    intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                    intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
                    intent.putExtra("category", "love");
                    intent.putExtra("select_tab", 1);
                    // Removes any activities above an existing Mas_ChangeThemeActivity in the
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }


            }
        });


        return view;

    }

    /**
     * Reports a network that is connected or connecting; getActivity() must be non-null, so the
     * fragment has to be attached.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Moves the blocking HTTP calls off the main thread. card_id holds a theme id.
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

            // The two requests run in sequence on this background thread, one after the other.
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
     * Sends theme_id as a URL-encoded form POST to the counter script and logs the response body.
     * It blocks until the server answers, so callers must keep it off the main thread.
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
        // Runs after a caught protocol or I/O error too. It closes the connections of the client
        // created in this call; no client is reused across requests.
        httpclient.getConnectionManager().shutdown();

    }


    /**
     * Mirrors updateCardCounter with the same field and handling, but targets the single-count
     * script.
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
