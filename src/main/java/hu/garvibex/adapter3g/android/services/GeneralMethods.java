package hu.garvibex.adapter3g.android.services;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import hu.garvibex.adapter3g.android.R;
import hu.garvibex.adapter3g.android.activities.LockScreenForLowerApiActivity;
import hu.garvibex.adapter3g.android.database.RealmDatabaseOperations;
import hu.garvibex.adapter3g.android.devicememory.Settings;
import hu.garvibex.adapter3g.android.helpers.InputItem;
import hu.garvibex.adapter3g.android.helpers.OutputItem;
import hu.garvibex.adapter3g.android.helpers.PartitionItem;
import hu.garvibex.adapter3g.android.utils.LanguageCodes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lazily created singleton with the helpers the screens share: the edit state of the device
 * settings lists, times and dates, numbers in texts, "\n"-separated lists, language, screen sizes,
 * address checks and the saving of the names a status brings.
 *
 * Units: actTime and the saved LAST_OPENED_TIME are epoch seconds, and so are the timestamps of
 * the device's events (tstamp) and the event query bounds. Notification dates are epoch
 * milliseconds.
 */
public class GeneralMethods {
    private static GeneralMethods instance = null;

    private GeneralMethods() {
    }

    public static GeneralMethods getInstance() {
        if (instance == null)
            instance = new GeneralMethods();
        return instance;
    }

    // Edit state of the device settings lists, kept here so it outlives row recycling.
    // initializationAuxiliaryVariables resets all of it.

    /**
     * "e" while the adapter name row is in edit mode, else "".
     */
    public String activeFieldCode = "";
    /**
     * The unsaved adapter name.
     */
    public String activeEditField = "";
    /**
     * "i", "o" or "p" plus the position of the input, output or partition row in edit mode, else "".
     */
    public String activeIFieldCode = "";
    public String activeOFieldCode = "";
    public String activePFieldCode = "";
    /**
     * The unsaved name of the input, output or partition row in edit mode.
     */
    public String activeEditIField = "";
    public String activeEditOField = "";
    public String activeEditPField = "";
    /**
     * The pulse toggle of the output row in edit mode.
     */
    public boolean activeToggleBtn = false;
    /**
     * True while the output row has just opened and its pulse controls still follow the stored
     * seconds.
     */
    public boolean isFirstOpenOFieldElement = false;
    /**
     * adapterId + "\n" + adapter row + "\n" + output row of the last pressed output edit, save or
     * toggle button; "" once handled.
     */
    public String pushedOFieldEditBtn = "";
    public String pushedOFieldSaveBtn = "";
    public String pushedOFieldToggleBtn = "";
    /**
     * Set after a new name or icon is saved, so the settings list skips one full rebind.
     */
    public boolean isSaveJustNewIconOrNewName = false;
    public int previousValue = 0;
    /**
     * The result of getCutStr; "" when nothing usable is left.
     */
    public String cutName = "";

    /**
     * Resets the edit state above.
     */
    public void initializationAuxiliaryVariables() {
        activeFieldCode = "";
        activeEditField = "";
        activeIFieldCode = "";
        activeOFieldCode = "";
        activePFieldCode = "";
        activeEditIField = "";
        activeEditOField = "";
        activeEditPField = "";
        activeToggleBtn = false;
        isFirstOpenOFieldElement = false;
        pushedOFieldEditBtn = "";
        pushedOFieldSaveBtn = "";
        pushedOFieldToggleBtn = "";
        isSaveJustNewIconOrNewName = false;
        previousValue = 0;
        cutName = "";
    }

    /**
     * The badge text of the notification counter: "" for 0, else the number.
     */
    public static String setEmptyWhenNotificationCountIsZero(int count) {
        return count == 0 ? "" : String.valueOf(count);
    }

    /**
     * Applies the language chosen in Settings to the context's resources; screens call it before
     * they inflate their layouts.
     */
    public void setLanguage(Context context) {
        LockScreenForLowerApiActivity.changeLocale(context, Settings.getLanguage(context));
    }

