/*
 * Hosts the bottom-navigation screens and ties an interstitial controller to its lifecycle.
 * onCreate links the navigation view to the nav host and registers the controller, which then
 * loads and shows ads from lifecycle events. onDestroy detaches it. On the home tab, leaving takes
 * two back presses within two seconds, tracked by backPressedOnce, and views are fetched through a
 * cache built on first use.
 */
package solsator.whatsappstatusdownloader;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.main.BaseActivity;

import solsator.instantplus.adcontroller.facebook.FacebookInterstitialController;
import solsator.whatsappstatussaverdownloader.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

public final class HomeActivity extends BaseActivity {
    public LifecycleObserver interstitialController;
    public HashMap<Integer, View> findViewCache;
    /**
     * True for 2000 ms after a first back press on the home tab.
     */
    public boolean backPressedOnce;

    @Override
    public void onBackPressed() {
        BottomNavigationView bottomNavigationView = (BottomNavigationView)this.findCachedViewById(R.id.nav_view);
        // On any other tab, the press goes straight to the dispatcher.
        if (bottomNavigationView.getSelectedItemId() != R.id.navigation_home) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            if (this.backPressedOnce) {
                getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            // A second back press within two seconds leaves the home screen
            this.backPressedOnce = true;
            RelativeLayout relativeLayout = (RelativeLayout)this.findCachedViewById(R.id.container);
            Snackbar snackbar = Snackbar.make(relativeLayout, "Please click back again to exit...", Snackbar.LENGTH_SHORT);
            snackbar.show();
            // Example: a press at 0 s sets the flag, and a press at 1.5 s goes to the dispatcher;
            // a second press at 2.5 s finds the flag cleared and shows the snackbar again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    backPressedOnce = false;
                }
            }, 2000L);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);


        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home,
                R.id.navigation_download,
                R.id.navigation_settings)
                .build();
        // Selecting a bottom item navigates the nav controller, and destination changes update the
        // selected item.
        NavigationUI.setupWithNavController(navView, navController);

        FacebookInterstitialController facebookInterstitialController=new FacebookInterstitialController(this);
        // Adding the observer in onCreate lets it receive ON_CREATE and run start, and later
        // ON_DESTROY for stop.
        getLifecycle().addObserver(facebookInterstitialController);
        this.interstitialController=facebookInterstitialController;

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Null-checked because the field is only set once onCreate has reached its end.
        LifecycleObserver observer = this.interstitialController;
        if (observer != null) {
            getLifecycle().removeObserver(observer);
        }

        super.onDestroy();
    }

    @Override
    public Integer getContentLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public Fragment createFragment() {
        return null;
    }

    @Override
    public String getBannerPlacementId() {
        return "BANNER_PLACEMENT_ID";
    }

    @Override
    public boolean shouldUseBilling() {
        return true;
    }


    public View findCachedViewById(int id) {
        // The map is created on the first lookup.
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap<>();
        }
        View view = this.findViewCache.get(id);
        // A null result is stored as it is but reads as a miss, so a view that is not found is
        // searched for again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.findViewCache.put(id, view);
        }
        return view;
    }


}
