/*
 * Base fragment that asks local receivers to show an ad on every resume while the app's adsEnabled
 * flag is false. It also gives subclasses a hook that runs during view teardown.
 */
package app.main;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import solsator.whatsappstatusdownloader.App;

public class AdBroadcastFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        if (!App.getInstance().adsEnabled) {
            Context context = getContext();
            // getContext is null once the fragment is detached, so the broadcast is skipped then.
            if (context != null) {
                // Dispatch ACTION_SHOW_AD to the matching local receivers
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_SHOW_AD"));
            }
        }
    }

    /**
     * Empty by default; onDestroyView calls it after the superclass call.
     */
    public void onViewCleanup() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        onViewCleanup();
    }
}