    /**
     * Same as setLanguage(context); the fragment and the activity are not needed for it.
     */
    public void loadLanguage(Context context, Fragment fragment, Activity activity) {
        setLanguage(context);
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public int convertDpToPixel(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shows the label's whole text, which the label itself may cut short.
     */
    public void showToast(TextView textView, Context context) {
        Toast.makeText(context, textView.getText(), Toast.LENGTH_LONG).show();
    }

    /**
     * Makes a touch on the view or any view inside it, other than a text field, hide the soft
     * keyboard. The touch itself still reaches the view.
     */
    public void setupUI(Activity activity, View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                View focused = activity.getCurrentFocus();
                if (focused != null) {
                    InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(activity, group.getChildAt(i));
            }
        }
    }

    /**
     * The element at the zero-based position of a "\n"-separated list, e.g. ("1\n7", 1) gives "7";
     * "" for null or a position outside the list.
     */
    public String getValueByPosition(String list, int position) {
        return RealmDatabaseOperations.getNameFromList(list, position);
    }

    /**
     * Same as getValueByPosition; used on "adapterId\nadapter row\nrow" values.
     */
    public String getValues(String list, int position) {
        return getValueByPosition(list, position);
    }

    /**
     * The elements of a "\n"-separated list; an empty list for null or "".
     */
    public List<String> getNames(String list) {
        List<String> names = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            names.addAll(Arrays.asList(list.split("\n")));
        }
        return names;
    }

