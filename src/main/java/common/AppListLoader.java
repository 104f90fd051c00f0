/*
 * Builds the AppItem list from two string-array resources, read again on every loadApps call, so
 * each call returns a new list.
 */
package common;

import android.content.Context;
import android.content.res.Resources;

import com.cyredor.ghostsandspirits.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the launcher's app list from the resources: the names and packages are two arrays of the
 * same length, matched by position.
 */
public class AppListLoader {

    private final Context context;

    public AppListLoader(Context context) {
        this.context = context;
    }

    public List<AppItem> loadApps() {
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.more_apps_names);
        String[] packages = res.getStringArray(R.array.more_apps_packages);

        List<AppItem> apps = new ArrayList<>();
        // names sets the length. packages must be at least as long or the read throws
        // ArrayIndexOutOfBoundsException; extra packages are ignored.
        for (int i = 0; i < names.length; i++) {
            apps.add(new AppItem(names[i], packages[i]));
        }
        return apps;
    }
}
