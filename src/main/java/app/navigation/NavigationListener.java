/*
 * Only onAnimationEnd is overridden, and the other animator callbacks keep
 * AnimatorListenerAdapter's empty bodies; a cancelled animation still ends, so it navigates too.
 */
package app.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;

import solsator.whatsappstatusdownloader.HomeActivity;

/**
 * Listens to the splash animation: when it ends, opens HomeActivity and finishes the splash.
 */
public final class NavigationListener extends AnimatorListenerAdapter {

    public final Activity activity;

    public NavigationListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
        // Finishing after starting Home removes the splash from the back stack, so Back from Home
        // does not return to it.
        activity.finish();
    }
}
