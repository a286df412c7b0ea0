package solsator.whatsappstatusdownloader.ui.dashboard;

import android.content.DialogInterface;

/**
 * Dismisses the dialog it is attached to; shared as a single instance.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * The listener holds no state, so one shared instance serves every dialog.
     */
    public static final DismissClickListener instance = new DismissClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
