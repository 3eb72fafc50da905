/* Stand-in for the Facebook Audience Network SDK (no served version has the calls the app makes); see README. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** Never fills an ad: loadAd() reports an error to the listener. */
public class NativeAd implements Ad {
    public static class Image {
    }

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null)
            adListener.onError(this, new AdError());
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public void destroy() {
    }
}
