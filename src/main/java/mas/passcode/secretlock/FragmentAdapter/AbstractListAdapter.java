/*
 * Feeds a RecyclerView from a list of theme items, showing two kinds of rows: theme cards and
 * Audience Network native ads. A caller-supplied int array picks the kind for each position. The
 * constructor derives one cell size from a screen width kept in the default shared preferences,
 * and both row kinds are laid out at that size. Theme cards load their picture with Picasso and
 * show a download badge unless the item is marked downloaded. Ad rows build a fresh NativeAd on
 * every bind and fill their views only when that ad's load callback arrives.
 */
package mas.passcode.secretlock.FragmentAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mas.passcode.secretlock.R;
import mas.passcode.secretlock.database.DBHelper;
import mas.passcode.secretlock.datamodel.ThemeAllHolderView;
import mas.passcode.secretlock.datamodel.Theme_Detail_Item;

public class AbstractListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int layoutResourceId;
    ArrayList<Theme_Detail_Item> data = new ArrayList<Theme_Detail_Item>();
    Context context;
    DBHelper dbHelper;
    /**
     * Cell size in pixels, computed once in the constructor and shared by the card image resize
     * and the ad container, so both row kinds come out the same size.
     */
    int img_width;
    SharedPreferences myPref;
    int fix_width = 0;
    int fix_w = 0;
    int final_width = 0;
    int img_height = 0;

    private static final int ITEM = 0;
    private static final int NATIVE_AD = 1;
    /**
     * One entry per position, 0 for a theme card and 1 for an ad. It must be at least as long as
     * data, since positions run up to data.size() - 1.
     */
    int[] viewType;

    public AbstractListAdapter(Context context,
                                  ArrayList<Theme_Detail_Item> data,int[] viewType) {

        this.data = data;
        this.viewType = viewType;
        this.context = context;
        dbHelper = new DBHelper(context);
        myPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 480 when no "screenWidth" value is stored.
        img_width = myPref.getInt("screenWidth", 480);
        fix_width = img_width / 2;
        // Takes half the width, subtracts 13 percent of that half, then sets a height at the
        // 432:768 proportion, with integer division at each step. For 480 this gives 240, then 31,
        // then 209 wide, and 209 * 768 / 432 = 371 high.
        fix_w = (fix_width * 13) / 100;
        final_width = fix_width - fix_w;
        img_height = (final_width * 768) / 432;


    }

    @Override
    public int getItemViewType(int position) {



        // A position past the end of viewType throws ArrayIndexOutOfBoundsException.
        return viewType[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        View view;
        // Any type value other than 0 or 1 leaves the holder null.
        if (viewType == ITEM) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_abstract, parent, false);
            recyclerViewHolder = new ThemeAllHolderView(view);
        } else if (viewType == NATIVE_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false);
            recyclerViewHolder = new AdViewHolder(view);
        }

        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == ITEM) {


            final ThemeAllHolderView holder2 = (ThemeAllHolderView) holder;
            final Theme_Detail_Item item = data.get(position);

            int downloadCount = item.getDownload_flag();
            int selectCount=item.getSelect_flag();

            Log.d("Theme_Default_Id",""+downloadCount);
            Log.d("Theme_Default_Id2",""+selectCount);

            // A download flag of exactly 1 hides the badge, and GONE also frees its space. Any
            // other value shows the download icon. The select flag is only logged.
            if(downloadCount==1){
                holder2.imgView_select.setVisibility(View.GONE);
            }else{
                holder2.imgView_select.setVisibility(View.VISIBLE);
                Picasso.with(context).load(R.drawable.download).noFade().into(holder2.imgView_select);
            }


            // The loading_img placeholder stays until the picture arrives. Resizing to the cell
            // size keeps every card the same dimensions whatever the source image measures.
            Picasso.with(context).load(item.getDisplay_image()).placeholder(R.drawable.loading_img).resize(final_width, img_height)
                    .into(holder2.imgcardsall);

        } else if (holder.getItemViewType() == NATIVE_AD) {
            final AdViewHolder holder1 = (AdViewHolder) holder;
            // The ad container takes the card's width and height, so an ad fills the same cell
            // size as a theme card.
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                    final_width,
                    img_height);
            holder1.nativeAdContainer.setLayoutParams(parms);

            if (holder1.nativeAd != null) {
                // The ad this holder showed before is let go first.
                holder1.nativeAd.unregisterView();
                holder1.nativeAd.destroy();
            }
            // A new ad is requested on every bind, so a recycled holder never keeps the previous
            // position's ad object.
            holder1.nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
            holder1.nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Make sure holder1.nativeAd is the instance loaded by AudienceNetwork
                    if (ad != holder1.nativeAd) {
                        // A holder can be rebound before an earlier load completes. nativeAd then
                        // already points to the newer ad, so the older callback stops here instead
                        // of writing stale text into the views.
                        return;
                    }
                    // Setting the Text.
                    holder1.nativeAdSocialContext.setText(holder1.nativeAd.getAdSocialContext());
                    holder1.nativeAdCallToAction.setText(holder1.nativeAd.getAdCallToAction());
                    holder1.nativeAdTitle.setText(holder1.nativeAd.getAdTitle());
                    holder1.nativeAdBody.setText(holder1.nativeAd.getAdBody());

                    // Downloading and setting the ad icon.
                    NativeAd.Image adIcon = holder1.nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, holder1.nativeAdIcon);

                    // Download and setting the cover image.
                    holder1.nativeAdMedia.setNativeAd(holder1.nativeAd);

                    // Add adChoices icon
                    if (holder1.adChoicesView != null) {
                        // The earlier ad's AdChoices view gives way to this ad's, at index 0 of adView.
                        holder1.adView.removeView(holder1.adChoicesView);
                    }
                    // The AdChoices view for this ad goes in as the first child of adView, ahead
                    // of the other content.
                    holder1.adChoicesView = new AdChoicesView(context, holder1.nativeAd, true);
                    holder1.adView.addView(holder1.adChoicesView, 0);

                    // Wire up the View with the native ad
                    holder1.nativeAd.registerViewForInteraction(holder1.adView);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // The listener is attached before loading starts, so it is in place for the load
            // callbacks.
            holder1.nativeAd.loadAd();
        }
    }

    @Override
    public int getItemCount() {
        // The row count is data.size(), so a position marked as an ad in viewType still uses up
        // one slot of the list.
        return data.size();
    }

    public void updateAllTheme(ArrayList<Theme_Detail_Item> data) {
        // The copy is taken before clear(), so passing the adapter's own list still refills it
        // rather than leaving it empty.
        ArrayList<Theme_Detail_Item> items = new ArrayList<Theme_Detail_Item>(data);
        this.data.clear();
        this.data.addAll(items);
        // From here on the adapter reads the caller's list object directly.
        this.data=data;
        // Redraws every row. viewType is not replaced, so it must still cover the new list's
        // length.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
