package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {

    public static volatile AppPreferences instance;

    public final SharedPreferences prefs;

    private AppPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public final boolean isPaid() {
        return prefs.getBoolean("SP_USER_PAID", false);
    }

    public final void setPaid(boolean paid) {
        prefs.edit().putBoolean("SP_USER_PAID", paid).apply();
    }

    /** Companion.getInstance for Kotlin callers, which see Companion as the nested class. */
    public static AppPreferences getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static final Companion Companion = new Companion();
    public static final class Companion {
        private Companion() {}

        public final AppPreferences getInstance(Context context) {
            AppPreferences current = instance;

            if (current == null) {
                synchronized(this) {
                    current = instance;
                    if (current == null) {
                        Context applicationContext = context.getApplicationContext();
                        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(
                                applicationContext.getPackageName() + "_preferences", 0);
                        AppPreferences created = new AppPreferences(sharedPreferences);
                        instance = created;

                        current = created;
                    }
                }
            }

            return current;
        }
    }
}
