/*
 * Lazily created, process-wide wrapper around one SharedPreferences file, named from the package
 * plus "_preferences". It exposes the paid flag and the raw prefs for other keys.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {

    public static volatile AppPreferences instance;

    public final SharedPreferences prefs;

    private AppPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns false when the key has never been written.
     */
    public final boolean isPaid() {
        return prefs.getBoolean("SP_USER_PAID", false);
    }

    public final void setPaid(boolean paid) {
        // apply writes to disk asynchronously, but the new value can be read back at once.
        prefs.edit().putBoolean("SP_USER_PAID", paid).apply();
    }

    public static AppPreferences getInstance(Context context) {
        // Double-checked locking: the volatile field is checked outside the lock and again inside
        // it, so only one instance is created. The application context is used so no activity is
        // kept alive.
        AppPreferences current = instance;

        if (current == null) {
            synchronized(AppPreferences.class) {
                current = instance;
                if (current == null) {
                    Context applicationContext = context.getApplicationContext();
                    SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(
                            applicationContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                    AppPreferences created = new AppPreferences(sharedPreferences);
                    instance = created;

                    current = created;
                }
            }
        }

        return current;
    }
}
