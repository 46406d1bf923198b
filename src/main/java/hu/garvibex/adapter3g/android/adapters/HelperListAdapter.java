package hu.garvibex.adapter3g.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.garvibex.adapter3g.android.R;

import java.util.List;

/**
 *  Class to handle ListView data and views
 */

public class HelperListAdapter extends ArrayAdapter<String> {
    /**
     * Layout resource passed in by the caller; it must contain R.id.helpLine.
     */
    private int layout;

    public HelperListAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        layout = resource;
    }

    /**
     * Override getView, to give the data to the items, that shows on the ListView
     * @param position
     * @param convertView
     * @param parent
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layout, parent, false);

            viewHolder = new ViewHolder();
            // The holder caches the lookup so recycled rows skip findViewById.
            viewHolder.line = convertView.findViewById(R.id.helpLine);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String entry = getItem(position);

        viewHolder.line.setText(entry);

        return convertView;
    }

    /**
     * Class VieHolder to keep and store the layout's data
     */
    public class ViewHolder {
        TextView line;
    }

}
