package app.main;

import android.widget.Toast;

import e.a.a.a.g_2;
import e.a.a.a.i;

public final class PurchaseConsumeListener implements i {
    public final BaseActivity activity;

    public PurchaseConsumeListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(g_2 result, String purchaseToken) {
        int flags = BaseActivity.NO_FLAGS;
        Toast.makeText(activity.getApplicationContext(), "Thank you for your support!", Toast.LENGTH_LONG).show();
        activity.recreate();
    }
}
