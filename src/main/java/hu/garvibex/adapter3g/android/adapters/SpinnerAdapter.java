/*
 * Supplies spinner rows that each show an image and a text from an ItemData list. getView inflates
 * a new row on every call, ignoring convertView, and the dropdown reuses getView, so both show the
 * same layout.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.helpers.ItemData;

import java.util.ArrayList;

/**
 * Spinner rows with an image and text. Both the closed view and the dropdown inflate
 * layoutResId; the textViewResId passed to super is not used for inflation.
 */
public class SpinnerAdapter extends ArrayAdapter<ItemData> {
    Activity context;
    private ArrayList<ItemData> list;
    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * textViewResId goes only to super; layoutResId is the layout inflated for every row.
     */
    public SpinnerAdapter(Activity context, int layoutResId, int textViewResId, ArrayList<ItemData>
            list){
        super(context,textViewResId,list);
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, so a convertView passed in is never reused.
        convertView = inflater.inflate(layoutResId, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = convertView.findViewById(R.id.img);
        // Both values are read from the list this adapter holds, the same list given to super.
        holder.imageView.setImageResource(list.get(position).getImageId());
        holder.textView = convertView.findViewById(R.id.txt);
        holder.textView.setText(list.get(position).getText());
        return convertView;
    }
    /**
     * The dropdown rows are built by getView, so they match the closed spinner's row.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    private class ViewHolder{
        ImageView imageView;
        TextView textView;
    }
}
