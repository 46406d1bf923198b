/*
 * Lists the stored input names on a settings screen and lets one row at a time switch between a
 * plain label and an editor for renaming. The row in edit mode and the unsaved text live in two
 * fields of the GeneralMethods singleton: activeIFieldCode ("i" plus position) and
 * activeEditIField. Because of that, the state survives rebinds and row recycling. The row's
 * button, tagged 0, sets the active code and calls notifyDataSetChanged so getView redraws that
 * row as an editor; tagged 1, it saves the text to the Realm store and clears both fields. Each
 * bind also attaches a TextWatcher that caps names at 30 characters and records the draft.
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

public class InputListInSettingsAdapter extends ArrayAdapter<String>{

    private int layout;
    private Context context;
    private Adapter adapter;
    /**
     * Passed to setupUI together with each bound row.
     */
    private FragmentActivity activity;

    InputListInSettingsAdapter(Context context, int resource, List<String> objects, Adapter adapter, FragmentActivity activity) {
        super(context, resource, objects);
        layout = resource;
        this.context = context;
        this.adapter = adapter;
        this.activity = activity;
    }

    public class ViewHolder {
        public TextView name;
        public EditText editName;
        public ImageView editOrSaveBtn;
        public LinearLayout itemHeader;
        // the watcher added at the last bind; a rebind removes it before it sets the texts
        TextWatcher nameWatcher;
        public ViewHolder(){}
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder mainViewholder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layout, parent, false);
            mainViewholder = new ViewHolder();

            mainViewholder.name = convertView.findViewById(R.id.name);
            mainViewholder.editName = convertView.findViewById(R.id.edit_name);
            mainViewholder.editOrSaveBtn = convertView.findViewById(R.id.edit);
            mainViewholder.itemHeader = convertView.findViewById(R.id.item_header);

            convertView.setTag(mainViewholder);
        } else {
            mainViewholder = (ViewHolder) convertView.getTag();
        }

        GeneralMethods.getInstance().setupUI(activity, convertView);
        // Removing the last bind's watcher before the setText calls below keeps them from firing
        // it; otherwise it would overwrite the shared draft, comparing against a different row's
        // name when the view is recycled.
        mainViewholder.editName.removeTextChangedListener(mainViewholder.nameWatcher);

        mainViewholder.name.setOnLongClickListener(v -> {
            TextView name = (TextView) v;
            GeneralMethods.getInstance().showToast(name, context);
            return false;
        });

        // This number feeds both the default name and the editor hint.
        String inputNumber = GeneralMethods.getInstance().getValueByPosition(adapter.getInputIndexes(), (position));
        String name = getItem(position);
        String defaultName = getContext().getResources().getString(R.string.input) + " " + inputNumber;

        // When isChangeDefaultName accepts the stored name, the row shows the label plus number
        // instead; otherwise the stored name is shown as is.
        if(GeneralMethods.getInstance().isChangeDefaultName(name, inputNumber, "i", getContext())) {
            name = defaultName;
        } else {
            mainViewholder.name.setText(name);
            mainViewholder.editName.setText(name);
        }

        mainViewholder.name.setText(name);

        // A non-empty draft goes into the editor of every row bound while it is set, but only the
        // active row's editor is visible.
        if(GeneralMethods.getInstance().activeEditIField.equals("")){
            mainViewholder.editName.setText(name);
        }else{
            mainViewholder.editName.setText(GeneralMethods.getInstance().activeEditIField);
        }


        mainViewholder.editName.setHint(context.getResources().getString(R.string.input) + " " + inputNumber);

        // Fixed at bind time, so the watcher compares edits against the name shown when the row
        // was drawn.
        final String finalName = name;
        mainViewholder.editName.addTextChangedListener(mainViewholder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(final Editable s) {
                int count = mainViewholder.editName.getText().toString().length();
                // Names are limited to 30 characters; the tag holds the last accepted text
                int maxCount = 30;
                // E.g. typing a 31st character with an empty tag: the text is cut to the first 30
                // characters, and that setText reruns this watcher with 30 characters, which
                // clears the tag and updates the draft; only then is the tag set to the cut text.
                // A further overflow while the tag is set restores the tag text, dropping the new
                // input. The toast shows in both cases.
                if(count > maxCount){
                    if(mainViewholder.editName.getTag() == null || mainViewholder.editName.getTag().equals("")){
                        String s1 = mainViewholder.editName.getText().toString();
                        mainViewholder.editName.setText(s1.substring(0, maxCount));
                        mainViewholder.editName.setTag(s1.substring(0, maxCount));
                        int end  = mainViewholder.editName.getText().length();
                        mainViewholder.editName.setSelection(end);
                    }else{
                        mainViewholder.editName.setText(String.valueOf(mainViewholder.editName.getTag()));
                        int end  = mainViewholder.editName.getText().length();
                        mainViewholder.editName.requestFocus();
                        mainViewholder.editName.setSelection(end);
                    }

                    Toast.makeText(getContext(), context.getResources().getText(R.string.tooLongTextMsg), Toast.LENGTH_SHORT).show();
                }
                // At up to 30 characters the tag is cleared. The text becomes the draft only if it
                // differs from the name shown at bind time; the name itself leaves no draft.
                if(count <= maxCount){
                    mainViewholder.editName.setTag("");
                    if(!finalName.equals(s.toString())){
                        GeneralMethods.getInstance().activeEditIField = s.toString();
                    } else {
                        GeneralMethods.getInstance().activeEditIField = "";
                    }
                }
            }
        });

        // The string "0" is replaced by an Integer in either branch below; the click handler
        // parses the tag's toString, so both forms read the same.
        mainViewholder.editOrSaveBtn.setTag("0");
        float scale = context.getResources().getDisplayMetrics().density;

        // The active row gets a red header, the ok icon, tag 1 and a visible, focused editor with
        // the cursor at the end, with the label hidden; every other row gets a white header, the
        // edit icon, tag 0 and the label only.
        if(GeneralMethods.getInstance().activeIFieldCode.equals("i" + position)){
            mainViewholder.itemHeader.setBackgroundColor(context.getResources().getColor(R.color.clr_red_frame_area));
            mainViewholder.editOrSaveBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.ok));
            ViewGroup.LayoutParams params = mainViewholder.editOrSaveBtn.getLayoutParams();
            // Converts 45 dp to pixels, rounded: at density 2.0, 45 * 2 + 0.5 = 90.5 gives 90.
            params.height = (int) (45 * scale + 0.5f);
            mainViewholder.editOrSaveBtn.setLayoutParams(params);
            mainViewholder.editOrSaveBtn.setTag(1);

            // In the active row, the hint set earlier from the indexed number is replaced by the
            // label plus position + 1.
            mainViewholder.editName.setHint(context.getResources().getString(R.string.input) + " " + (position + 1));
            mainViewholder.editName.setVisibility(View.VISIBLE);
            if(mainViewholder.editName.getText() != null){
                mainViewholder.editName.requestFocus();
                int pos = mainViewholder.editName.getText().length();
                mainViewholder.editName.setSelection(pos);
            }

            mainViewholder.name.setVisibility(View.GONE);
        }else{
            mainViewholder.itemHeader.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            mainViewholder.editOrSaveBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.edit));
            ViewGroup.LayoutParams params = mainViewholder.editOrSaveBtn.getLayoutParams();
            params.height = (int) (45 * scale + 0.5f);
            mainViewholder.editOrSaveBtn.setLayoutParams(params);
            mainViewholder.editOrSaveBtn.setTag(0);

            mainViewholder.editName.setVisibility(View.GONE);
            mainViewholder.name.setVisibility(View.VISIBLE);
        }

        // Tag 0 puts this row in edit mode with an empty draft, and the rebind triggered by
        // notifyDataSetChanged draws the editor; since only one code is kept, any row that was
        // active before leaves edit mode.
        mainViewholder.editOrSaveBtn.setOnClickListener(v -> {
            if(Integer.parseInt(mainViewholder.editOrSaveBtn.getTag().toString()) == 0){
                GeneralMethods.getInstance().activeIFieldCode = "i" + position;
                GeneralMethods.getInstance().activeEditIField = "";

                notifyDataSetChanged();
            }
            else {
                // On save, non-empty text that differs from the adapter's local name, ignoring
                // case, is stored for this position. Empty text stores the label plus position +
                // 1, and text equal to the local name is not stored. The draft is cleared in every
                // case.
                String newName = null;
                GeneralMethods.getInstance().activeIFieldCode = "";

                if (mainViewholder.editName.getText() != null)
                    newName = mainViewholder.editName.getText().toString();

                if(newName != null && !adapter.getLocalName().toLowerCase().equals(newName.toLowerCase()) && !newName.equals("")){
                    RealmDatabaseOperations.getInstance().updateNameInList(adapter.getAdapterId(), "i", position, newName, 0);
                }
                if(newName != null && newName.equals("")){
                    String defaultLocalName = context.getResources().getString(R.string.input) + " " + (position + 1);
                    RealmDatabaseOperations.getInstance().updateNameInList(adapter.getAdapterId(), "i", position, defaultLocalName, 0);
                }
                GeneralMethods.getInstance().activeEditIField = "";
            }
        });


        return convertView;
    }
}
