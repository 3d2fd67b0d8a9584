/*
 * Plain stand-in for the ad network SDK's AdChoicesView: an image view with no image, so it
 * takes no room.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class AdChoicesView extends ImageView {
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
    }
}
