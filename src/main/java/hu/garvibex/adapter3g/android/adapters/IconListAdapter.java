/*
 * Shows a grid of icons named by drawable strings and frames the selected one in red; every other
 * cell gets a white background. Selection is tracked by name through setIconName or by position
 * through setSelectedItemPosition. Setting a position clears the name, so the position takes over.
 * When both the name and the entry are non-null, the name comparison decides. Cells are a quarter
 * of the screen width plus an integer resource. A new selection shows once the grid redraws, for
 * example after notifyDataSetChanged.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.services.GeneralMethods;

import java.util.List;

public class IconListAdapter extends ArrayAdapter<String> {
    private Context context;
    private int layout;
    /**
     * Defaults to 0, so with no name set the first icon is framed before any selection is made.
     */
    private int mSelectedPosition;
    private String selectedIconName;

    public void setIconName(String iconName) {
        this.selectedIconName = iconName;
    }
    public IconListAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layout = resource;
    }

    /**
     * Override getView, to give the data to the items, that shows on the GridView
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
            // A quarter of the screen width, for example 1080 px gives 270 px, then
            // R.integer.widthPlusDifferent is added to each side. The size is set only when a view
            // is inflated.
            int layoutIconDiam = GeneralMethods.getInstance().getScreenWidth(context) / 4;

            viewHolder = new ViewHolder();
            viewHolder.iconImg = convertView.findViewById(R.id.icon);
            viewHolder.iconElement = convertView.findViewById(R.id.icon_element);
            viewHolder.iconElement.getLayoutParams().width = layoutIconDiam + getContext().getResources().getInteger(R.integer.widthPlusDifferent);
            viewHolder.iconElement.getLayoutParams().height = layoutIconDiam + getContext().getResources().getInteger(R.integer.widthPlusDifferent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String entry = getItem(position);
        // The entry is a drawable name; a name with no match resolves to 0.
        int imageRes = getContext().getResources().getIdentifier(entry, "drawable", getContext().getPackageName());
        viewHolder.iconImg.setImageResource(imageRes);

        if(selectedIconName!=null && entry!=null){
            // The match is by string, so every cell whose name equals the selected one gets the
            // red frame.
            if(entry.equals(selectedIconName))
                viewHolder.iconElement.setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.bg_rectangle_redframe));
            else
                viewHolder.iconElement.setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.white));
        }
        else {
            // The position fallback also covers a null entry.
            if (mSelectedPosition == position)
                viewHolder.iconElement.setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.bg_rectangle_redframe));
            else
                viewHolder.iconElement.setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.white));
        }

        return convertView;
    }

    public void setSelectedItemPosition(final int selectedPosition) {
        mSelectedPosition = selectedPosition;
        selectedIconName = null;
    }


    /**
     * Class VieHolder to keep and store the layout's data
     */
    public class ViewHolder {
        ImageView iconImg;
        LinearLayout iconElement;
    }
}
