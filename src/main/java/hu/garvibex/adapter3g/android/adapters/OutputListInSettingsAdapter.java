/*
 * Binds each output of one device record to a settings row with two states: a collapsed header
 * showing the name and an optional pulse duration, and an expanded body holding a name field, a
 * pulse toggle, minute and second spinners and a save button. Which row is expanded, the unsaved
 * name draft and the toggle state are kept in fields of the GeneralMethods singleton. Each click
 * handler writes those fields and calls notifyDataSetChanged, and the next getView pass reads them
 * back to choose what to show. Saving turns the spinners into seconds and passes the name and
 * seconds to RealmDatabaseOperations.updateNameInList.
 */
package hu.garvibex.adapter3g.android.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.database.Adapter;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.services.Adapter3GService;
import hu.garvibex.adapter3g.android.services.GeneralMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The spinner lists and their adapters are fields shared by every row, and setContactDrivenLayout
 * replaces them each time it runs. The getPosition lookups in any row's listeners therefore use
 * the most recently built pair.
 */
public class OutputListInSettingsAdapter extends ArrayAdapter<String> {

    private int layout;
    private Context context;
    private Adapter adapter;
    private FragmentActivity activity;
    /**
     * Position of this device record in the enclosing list; it is only used as the middle line of
     * the pushed...Btn strings, which have the form "adapterId\nmainPosition\nposition".
     */
    private int mainPosition;
    /**
     * Minutes 0 to 60 and seconds 0 to 59, both refilled by setContactDrivenLayout before its
     * adapters are built.
     */
    List<Integer> minsSpinnerList = new ArrayList<>();
    List<Integer> secspinnerList = new ArrayList<>();
    ArrayAdapter<Integer> secsSpinnerAdapter;
    ArrayAdapter<Integer> minsSpinAdapter;

