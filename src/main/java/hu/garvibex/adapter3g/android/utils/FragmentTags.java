package hu.garvibex.adapter3g.android.utils;

/**
 * Tags of the screens in MainActivity's container. MainActivity finds a screen by
 * Fragment.toString().contains(tag), and toString() holds the class's simple name and the tag. So a
 * tag is the simple name of its screen's class, which also finds a screen added without a tag, and
 * no tag is part of another tag or of another screen's class name. SETTING cannot be
 * "SettingsFragment", which is part of "AppSettingsFragment".
 */
public class FragmentTags {
    public static final String MAIN_SCREEN = "MainScreenFragment";
    public static final String ADAPTER_DETAILS = "AdapterDetailsFragment";
    public static final String ADD_NEW_3G_ADAPTER = "AddNew3GAdapter";
    public static final String SUCCESS_ADD_ADAPTER = "SuccessAddDeviceFragment";
    public static final String EVENT_LIST = "EventListFragment";
    public static final String SETTING = "DeviceSettings";
    /**
     * Also part of the class name of AppSettingsFragmentForLowerAPI, the same screen for older
     * devices.
     */
    public static final String APP_SETTING = "AppSettingsFragment";
    public static final String HELPER = "HelperFragment";
    public static final String CONTACT = "ContactFragment";
}
