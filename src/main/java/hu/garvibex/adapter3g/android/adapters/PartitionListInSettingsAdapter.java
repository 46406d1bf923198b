/*
 * Lists partition names in settings, with each row showing a label or, in edit mode, an editable
 * field capped at 30 characters. The row in edit mode and the text typed but not yet saved are
 * kept in GeneralMethods: activePFieldCode holds "p" plus the row position, or "" when no row is
 * edited, and activeEditPField holds the pending text. Tapping the edit button marks a row and
 * redraws; tapping it again stores the name through RealmDatabaseOperations. The TextWatcher keeps
 * the pending text in step with what is typed.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.services.GeneralMethods;

import java.util.List;

public class PartitionListInSettingsAdapter extends ArrayAdapter<String> {
    private int layout;
    private Context context;
    private Adapter adapter;
    private FragmentActivity activity;
    PartitionListInSettingsAdapter(Context context, int resource, List<String> objects, Adapter mAdapter, FragmentActivity _activity) {
        super(context, resource, objects);
        layout = resource;
        this.context = context;
        this.adapter = mAdapter;
        activity = _activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.editName = convertView.findViewById(R.id.edit_name);
            holder.editOrSaveBtn = convertView.findViewById(R.id.edit);
            holder.itemHeader = convertView.findViewById(R.id.item_header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GeneralMethods.getInstance().setupUI(activity, convertView);
        // Without this the watcher from the row's previous bind, holding that row's name, would
        // react to the setText calls below and overwrite the pending text.
        holder.editName.removeTextChangedListener(holder.nameWatcher);

        holder.name.setOnLongClickListener(view -> {
            TextView textView = (TextView) view;

            GeneralMethods.getInstance().showToast(textView, context);

            return false;
        });

        float density = context.getResources().getDisplayMetrics().density;

        // The partition number comes from the adapter's index list, not from the position.
        String partitionNumber = GeneralMethods.getInstance().getValueByPosition(adapter.getPartitionIndexes(), position);

        String partitionName = "";
        String data = getItem(position);


        partitionName = context.getResources().getString(R.string.partition) + " " + partitionNumber;

        // Example: data "Garage" for number "2" shows "Garage"; if isChangeDefaultName flags the
        // data, the label stays the partition word followed by " 2".
        if(!GeneralMethods.getInstance().isChangeDefaultName(data, partitionNumber, "p", context)){
            partitionName = data;
            holder.name.setText(data);
            holder.editName.setText(data);
        }else{
            partitionName = context.getResources().getString(R.string.partition) + " " + partitionNumber;
        }

        holder.name.setText(partitionName);

        final String finalName = partitionName;

        // While pending text exists it is loaded into every row's field, but only the row in edit
        // mode makes the field visible.
        if(GeneralMethods.getInstance().activeEditPField.equals("")){
            holder.editName.setText(finalName);
        }else{
            holder.editName.setText(GeneralMethods.getInstance().activeEditPField);
        }

        holder.editName.setHint(context.getResources().getString(R.string.partition)+" "+partitionNumber);

        holder.editName.addTextChangedListener(holder.nameWatcher = new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged runs again, nested, for each setText below. Example: pasting 35
                // characters cuts the text to 30; the nested call sees 30 and clears the tag, then
                // the outer call stores the cut text in the tag. A 31st character typed later
                // restores that stored text instead of cutting again.
                int currentLength = holder.editName.getText().toString().length();
                if(currentLength > 30){
                    /**
                     * Names are limited to 30 characters
                     */
                    if(holder.editName.getTag() != null && !holder.editName.getTag().equals("")){
                        holder.editName.setText(String.valueOf(holder.editName.getTag()));
                        int pos = holder.editName.getText().length();
                        holder.editName.requestFocus();
                        holder.editName.setSelection(pos);
                    }else{
                        String currentText = holder.editName.getText().toString();
                        holder.editName.setText(currentText.substring(0,30));
                        //remember the truncated text
                        holder.editName.setTag(currentText.substring(0,30));
                        int pos = holder.editName.getText().length();
                        holder.editName.requestFocus();
                        holder.editName.setSelection(pos);
                    }


                    Toast.makeText(getContext(), context.getResources().getText(R.string.tooLongTextMsg), Toast.LENGTH_SHORT).show();
                }
                // currentLength was read before any cut, so an outer call that cut the text does
                // not reach this branch; the nested call made by setText handled it.
                if(currentLength <= 30){
                    holder.editName.setTag("");
                    // Pending text is recorded only when it differs from the name the row was
                    // bound with; that name itself leaves none.
                    if(finalName != null && !finalName.equals(editable.toString())){
                        GeneralMethods.getInstance().activeEditPField = editable.toString();
                    }else if(finalName != null){
                        GeneralMethods.getInstance().activeEditPField = "";
                    }
                }
            }
        });

        // The string "0" is always replaced below by the int 0 or 1; the click handler parses
        // getTag().toString(), so both forms work.
        holder.editOrSaveBtn.setTag("0");

        // Only the row whose position matches the stored code is drawn in edit mode.
        if(GeneralMethods.getInstance().activePFieldCode.equals("p"+position)) {

            holder.itemHeader.setBackgroundColor(context.getResources().getColor(R.color.clr_red_frame_area));
            holder.editOrSaveBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.ok));
            ViewGroup.LayoutParams layoutParams = holder.editOrSaveBtn.getLayoutParams();
            // 45 dp converted to pixels and rounded: density 2.0 gives 90.5, cast to 90.
            layoutParams.height = (int) (45 * density + 0.5f);
            holder.editOrSaveBtn.setLayoutParams(layoutParams);
            holder.editOrSaveBtn.setTag(1);

            // The edit hint uses position + 1, not the number from the index list used above.
            holder.editName.setHint(context.getResources().getString(R.string.partition) + " " + (position + 1));
            holder.editName.setVisibility(View.VISIBLE);

            if (holder.editName.getText() != null) {
                holder.editName.requestFocus();
                holder.editName.setSelection(holder.editName.getText().length());
            }

            holder.name.setVisibility(View.GONE);
        }else{
            holder.itemHeader.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            holder.editOrSaveBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.edit));
            ViewGroup.LayoutParams layoutParams = holder.editOrSaveBtn.getLayoutParams();
            layoutParams.height = (int) (45 * density + 0.5f);
            holder.editOrSaveBtn.setLayoutParams(layoutParams);
            holder.editOrSaveBtn.setTag(0);

            holder.editName.setVisibility(View.GONE);
            holder.name.setVisibility(View.VISIBLE);
        }


        // Tag 0 enters edit mode for this row, clears pending text and redraws so every row
        // rebinds with the new mode. Any other tag saves the field and leaves edit mode.
        holder.editOrSaveBtn.setOnClickListener(view -> {
            if(Integer.parseInt(holder.editOrSaveBtn.getTag().toString()) == 0){

                GeneralMethods.getInstance().activePFieldCode = "p"+position;
                GeneralMethods.getInstance().activeEditPField = "";

                notifyDataSetChanged();

            }else{
                GeneralMethods.getInstance().activePFieldCode = "";
                String newName = null;
                if (holder.editName.getText() != null)
                    newName = holder.editName.getText().toString();
                if (newName != null) {
                    // The name is written only if it is not empty and differs from the adapter's
                    // local name, ignoring case. Example: local name "Home" and input "home"
                    // writes nothing.
                    if(!adapter.getLocalName().toLowerCase().equals(newName.toLowerCase()) && !newName.equals(""))  {
                        RealmDatabaseOperations.getInstance().updateNameInList(adapter.getAdapterId(), "p", position, newName, 0);
                    }

                    // An empty field stores the default label built from position + 1.
                    if(newName.equals("")){
                        newName = context.getResources().getString(R.string.partition)+" "+(position+1);
                        RealmDatabaseOperations.getInstance().updateNameInList(adapter.getAdapterId(), "p", position, newName, 0);
                    }
                }
                GeneralMethods.getInstance().activeEditPField = "";
            }

        });
        return convertView;
    }

    public class ViewHolder {
        TextView name;
        EditText editName;
        LinearLayout itemHeader;
        ImageView editOrSaveBtn;
        // the watcher added at the last bind; a rebind removes it before it sets the texts
        TextWatcher nameWatcher;
    }
}