    /**
     * True when a stored name is the default name of its row in any of the app's languages, e.g.
     * "Input 3" for input 3 of type "i". Such a name is shown in the current language instead.
     *
     * @param type "i", "o" or "p"
     */
    public boolean isChangeDefaultName(String name, String number, String type, Context context) {
        int wordId = type.equals("i") ? R.string.input : type.equals("o") ? R.string.output : R.string.partition;
        for (String language : new String[]{LanguageCodes.HU, LanguageCodes.EN, LanguageCodes.CS, LanguageCodes.DE}) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(language));
            String word = context.createConfigurationContext(configuration).getString(wordId);
            if (name.equals(word + " " + number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first run of digits in the text, e.g. "Output 3" gives 3 and "12.6" gives 12; 0 when
     * there is none or it does not fit an int.
     */
    public int getNumberFromString(String text) {
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        try {
            return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when the text is a whole number of digits only.
     */
    public boolean isNumber(String text) {
        return text.matches("\\d+");
    }

    /**
     * The text as an int; 0 when it is not one.
     */
    public int formatStringToInteger(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Splits seconds into one map entry of minutes to seconds, e.g. "125" gives {2=5} and "3600"
     * gives {60=0}.
     */
    public HashMap<Integer, Integer> getTimeFromSeconds(String seconds) {
        int total = formatStringToInteger(seconds);
        HashMap<Integer, Integer> time = new HashMap<>();
        time.put(total / 60, total % 60);
        return time;
    }

    /**
     * A pulse time as text, e.g. "1 s" or "2 min 5 s".
     */
    public String setPulseTime(int minutes, int seconds) {
        return minutes > 0 ? minutes + " min " + seconds + " s" : seconds + " s";
    }

    /**
     * Now, in epoch seconds.
     */
    public long actTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Now, in epoch seconds, as text.
     */
    public String getCurrentTimestampAsString() {
        return String.valueOf(actTime());
    }

    /**
     * With isYear, the year ("yyyy") of an event timestamp in epoch seconds; otherwise the local
     * date and time of a notification date in epoch milliseconds. A missing or unreadable
     * timestamp counts as 0.
     */
    public String formatTimestampToDate(String timestamp, boolean isYear) {
        if (isYear) {
            return new SimpleDateFormat("yyyy", Locale.getDefault()).format(timestampToDate(timestamp));
        }
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(new Date(parseTimestamp(timestamp)));
    }

    /**
     * Month, day and time of an event timestamp in epoch seconds, in the phone's 12 or 24 hour
     * format; the list shows the year apart.
     */
    public String formatTimestampToEventDate(String timestamp, Context context) {
        String pattern = DateFormat.is24HourFormat(context) ? "MM.dd HH:mm" : "MM.dd hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(timestampToDate(timestamp));
    }

    /**
     * The moment of an event timestamp in epoch seconds; never null.
     */
    public Date timestampToDate(String timestamp) {
        return new Date(parseTimestamp(timestamp) * 1000);
    }

    private long parseTimestamp(String timestamp) {
        try {
            return Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getCurrentYear() {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date());
    }

    public Date getToday() {
        return new Date();
    }

    /**
     * True when both dates fall on the same local calendar day; false when either is null.
     */
    public boolean isEqualTwoDate(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return dayFormat.format(first).equals(dayFormat.format(second));
    }

    /**
     * The local day of the date as the text formatDateStringToTimestamp reads: its first second
     * for a from date, its last second otherwise, e.g. "2024.03.05 23:59:59". null for null.
     */
    public String localConfDateToMyFormatDateStr(Date date, boolean isFrom) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(date) + (isFrom ? " 00:00:00" : " 23:59:59");
    }

    /**
     * The local time written by localConfDateToMyFormatDateStr as epoch seconds, the unit of the
     * event query bounds; null when there is no such text. The text already holds the start or the
     * end of its day, so context and isEnd change nothing.
     */
    public Long formatDateStringToTimestamp(String text, Context context, boolean isEnd) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US).parse(text).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Nothing to set: each date filter screen keeps its range in DateFilterService and sets it up
     * itself right after this call.
     */
    public void setInterval() {
    }

    /**
     * A hardware id without its colons or a SIM number: hexadecimal digits only.
     */
    public boolean isValidSimOrHwId(String id) {
        return id.matches("[0-9A-Fa-f]+");
    }

    /**
     * An IPv4 address, four dot-separated numbers of 0 to 255.
     */
    public boolean isValidIp(String ip) {
        return Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    public boolean isValidDomainName(String domainName) {
        return Patterns.DOMAIN_NAME.matcher(domainName).matches();
    }

    /**
     * A whole number from 1 to 65535.
     */
    public boolean isValidPort(String port) {
        int number = formatStringToInteger(port);
        return number >= 1 && number <= 65535;
    }

    /**
     * Sets cutName to the name cut to the 30 characters a local name may have, with the spaces at
     * its ends removed when trim is set.
     */
    public void getCutStr(String name, boolean trim) {
        String cut = name.length() > 30 ? name.substring(0, 30) : name;
        cutName = trim ? cut.trim() : cut;
    }

    /**
     * Saves the input names of a status for the adapter; see saveNames.
     */
    public void saveInputNames(String adapterId, ArrayList<InputItem> items) {
        List<String> names = new ArrayList<>();
        for (InputItem item : items) {
            names.add(item.getName());
        }
        saveNames(adapterId, "i", names);
    }

    public void saveOutputNames(String adapterId, ArrayList<OutputItem> items) {
        List<String> names = new ArrayList<>();
        for (OutputItem item : items) {
            names.add(item.getName());
        }
        saveNames(adapterId, "o", names);
    }

    public void savePartitionNames(String adapterId, ArrayList<PartitionItem> items) {
        List<String> names = new ArrayList<>();
        for (PartitionItem item : items) {
            names.add(item.getName());
        }
        saveNames(adapterId, "p", names);
    }

    /**
     * Hands the names ("Input 1\nInput 7") and the numbers in them ("1\n7") to
     * updateNamesInList, which keeps names the user has changed and only grows or shrinks the
     * stored lists.
     *
     * @param listType "i", "o" or "p"
     */
    private void saveNames(String adapterId, String listType, List<String> names) {
        List<String> indexes = new ArrayList<>();
        for (String name : names) {
            indexes.add(String.valueOf(getNumberFromString(name)));
        }
        RealmDatabaseOperations.getInstance().updateNamesInList(adapterId, listType, TextUtils.join("\n", names), TextUtils.join("\n", indexes));
    }
}
