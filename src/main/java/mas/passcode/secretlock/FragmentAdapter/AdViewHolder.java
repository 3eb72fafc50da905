/*
 * Holds the views of one native-ad grid cell so that an adapter can fill them without searching
 * the view tree on each bind. The constructor finds eight views by id once. The ad object and the
 * AdChoices view are public fields that the constructor leaves null, so whoever binds the cell
 * must supply them.
 */
package mas.passcode.secretlock.FragmentAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import mas.passcode.secretlock.R;

/**
 * Holder of the native-ad cell (layout native_ad) in every theme grid.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    /**
     * The constructor does not set this field, so it stays null until it is assigned from outside.
     */
    public NativeAd nativeAd;
    public LinearLayout adView, nativeAdContainer;
    public ImageView nativeAdIcon;
    public TextView nativeAdTitle, nativeAdBody, nativeAdSocialContext;
    public Button nativeAdCallToAction;
    public MediaView nativeAdMedia;
    /**
     * This field is not looked up in the layout and stays null until it is assigned.
     */
    public AdChoicesView adChoicesView;

    public AdViewHolder(View itemView) {
        super(itemView);
        // Each cast assumes the layout's view type; a view of another class under one of these ids
        // throws ClassCastException here.
        adView = (LinearLayout) itemView.findViewById(R.id.native_ad_unit);
        nativeAdContainer = (LinearLayout) itemView.findViewById(R.id.native_ad_container);
        nativeAdIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
        nativeAdBody = (TextView) itemView.findViewById(R.id.native_ad_body);
        nativeAdSocialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
        nativeAdCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
        nativeAdMedia = (MediaView) itemView.findViewById(R.id.native_ad_media);
    }
}
