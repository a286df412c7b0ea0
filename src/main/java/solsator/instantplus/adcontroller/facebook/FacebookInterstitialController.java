/*
 * Keeps one interstitial loaded and shows it on request for the lifecycle owner it observes. The
 * isLoading flag stops loads from overlapping, and it is cleared by every listener event except
 * impressions. Two static timestamps, lastLoadTime and lastShowTime, drive the four-minute limits
 * in the receiver. Nothing is set up when PurchaseState.purchased is true at ON_CREATE.
 */
package solsator.instantplus.adcontroller.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing.PurchaseState;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * From ON_CREATE, reloads on a timer and shows a loaded ad when an "ACTION_SHOW_AD" local
 * broadcast arrives. ON_DESTROY stops both and destroys the ad.
 */
public final class FacebookInterstitialController implements LifecycleObserver {
    public final Context context;
    public InterstitialAd interstitialAd;
    public InterstitialAdListener interstitialAdListener;

    public Runnable reloadTask;
    public Handler handler;

    public boolean isLoading;

    public BroadcastReceiver showAdReceiver;

    public FacebookInterstitialController(Context context) {
        super();
        this.context = context;
        // A no-argument Handler binds to the constructing thread's Looper, so the reload task runs
        // on the activity's main thread, where the controller is built.
        handler=new Handler();


    }
    public final void loadAd() {
        // Checked on every call, so once the flag is true no more loads start, even while the
        // timer keeps running.
        if(PurchaseState.purchased) return;

        // interstitialAd is null until start has run, and a load already in flight is not
        // restarted; isLoading stays true until a listener callback clears it.
        if (interstitialAd != null && !this.isLoading) {
            this.isLoading = true;
            // The receiver reads this to spot a load that never reported back.
            lastLoadTime=System.currentTimeMillis();
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig().withAdListener(this.interstitialAdListener).build()

            );

        }
    }

    /**
     * These are static, so the four-minute spacing holds across all controller instances, such as
     * one for a recreated activity; lastShowTime starts at 0, so the first loaded ad can show at
     * once.
     */
    public static long lastShowTime;
    public static long lastLoadTime;

    @OnLifecycleEvent(value=Lifecycle.Event.ON_CREATE)
    public final void start() {
        if (PurchaseState.purchased) {
            return;
        }

        interstitialAdListener=new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                isLoading=false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                isLoading=false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                isLoading=false;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                isLoading=false;
                // Loads again as soon as the ad is closed, so the next show request can find one
                // ready.
                loadAd();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                isLoading=false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        };


        interstitialAd = new InterstitialAd(this.context.getApplicationContext(), "INTERSTITIAL_PLACEMENT_ID");


        // Loads an ad now and then again every 120.2 seconds
        reloadTask =new Runnable() {
            @Override
            public final void run() {
                loadAd();
                // The next run is posted only after this one has called loadAd, and stop cancels
                // the pending post with removeCallbacks.
                if(reloadTask!=null) handler.postDelayed(reloadTask,120200L);
            }
        };
        handler.post(reloadTask);

        // Shows a loaded ad at most every four minutes; restarts a load stuck for four minutes
        showAdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(PurchaseState.purchased) return;

                if(interstitialAd!=null){

                    if(interstitialAd.isAdLoaded()){
                        // Example: after a show at t=0, a broadcast at 3 minutes does nothing, and
                        // one at 240000 ms or later shows the ad.
                        if(System.currentTimeMillis()-lastShowTime>=4*60_000){
                            lastShowTime=System.currentTimeMillis();
                            interstitialAd.show();
                        }

                    }else{
                        if(isLoading){
                            // Example: a load starts at t=0 and no callback arrives; a broadcast
                            // at 250 s finds 250000 >= 240000, clears isLoading and loads again.
                            if((System.currentTimeMillis()-lastLoadTime)>=4*60_000){
                                isLoading = false;
                                loadAd();

                            }
                        }

                    }
                }

            }
        };
        // stop unregisters the receiver through the same application context's manager.
        LocalBroadcastManager.getInstance(this.context.getApplicationContext()).registerReceiver(showAdReceiver,new IntentFilter("ACTION_SHOW_AD"));


    }

    @OnLifecycleEvent(value=Lifecycle.Event.ON_DESTROY)
    public final void stop() {
        // Each step is null-checked because start returns early when ads are purchased, which
        // leaves all three null.
        if(reloadTask!=null) handler.removeCallbacks(reloadTask);
        if(showAdReceiver!=null) LocalBroadcastManager.getInstance(this.context.getApplicationContext()).unregisterReceiver(showAdReceiver);
        // Releases the ad and its listener, which holds this controller.
        if(interstitialAd!=null) interstitialAd.destroy();

    }

}