    /**
     * The list holds one stored name per output, at the same row index that getValueByPosition
     * uses to read the Adapter's output indexes and pulse seconds.
     */
    OutputListInSettingsAdapter(Context con, int layout, List<String> list, Adapter adapter,
                                FragmentActivity activity, int mainPosition) {
        super(con, layout, list);
        this.layout = layout;
        this.context = con;
        this.adapter = adapter;
        this.activity = activity;
        this.mainPosition = mainPosition;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mainViewholder;
        View rootView;

        // A freshly inflated row looks up its views once and stores them in the tag, so a recycled
        // convertView skips every findViewById.
        if (convertView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            mainViewholder = new ViewHolder();
            mainViewholder.itemHeader = rootView.findViewById(R.id.settings_output_item_header);
            mainViewholder.name = rootView.findViewById(R.id.output_item_name);
            mainViewholder.pulseTimeHeaderGroup = rootView.findViewById(R.id.pulseTimeHeaderGroup);
            mainViewholder.pulseTimeIcon = rootView.findViewById(R.id.pulseTimeIcon);
            mainViewholder.pulseTimeInHeader = rootView.findViewById(R.id.pulseTimeInHeader);
            mainViewholder.editBtn = rootView.findViewById(R.id.output_item_edit);
            mainViewholder.itemBody = rootView.findViewById(R.id.settings_output_item_body);
            mainViewholder.editName = rootView.findViewById(R.id.output_item_edit_name);
            mainViewholder.pulseText = rootView.findViewById(R.id.pulseInfo);
            mainViewholder.pulseTimeSurface = rootView.findViewById(R.id.pulseTimeSurface);
            mainViewholder.pulseTime = rootView.findViewById(R.id.pulseTime);
            mainViewholder.pulseToggleBtn = rootView.findViewById(R.id.pulseToggleBtn);
            mainViewholder.contactDrivenLayout = rootView.findViewById(R.id.contactDrivenLayout);
            mainViewholder.minutesSpinner = rootView.findViewById(R.id.minutesSpinner);
            mainViewholder.secondsSpinner = rootView.findViewById(R.id.secondsSpinner);
            mainViewholder.saveBtn = rootView.findViewById(R.id.output_item_save);

            rootView.setTag(mainViewholder);
        } else {
            mainViewholder = (ViewHolder) convertView.getTag();
            rootView = convertView;
        }

        GeneralMethods.getInstance().setupUI(activity, rootView);
        // The previous bind's watcher must be removed before the setText calls below. Otherwise
        // those calls would run it with the old row's finalName and could overwrite
        // activeEditOField with this row's stored name.
        mainViewholder.editName.removeTextChangedListener(mainViewholder.nameWatcher);

        // Returning false leaves the long click unconsumed after the label is handed to showToast.
        mainViewholder.name.setOnLongClickListener(v -> {
            TextView textView = (TextView) v;
            GeneralMethods.getInstance().showToast(textView, context);
            return false;
        });

        // The display number comes from the record's output indexes rather than the row position,
        // and the default label is the output string resource, a space and that number.
        final String number = GeneralMethods.getInstance().getValueByPosition(adapter.getOutputIndexes(), position);
        String originalName = getItem(position);
        final String defaultValue = getContext().getResources().getString(R.string.output) + " " + number;

        // When isChangeDefaultName reports true, the header shows the default label instead of the
        // stored name, and editName keeps its text until the draft logic below sets it.
        if (GeneralMethods.getInstance().isChangeDefaultName(originalName, number, "o", getContext())) {
            originalName = defaultValue;
        } else {
            mainViewholder.name.setText(originalName);
            mainViewholder.editName.setText(originalName);
        }
        mainViewholder.name.setText(originalName);

        //  DURATION TIME INSIDE HEADER

        String pTimeValue = GeneralMethods.getInstance().getValueByPosition(adapter.getOutputPulseSeconds(), position);

        Log.i("pTimeValue", "pTimeValue: " + pTimeValue);

        // A stored value of "0" or "" means the output has no pulse, so the duration part of the
        // header is hidden.
        if (!pTimeValue.equals("0") && !pTimeValue.equals("")) {

            mainViewholder.pulseTimeHeaderGroup.setVisibility(View.VISIBLE);

            HashMap<Integer, Integer> durationTime = GeneralMethods.getInstance().getTimeFromSeconds(pTimeValue);

            // Only the first entry of the map is read, with its key used as minutes and its value
            // as seconds.
            int min = durationTime.entrySet().iterator().next().getKey();
            int sec = durationTime.entrySet().iterator().next().getValue();
            mainViewholder.pulseTimeInHeader.setText(GeneralMethods.getInstance().setPulseTime(min, sec));

        } else {
            mainViewholder.pulseTimeHeaderGroup.setVisibility(View.GONE);
        }


        //  SAVE EDITED NAME TEXT

        if (GeneralMethods.getInstance().activeEditOField.equals("")) {
            mainViewholder.editName.setText(originalName);
        } else {
            mainViewholder.editName.setText(GeneralMethods.getInstance().activeEditOField);
        }
        mainViewholder.editName.setHint(context.getResources().getString(R.string.output) + " " + number);
        // The lambda needs an effectively final copy because originalName may be reassigned above.
        String finalName = originalName;
        mainViewholder.editName.addTextChangedListener(mainViewholder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Names are capped at 30 characters. The tag holds the last truncated text, so a
                // later overflow reverts the field to it instead of cutting again.
                int textLength = mainViewholder.editName.getText().toString().length();
                if (textLength > 30) {
                    if (mainViewholder.editName.getTag() != null && !mainViewholder.editName.getTag().equals("")) {
                        mainViewholder.editName.setText(String.valueOf(mainViewholder.editName.getTag()));
                        int selection = mainViewholder.editName.getText().length();
                        mainViewholder.editName.requestFocus();
                        mainViewholder.editName.setSelection(selection);
                    } else {
                        // Calling setText here runs this watcher again, and that inner pass sees
                        // 30 characters, clears the tag and records the draft. The tag is only set
                        // afterwards, so it keeps the truncated text. For example, pasting 35
                        // characters with an empty tag keeps the first 30.
                        String typedText = mainViewholder.editName.getText().toString();
                        mainViewholder.editName.setText(typedText.substring(0, 30));
                        mainViewholder.editName.setTag(typedText.substring(0, 30));
                        int selection = mainViewholder.editName.getText().length();
                        mainViewholder.editName.requestFocus();
                        mainViewholder.editName.setSelection(selection);
                    }
                    // The warning is shown on each overflow, whichever branch handled it.
                    Toast.makeText(getContext(), context.getResources().getText(R.string.tooLongTextMsg), Toast.LENGTH_SHORT).show();
                }
                // Within the limit, the tag is cleared and the typed text goes to
                // activeEditOField, but only when it differs from the name this row was drawn
                // with (that name leaves no draft). That lets it survive the redraw that
                // notifyDataSetChanged causes.
                if (textLength <= 30) {
                    mainViewholder.editName.setTag("");

                    if (finalName != null && !finalName.equals(editable.toString())) {
                        GeneralMethods.getInstance().activeEditOField = editable.toString();
                    } else if (finalName != null) {
                        GeneralMethods.getInstance().activeEditOField = "";
                    }
                }
            }
        });

        //  SPINNER ON CHANGE

        mainViewholder.minutesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected duration is clamped to between 0:01 and 60:00, which is 1 to 3600
                // seconds. Zero minutes forces at least 1 second, and 60 minutes forces 0 seconds.
                int min = Integer.parseInt(mainViewholder.minutesSpinner.getSelectedItem().toString());
                int sec = Integer.parseInt(mainViewholder.secondsSpinner.getSelectedItem().toString());

                if (min == 0 && sec < 1) {
                    int secPosition = secsSpinnerAdapter.getPosition(1);
                    mainViewholder.secondsSpinner.setSelection(secPosition);
                }else if (min == 60 && sec > 0) {
                    int secPosition = secsSpinnerAdapter.getPosition(0);
                    mainViewholder.secondsSpinner.setSelection(secPosition);
                }
                // The label is written from the values read before any correction. When the
                // seconds selection changes, the seconds spinner's own listener rewrites it.
                mainViewholder.pulseTime.setText(GeneralMethods.getInstance().setPulseTime(min, sec));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mainViewholder.secondsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Applies the same clamp as the minutes listener. With 60 minutes, the seconds
                // spinner is moved to 0 even when it is already there.
                int min = Integer.parseInt(mainViewholder.minutesSpinner.getSelectedItem().toString());
                int sec = Integer.parseInt(mainViewholder.secondsSpinner.getSelectedItem().toString());

                if (min == 0 && sec < 1) {
                    int secPosition = secsSpinnerAdapter.getPosition(1);
                    mainViewholder.secondsSpinner.setSelection(secPosition);
                } else if (min == 60) {
                    int secPosition = secsSpinnerAdapter.getPosition(0);
                    mainViewholder.secondsSpinner.setSelection(secPosition);
                } else {
                    mainViewholder.pulseTime.setText(GeneralMethods.getInstance().setPulseTime(min, sec));
                }
                if (min == 0 && sec < 1) {
                    int secPosition = secsSpinnerAdapter.getPosition(1);
                    mainViewholder.secondsSpinner.setSelection(secPosition);
                }else if (min == 60 && sec > 0) {
                    int secPosition = secsSpinnerAdapter.getPosition(0);
                    mainViewholder.secondsSpinner.setSelection(secPosition);
                }
                // The label is written on every path, from the minute and second values read when
                // the listener started.
                mainViewholder.pulseTime.setText(GeneralMethods.getInstance().setPulseTime(min, sec));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // PRESSED EDIT BTN

        if (GeneralMethods.getInstance().activeOFieldCode.equals("o" + position)) {

            mainViewholder.itemHeader.setVisibility(View.GONE);
            mainViewholder.itemBody.setVisibility(View.VISIBLE);

            // Unlike the hint set above, this one numbers the row by position + 1, not by the
            // output index.
            mainViewholder.editName.setHint(context.getResources().getString(R.string.output) + " " + String.valueOf(position + 1));
            mainViewholder.editName.setVisibility(View.VISIBLE);
            if (mainViewholder.editName.getText() != null) {
                mainViewholder.editName.requestFocus();
                mainViewholder.editName.setSelection(mainViewholder.editName.getText().length());
            }
            // isFirstOpenOFieldElement is true right after the edit click. In that case the body
            // is filled from the stored seconds in the else branch below. After the toggle has
            // been touched it is false, and activeToggleBtn decides the layout.
            if (!GeneralMethods.getInstance().isFirstOpenOFieldElement) {

                if (GeneralMethods.getInstance().activeToggleBtn) {

                    // This call must come first because it creates the spinner adapters that the
                    // getPosition lookups below read.
                    setContactDrivenLayout(mainViewholder);
                    String secValue = GeneralMethods.getInstance().getValueByPosition(adapter.getOutputPulseSeconds(), position);
                    if (!secValue.isEmpty() && !secValue.equals("0")) {
                        HashMap<Integer, Integer> time = GeneralMethods.getInstance().getTimeFromSeconds(pTimeValue);
                        int min = time.entrySet().iterator().next().getKey();
                        int sec = time.entrySet().iterator().next().getValue();
                        mainViewholder.pulseTime.setText(GeneralMethods.getInstance().setPulseTime(min, sec));
                        int minPosition = minsSpinAdapter.getPosition(min);
                        mainViewholder.minutesSpinner.setSelection(minPosition);
                        // A stored duration of 0 minutes and 0 seconds selects 1 second, matching
                        // the spinner clamp.
                        int secPosition = secsSpinnerAdapter.getPosition( min == 0 && sec < 1 ? 1 : sec);
                        mainViewholder.secondsSpinner.setSelection(secPosition);
                    }else {
                        // With nothing stored, a freshly enabled pulse starts at 0 minutes and 1
                        // second.
                        mainViewholder.pulseTime.setText( "1 s");
                        int minPosition = minsSpinAdapter.getPosition(0);
                        mainViewholder.minutesSpinner.setSelection(minPosition);
                        int secPosition = secsSpinnerAdapter.getPosition(1);
                        mainViewholder.secondsSpinner.setSelection(secPosition);
                    }
                } else {
                    setOffToggleBtn(mainViewholder);
                }

            } else {
                String secValue = GeneralMethods.getInstance().getValueByPosition(adapter.getOutputPulseSeconds(), position);
                // An empty stored value counts as 0, which leaves the toggle off.
                int formatedSecValue = secValue.isEmpty()? 0 : GeneralMethods.getInstance().formatStringToInteger(secValue);
                if (formatedSecValue == 0) {
                    setOffToggleBtn(mainViewholder);
                } else {
                    setContactDrivenLayout(mainViewholder);
                    // The minutes and seconds are split from the stored total. For example, 125
                    // gives seconds 5 and minutes (125 - 5) / 60 = 2.
                    int seconds = formatedSecValue % 60;
                    int minutes = (formatedSecValue - seconds) / 60;
                    int minPosition = minsSpinAdapter.getPosition(minutes);
                    mainViewholder.minutesSpinner.setSelection(minPosition);
                    int secPosition = secsSpinnerAdapter.getPosition(seconds);
                    mainViewholder.secondsSpinner.setSelection(secPosition);
                }
            }

        } else {
            mainViewholder.itemHeader.setVisibility(View.VISIBLE);
            mainViewholder.itemBody.setVisibility(View.GONE);
        }

        // Opening an item clears any draft and toggle state, marks this as a first open so the
        // stored pulse is shown, records which row was pushed and redraws. The redraw expands this
        // row and collapses every other row.
        mainViewholder.editBtn.setOnClickListener(v -> {

            // Raised on the service singleton so that the list height can be recalculated for the
            // expanded row.
            Adapter3GService.getInstance().isNeedSetListViewHeight = true;
            GeneralMethods.getInstance().isFirstOpenOFieldElement = true;
            GeneralMethods.getInstance().activeOFieldCode = "o" + position;

            GeneralMethods.getInstance().activeEditOField = "";
            GeneralMethods.getInstance().activeToggleBtn = false;
            GeneralMethods.getInstance().pushedOFieldEditBtn = adapter.getAdapterId() + "\n" + mainPosition + "\n" + position;
            notifyDataSetChanged();
        });

        // TOOGLE BUTTON - CONTACT ACTION DRIVEN

        mainViewholder.pulseToggleBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {

            GeneralMethods.getInstance().isFirstOpenOFieldElement = false;
            GeneralMethods.getInstance().pushedOFieldToggleBtn = adapter.getAdapterId() + "\n" + mainPosition + "\n" + position;
            GeneralMethods.getInstance().activeToggleBtn = isChecked;
            notifyDataSetChanged();
        });

        // PRESSED SAVE BUTTON
        mainViewholder.saveBtn.setOnClickListener(v -> {

            // The shared state is cleared first, so the next redraw shows every row collapsed and
            // without a draft.
            GeneralMethods.getInstance().activeOFieldCode = "";
            GeneralMethods.getInstance().activeEditOField = "";
            GeneralMethods.getInstance().activeToggleBtn = false;
            GeneralMethods.getInstance().pushedOFieldSaveBtn = adapter.getAdapterId() + "\n" + mainPosition + "\n" + position;
            String newName = null;
            int timeInSec = 0;
            if (mainViewholder.editName.getText() != null) {
                newName = mainViewholder.editName.getText().toString();
            }
            // With the toggle off, timeInSec stays 0. With it on, 2 minutes and 5 seconds are
            // saved as 125.
            if (mainViewholder.pulseToggleBtn.isChecked()) {
               int min = Integer.parseInt(mainViewholder.minutesSpinner.getSelectedItem().toString());
               int sec = Integer.parseInt(mainViewholder.secondsSpinner.getSelectedItem().toString());

               timeInSec = min * 60 + sec;
                Log.i("timeInfo", "timeInfo in sec: " + timeInSec);
            }

            if (newName != null) {
                // A non-empty name is written unless it equals the record's local name, ignoring
                // case.
                if (!adapter.getLocalName().toLowerCase().equals(newName.toLowerCase()) && !newName.equals("")) {
                    RealmDatabaseOperations.getInstance().updateNameInList(adapter.getAdapterId(), "o", position, newName, timeInSec);
                }
                // An empty name is stored as the output label followed by position + 1, so row 0
                // is saved with the number 1.
                if (newName.equals("")) {
                    String defaultName = context.getResources().getString(R.string.output) + " " + String.valueOf(position + 1);
                    RealmDatabaseOperations.getInstance().updateNameInList(adapter.getAdapterId(), "o", position, defaultName, timeInSec);
                }
            }
        });
        return rootView;
    }

    /**
     * Shows the pulse controls, moves the save button to 160 dp top and 10 dp bottom margins, and
     * rebuilds both spinner adapters. Callers pick the spinner positions after this returns.
     */
    private void setContactDrivenLayout(ViewHolder mainViewholder) {
        mainViewholder.pulseToggleBtn.setChecked(true);
        mainViewholder.contactDrivenLayout.setVisibility(View.VISIBLE);
        mainViewholder.pulseTime.setVisibility(View.VISIBLE);
        mainViewholder.pulseTimeSurface.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mainViewholder.saveBtn.getLayoutParams();
        int pxTop = GeneralMethods.getInstance().convertDpToPixel(160, context);
        int pxBottom = GeneralMethods.getInstance().convertDpToPixel(10, context);
        layoutParams.setMargins(0, pxTop, 0, pxBottom);
        mainViewholder.saveBtn.requestLayout();

        minsSpinnerList.clear();
        // 61 entries cover 0 to 60 minutes, so 60:00 can be selected.
        for (int i = 0; i < 61; i++) {
            minsSpinnerList.add(i);
        }
        minsSpinAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, minsSpinnerList);
        minsSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mainViewholder.minutesSpinner.setAdapter(minsSpinAdapter);

        secspinnerList.clear();
        for (int i = 0; i < 60; i++) {
            secspinnerList.add(i);
        }
        secsSpinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, secspinnerList);
        secsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mainViewholder.secondsSpinner.setAdapter(secsSpinnerAdapter);
    }

    /**
     * Hides the pulse controls and sets the save button's margins to 130 dp top and 40 dp bottom.
     * The spinner adapters are left as they are.
     */
    private void setOffToggleBtn(ViewHolder mainViewholder) {
        mainViewholder.pulseToggleBtn.setChecked(false);
        mainViewholder.contactDrivenLayout.setVisibility(View.GONE);
        mainViewholder.pulseTime.setVisibility(View.GONE);
        mainViewholder.pulseTimeSurface.setVisibility(View.GONE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mainViewholder.saveBtn.getLayoutParams();
        int pxTop = GeneralMethods.getInstance().convertDpToPixel(130, context);
        int pxBottom = GeneralMethods.getInstance().convertDpToPixel(40, context);
        layoutParams.setMargins(0, pxTop, 0, pxBottom);
        mainViewholder.saveBtn.requestLayout();
    }

    /**
     * Filled once per inflated row and kept in the row view's tag.
     */
    public class ViewHolder {
        Group itemHeader, pulseTimeHeaderGroup, itemBody, contactDrivenLayout;
        ImageView editBtn, saveBtn, pulseTimeIcon;
        TextView name, pulseText, pulseTime, pulseTimeInHeader;
        EditText editName;
        // the watcher added at the last bind; a rebind removes it before it sets the texts
        TextWatcher nameWatcher;
        ToggleButton pulseToggleBtn;
        Spinner secondsSpinner, minutesSpinner;
        View pulseTimeSurface;
    }
}
