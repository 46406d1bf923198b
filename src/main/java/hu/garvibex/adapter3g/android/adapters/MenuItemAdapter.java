/*
 * Builds navigation menu rows from MenuElement items, using one method for both list rows and
 * drop-down rows. Each call inflates a new navigation_menu_item row, ignoring convertView, and
 * sets the element's title and icon. Screen width and height are read once in the constructor and
 * used to shrink the label on small screens. The selected menu id is set to the main screen entry
 * at construction.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.menu.MenuElement;
import hu.garvibex.adapter3g.android.services.GeneralMethods;

import java.util.List;

public class MenuItemAdapter extends ArrayAdapter<MenuElement> {

    private MenuElement.MenuItemIds _menuItemId;
    private int width;
    private int height;

    private LayoutInflater inflater;

    public MenuItemAdapter(Context context, int resource, List<MenuElement> items) {
        super(context, resource, items);
        _menuItemId = MenuElement.MenuItemIds.MENU_MAINSCREEN;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        width = GeneralMethods.getInstance().getScreenWidth(context);
        height = GeneralMethods.getInstance().getScreenHeight(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,  parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position,  parent);
    }

    public View getCustomView(int position, ViewGroup parent) {

        // A fresh row is inflated on every call with no recycling, so nothing from an earlier bind
        // carries over.
        View row = inflater.inflate(R.layout.navigation_menu_item, parent, false);
        MenuElement element = getItem(position);
        TextView label =  row.findViewById(R.id.itemName);
        // Smaller text on small screens
        if(width < 550 && height < 900){
            label.setTextSize(12);
            Log.e("small menu items: "," yes ");
        }
        // A null element leaves the row with the layout's default text and icon.
        if (element != null) {
            label.setText(element.getTitle());
            ImageView icon =  ButterKnife.findById(row, R.id.menuImage);
            if(_menuItemId == element.getMenuItemId())
            {
                icon.setImageDrawable(element.getSelectImage());
            }
            else
            {
                icon.setImageDrawable(element.getImage());
            }
            icon.setImageDrawable(element.getImage());

        }

        return row;
    }
}
