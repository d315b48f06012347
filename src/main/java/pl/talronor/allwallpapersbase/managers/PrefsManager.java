package pl.talronor.allwallpapersbase.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a count of app runs in private shared preferences, with one static method to add one and
 * another to read the current value.
 */
public class PrefsManager {

    public static final String SHARE_RUN_INFO = "ShareRunInfo";
    public static final String SHARE_RUN_COUNT = "ShareRunCount";

    //region static methods
    public static void updateRunCount(final Context context) {
        if (context != null) {
            final SharedPreferences pref = context.getSharedPreferences(SHARE_RUN_INFO, Context.MODE_PRIVATE);
            final int runCount = pref.getInt(SHARE_RUN_COUNT, 0);
            // commit writes to storage synchronously before returning, unlike apply.
            pref.edit().putInt(SHARE_RUN_COUNT, runCount + 1).commit();
        }
    }

    /**
     * Returns 0 both when context is null and when no run was ever recorded, so callers cannot
     * tell these cases apart.
     */
    public static int getRunCount(final Context context) {
        if (context != null) {
            final SharedPreferences pref = context.getSharedPreferences(SHARE_RUN_INFO, Context.MODE_PRIVATE);
            return pref.getInt(SHARE_RUN_COUNT, 0);
        } else {
            return 0;
        }
    }
    //endregion
}
