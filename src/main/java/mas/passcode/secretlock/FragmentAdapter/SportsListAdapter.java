/*
 * Fills a RecyclerView with theme preview tiles mixed with native ad rows, using a caller-supplied
 * int array that marks each position as a tile (0) or an ad (1). The constructor reads the stored
 * screen width once and derives one tile size that both row kinds share, so ad rows match the
 * previews. Binding a tile loads its display image with Picasso and shows a download badge unless
 * the theme's download flag is 1. Binding an ad row releases any earlier ad on that holder,
 * requests a new one and fills the views when it loads. The list and the type array are indexed by
 * the same position.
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

public class SportsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    int layoutResourceId;
    /**
     * Backing list; getItemCount returns its size, so ad positions also need an entry here even
     * though ad rows never read it.
     */
    ArrayList<Theme_Detail_Item> data = new ArrayList<>();
    DBHelper dbHelper;
    int img_width;
    int fix_width = 0;
    int fix_w = 0;
    int final_width = 0;
    int img_height = 0;
    SharedPreferences myPref;

    /**
     * Type codes expected in the viewType array; onCreateViewHolder builds a holder only for these
     * two values and returns null for any other.
     */
    private static final int Item = 0;
    private static final int Native_Ad = 1;

    /**
     * One type code per adapter position, read as is by getItemViewType; updateAllTheme swaps the
     * list but leaves this array unchanged.
     */
    int[] viewType;

    public SportsListAdapter(Context context, ArrayList<Theme_Detail_Item> data, int[] viewType) {
        this.data = data;
        this.viewType = viewType;
        this.context = context;
        dbHelper = new DBHelper(context);
        myPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 480 when the preferences hold no screenWidth entry.
        img_width = myPref.getInt("screenWidth", 480);
        // Half the screen width less 13%, with a 432x768 aspect ratio
        fix_width = img_width / 2;
        fix_w = (fix_width * 13) / 100;
        final_width = fix_width - fix_w;
        // Integer division truncates at each step: a width of 480 gives 240, 31, 209 and a height
        // of 371; 1080 gives 540, 70, 470 and 835.
        img_height = (final_width * 768) / 432;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == Item) {
            // Inflating with attachToRoot false leaves attaching the row to RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sport, parent, false);
            viewHolder = new ThemeAllHolderView(v);
        } else if (viewType == Native_Ad) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false);
            viewHolder = new AdViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == Item) {
            ThemeAllHolderView holder1 = (ThemeAllHolderView) holder;
            // Tiles read the list at the raw adapter position, so both the list and the type array
            // count ad rows.
            Theme_Detail_Item current_all_theme = data.get(position);
            // The select flag is read here only for logging.
            final int download_count = current_all_theme.getDownload_flag();
            final int select_count = current_all_theme.getSelect_flag();
            Log.d("Theme_Default_Id", "" + download_count);
            Log.d("Theme_Default_Id2", "" + select_count);

            // Both branches set visibility because holders are recycled; without the GONE branch a
            // downloaded theme could keep a badge left from an earlier row.
            if (download_count == 1) {
                holder1.imgView_select.setVisibility(View.GONE);
            } else {
                holder1.imgView_select.setVisibility(View.VISIBLE);
                Picasso.with(context).load(R.drawable.download).noFade().into(holder1.imgView_select);
            }
            // Resizing to the derived tile size gives every preview the same dimensions; the
            // placeholder shows until Picasso finishes loading.
            Picasso.with(context).load(current_all_theme.getDisplay_image()).placeholder(R.drawable.loading_img).resize(final_width, img_height).into(holder1.imgcardsall);
        } else {

            if (holder.getItemViewType() == Native_Ad) {


                final AdViewHolder holder1 = (AdViewHolder) holder;
                // The ad container gets the same width and height as a theme tile so ad rows line
                // up with the previews.
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(final_width, img_height);
                holder1.nativeAdContainer.setLayoutParams(parms);
                if (holder1.nativeAd != null) {
                    // The ad this holder showed before is let go first.
                    holder1.nativeAd.unregisterView();
                    holder1.nativeAd.destroy();
                }
                // A new NativeAd is created on every bind, so scrolling back to an ad row requests
                // a new ad.
                holder1.nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
                holder1.nativeAd.setAdListener(new AdListener() {
                    // Load failures, clicks and impressions get no handling and nothing is
                    // retried.
                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The holder may be rebound to a newer NativeAd before this one finishes
                        // loading; the identity check drops callbacks from an ad that was
                        // replaced.
                        if (ad == holder1.nativeAd) {

                            // Create native UI using the ad metadata.
                            holder1.nativeAdSocialContext.setText(holder1.nativeAd.getAdSocialContext());
                            holder1.nativeAdCallToAction.setText(holder1.nativeAd.getAdCallToAction());

                            holder1.nativeAdTitle.setText(holder1.nativeAd.getAdTitle());
                            holder1.nativeAdBody.setText(holder1.nativeAd.getAdBody());

                            // Download and display the ad icon.
                            NativeAd.Image adIcon = holder1.nativeAd.getAdIcon();
                            NativeAd.downloadAndDisplayImage(adIcon, holder1.nativeAdIcon);

                            // Download and display the cover image.
                            holder1.nativeAdMedia.setNativeAd(holder1.nativeAd);

                            // Add adChoices icon
                            if (holder1.adChoicesView != null) {
                                // Removing the previous AdChoicesView stops a reused holder from
                                // stacking one per loaded ad.
                                holder1.adView.removeView(holder1.adChoicesView);
                            }
                            holder1.adChoicesView = new AdChoicesView(context, holder1.nativeAd, true);
                            // Index 0 places the AdChoices view first among adView's children.
                            holder1.adView.addView(holder1.adChoicesView, 0);

                            // Register the ad view to listen for clicks.
                            holder1.nativeAd.registerViewForInteraction(holder1.adView);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

                // Request an ad
                holder1.nativeAd.loadAd();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list, not the viewType array.
        return data.size();
    }

    /**
     * Taking the copy before clear keeps the contents even when the caller passes this adapter's
     * own list; notifyDataSetChanged then rebinds every row.
     */
    public void updateAllTheme(ArrayList<Theme_Detail_Item> data) {

        ArrayList<Theme_Detail_Item> items = new ArrayList<Theme_Detail_Item>(data);
        this.data.clear();
        this.data.addAll(items);
        // From here the field refers to the caller's list, so later changes the caller makes to it
        // reach getItemCount and binding.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {

        // The array must cover every position below getItemCount, and each entry must be Item or
        // Native_Ad.
        return viewType[position];
    }
}
