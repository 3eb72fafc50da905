/*
 * Supplies rows to a RecyclerView from a list of theme items, each position being a theme card or
 * an Audience Network native ad as a caller-given int array says. A single cell size is worked out
 * in the constructor from a screen width in the default shared preferences. Both the card picture
 * and the ad container use that size. Cards load their image with Picasso and show a download
 * badge unless flagged downloaded. Ads are requested anew on each bind and drawn only when that
 * same request's load callback fires.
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

public class LoveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int layoutResourceId;
    ArrayList<Theme_Detail_Item> data = new ArrayList<Theme_Detail_Item>();
    Context context;
    DBHelper dbHelper;
    int img_width;
    SharedPreferences myPref;
    int fix_width = 0;
    int fix_w = 0;
    /**
     * Cell width and height in pixels, computed once and shared by the card image and the ad
     * container.
     */
    int final_width = 0;
    int img_height = 0;

    private static final int ITEM = 0;
    private static final int NATIVE_AD = 1;
    /**
     * Row kind for each position, 0 for a card and 1 for an ad. Its length must be at least
     * data.size().
     */
    int[] viewType;

    public LoveListAdapter(Context context,
                              ArrayList<Theme_Detail_Item> data,int[] viewType) {

        this.data = data;
        this.viewType = viewType;
        this.context = context;
        dbHelper = new DBHelper(context);
        myPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 480 when "screenWidth" has not been stored.
        img_width = myPref.getInt("screenWidth", 480);
        fix_width = img_width / 2;
        // Half the width minus 13 percent of that half, then a height at the 432:768 proportion,
        // in integer math. A width of 480 yields 240, then 31, then a 209 by 371 cell.
        fix_w = (fix_width * 13) / 100;
        final_width = fix_width - fix_w;
        img_height = (final_width * 768) / 432;


    }

    @Override
    public int getItemViewType(int position) {


        // Throws ArrayIndexOutOfBoundsException if position is outside viewType.
        return viewType[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        View view;
        // A value other than 0 or 1 returns a null holder.
        if (viewType == ITEM) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_love, parent, false);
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

            // Only a download flag of 1 hides the badge, freeing its space. Any other value shows
            // the download icon. The select flag is merely logged.
            if(downloadCount==1){
                holder2.imgView_select.setVisibility(View.GONE);
            }else{
                holder2.imgView_select.setVisibility(View.VISIBLE);
                Picasso.with(context).load(R.drawable.download).noFade().into(holder2.imgView_select);
            }



            // The loading_img placeholder covers the wait for the image. The resize gives every
            // card the cell size regardless of the source picture.
            Picasso.with(context).load(item.getDisplay_image()).placeholder(R.drawable.loading_img).resize(final_width, img_height)
                    .into(holder2.imgcardsall);

        } else if (holder.getItemViewType() == NATIVE_AD) {
            final AdViewHolder holder1 = (AdViewHolder) holder;
            // The ad container is sized like a card, so ad rows and theme rows match.
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                    final_width,
                    img_height);
            holder1.nativeAdContainer.setLayoutParams(parms);

            if (holder1.nativeAd != null) {
                // The ad this holder showed before is let go first.
                holder1.nativeAd.unregisterView();
                holder1.nativeAd.destroy();
            }
            // Every bind starts a new ad, so a recycled holder does not keep its previous
            // position's ad.
            holder1.nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
            holder1.nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Make sure holder1.nativeAd is the instance loaded by AudienceNetwork
                    if (ad != holder1.nativeAd) {
                        // If the holder was rebound before an older load completed, nativeAd
                        // already names the newer ad. The late callback exits here and leaves the
                        // views to the current ad.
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
                    // The AdChoices view for this ad is put in as the first child of adView.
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
            // The listener is set before loading begins, so the callbacks are received.
            holder1.nativeAd.loadAd();
        }
    }

    @Override
    public int getItemCount() {
        // The count follows data alone, so an ad position in viewType still takes one list slot.
        return data.size();
    }

    public void updateLoveTheme(ArrayList<Theme_Detail_Item> data) {
        // Copying first means passing the adapter's own list refills it instead of clearing it for
        // good.
        ArrayList<Theme_Detail_Item> items = new ArrayList<Theme_Detail_Item>(data);
        this.data.clear();
        this.data.addAll(items);
        // The adapter then keeps a reference to the caller's list itself.
        this.data=data;
        // Rebinds all rows. viewType is unchanged and must still cover the new length.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
