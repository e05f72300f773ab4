/*
 * Keeps one process-wide DatabaseHelper in a static field, taken from ORMLite's OpenHelperManager
 * and handed to any caller. setHelper must run before getHelper returns anything, and
 * releaseHelper gives the manager's reference back before clearing the field.
 */
package mobi.syderel.sportvisor.data.helpers;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Holds the one DatabaseHelper of the process. The application sets it in onCreate and releases it
 * in onTerminate; everything else reads it through getHelper().
 */
public class DbHelperFactory {

    private static DatabaseHelper databaseHelper;

    /**
     * Returns null until setHelper has run, and again after releaseHelper.
     */
    public static DatabaseHelper getHelper() {
        return databaseHelper;
    }

    public static void setHelper(Context context) {
        // OpenHelperManager counts its users, so each setHelper call should be matched by exactly
        // one releaseHelper.
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }
}
