/*
 * ArrayAdapter over AppItem that inflates its own row layout rather than using the base class
 * binding. The layout must contain views with the ids appName and appPackage.
 */
package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyredor.ghostsandspirits.R;

import java.util.List;

/**
 * Shows the app list, one row of the given layout per app: its name and its package.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {

    private final int layoutRes;

    public AppListAdapter(Context context, int layoutRes, List<AppItem> apps) {
        super(context, layoutRes, apps);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is; only a new row is inflated, with attachToRoot false
        // because the list adds it itself.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        // The row's two text views are always rewritten, so a recycled row never shows the
        // previous app.
        AppItem app = getItem(position);
        ((TextView) row.findViewById(R.id.appName)).setText(app.getName());
        ((TextView) row.findViewById(R.id.appPackage)).setText(app.getPackageName());
        return row;
    }
}
