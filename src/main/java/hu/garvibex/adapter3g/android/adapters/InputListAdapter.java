/*
 * Binds one list row per InputItem, showing the input's stored name, a state icon and text, and an
 * optional partition line with armed or disarmed status. getView reuses a ViewHolder cached in the
 * row's tag, and it only fills the row while the service singleton's refresh flag is set. Names
 * come from the Realm store, keyed by the Adapter's id, the "i" list type and the row position,
 * not from the item itself. The Adapter also supplies the input indexes used to number unnamed
 * inputs. unregisterDataSetObserver is overridden so that a null or failing unregistration is
 * skipped or logged instead of thrown.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.helpers.InputItem;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;

import java.util.List;

public class InputListAdapter extends ArrayAdapter<InputItem> {

    /**
     * Layout resource id inflated for every new row; the same id is handed to the superclass.
     */
    private int layout;
    /**
     * Supplies the adapter id for the name lookup and the input index list, so it must be non-null
     * before the first getView.
     */
    Adapter adapter;

    public InputListAdapter(Context context, int resource, List<InputItem> objects, Adapter adapter) {
        super(context, resource, objects);
        layout = resource;
        this.adapter = adapter;
    }


    /**
     * Caches the row's child views once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        public TextView name;
        public ImageView inputImg;
        public LinearLayout partitionSection;
        public ImageView partitionImg;
        public TextView partitionName;
        public TextView inputStateTxt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InputListAdapter.ViewHolder mainViewholder;
        // A new row is inflated with attachToRoot false so the list adds it itself; a recycled row
        // already carries the holder set in its tag on first inflation.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layout, parent, false);
            mainViewholder = new InputListAdapter.ViewHolder();

            mainViewholder.name = convertView.findViewById(R.id.input_name_txt);
            mainViewholder.inputImg = convertView.findViewById(R.id.input_img);
            mainViewholder.inputStateTxt = convertView.findViewById(R.id.input_state_text);
            mainViewholder.partitionSection = convertView.findViewById(R.id.partitionSection);
            mainViewholder.partitionImg = convertView.findViewById(R.id.partitionImg);
            mainViewholder.partitionName = convertView.findViewById(R.id.partitionName);

            convertView.setTag(mainViewholder);
        } else {
            mainViewholder = (InputListAdapter.ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind; returning false leaves the long click
        // unconsumed, so other long-click handling still runs.
        mainViewholder.name.setOnLongClickListener(v -> {
            TextView name = (TextView) v;
            GeneralMethods.getInstance().showToast(name, getContext());
            return false;
        });

        // While this flag is false, the row is returned with whatever it already shows: layout
        // defaults for a fresh row, or the previous bind's text and colors for a recycled one.
        if(Adapter3GService.getInstance().isRefreshDetailsList) {
            final InputItem entry = getItem(position);
            // The position serves as the index both into the stored names and into the input index
            // list, so both must follow the same order as the item list.
            String name = RealmDatabaseOperations.getInstance().getNameFromList(adapter.getAdapterId(), "i", position);
            String inputNumber = GeneralMethods.getInstance().getValueByPosition(adapter.getInputIndexes(), (position));

            // An empty stored name, or one that isChangeDefaultName accepts, shows the localized
            // input label plus the number instead, e.g. label "Input" and number "3" give "Input
            // 3".
            if(name.equals("")){
                mainViewholder.name.setText(getContext().getResources().getString(R.string.input) + " " + inputNumber);
            }else if(GeneralMethods.getInstance().isChangeDefaultName(name, inputNumber, "i", getContext())) {
                mainViewholder.name.setText(getContext().getResources().getString(R.string.input) + " " + inputNumber);
            }else{
                mainViewholder.name.setText(name);
            }

            // Sabotage plus active shows the inactive icon in the passive color with the
            // not-configured text, and sabotage without active shows the sabotage icon and text in
            // red; without sabotage, the active flag picks the active or inactive icon, color and
            // text.
            if(entry != null){
                if(entry.getIsSabotage()){
                    if (entry.getIsActive()){
                        mainViewholder.inputImg.setImageResource(R.drawable.inactive);
                        mainViewholder.name.setTextColor(getContext().getResources().getColor(R.color.clr_main_passive));
                        mainViewholder.inputStateTxt.setTextColor(getContext().getResources().getColor(R.color.clr_main_passive));
                        mainViewholder.inputStateTxt.setText(R.string.adapter_status_notconf);
                    } else{
                        mainViewholder.inputImg.setImageResource(R.drawable.sabotage);
                        mainViewholder.name.setTextColor(getContext().getResources().getColor(R.color.clr_red_frame_area));
                        mainViewholder.inputStateTxt.setTextColor(getContext().getResources().getColor(R.color.clr_red_frame_area));
                        mainViewholder.inputStateTxt.setText(R.string.sabotage_text);
                    }
                } else {
                    if (entry.getIsActive()) {
                        mainViewholder.inputImg.setImageResource(R.drawable.active);
                        mainViewholder.name.setTextColor(getContext().getResources().getColor(R.color.clr_main_active));
                        mainViewholder.inputStateTxt.setTextColor(getContext().getResources().getColor(R.color.clr_main_active));
                        mainViewholder.inputStateTxt.setText(R.string.active_text);
                    } else {
                        mainViewholder.inputImg.setImageResource(R.drawable.inactive);
                        mainViewholder.name.setTextColor(getContext().getResources().getColor(R.color.clr_main_passive));
                        mainViewholder.inputStateTxt.setTextColor(getContext().getResources().getColor(R.color.clr_main_passive));
                        mainViewholder.inputStateTxt.setText(R.string.inactive_text);
                    }
                }

                // For a shown partition line, the text is the partition name, or "P" when it is
                // null, then " - " and the armed or disarmed string; e.g. a null name and armed
                // gives "P - " plus the armed text.
                if (entry.getIsGonePartitionSection()){
                    mainViewholder.partitionSection.setVisibility(View.GONE);
                } else {
                    mainViewholder.partitionSection.setVisibility(View.VISIBLE);
                    String partitionPrefix = "P";
                    if(entry.getPartitionName() != null){
                        partitionPrefix = entry.getPartitionName();
                    }

                    if(entry.getIsArm()){
                        mainViewholder.partitionName.setText(partitionPrefix + " - " + getContext().getResources().getString(R.string.input_armed));
                        mainViewholder.partitionName.setTextColor(getContext().getResources().getColor(R.color.clr_main_active));
                        // SRC_ATOP tints only the icon's opaque pixels with the state color, so
                        // its shape stays intact.
                        mainViewholder.partitionImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.clr_main_active), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        mainViewholder.partitionName.setText(partitionPrefix + " - " + getContext().getResources().getString(R.string.input_disarmed));
                        mainViewholder.partitionName.setTextColor(getContext().getResources().getColor(R.color.clr_main_passive));
                        mainViewholder.partitionImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.clr_main_passive), PorterDuff.Mode.SRC_ATOP);
                    }

                }

            }
        }

        return convertView;
    }

    /**
     * A null observer is ignored, and any exception from the superclass (DataSetObservable throws
     * when the observer was never registered or was already removed) is logged under the "devuser"
     * tag rather than propagated.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        } catch (Exception e) {
            Log.i("devuser", "unregisterDataSetObserver: " + e.getMessage());
        }
    }

}
