/*
 * Logs the Audience Network initialization result message under the FBAudienceNetwork tag when
 * initialization finishes.
 */
package app.ads;

import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public final class AdInitListener implements AudienceNetworkAds.InitListener {

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d("FBAudienceNetwork", result.getMessage());
    }
}
