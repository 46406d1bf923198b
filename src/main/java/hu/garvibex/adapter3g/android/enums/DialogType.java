/*
 * Dialog kinds; AddNew3GAdapter sets up its loading dialog with DEFAULT.
 */
package hu.garvibex.adapter3g.android.enums;

public enum DialogType
{
    ADD_ADAPTER,
    GET_STATUS,
    GET_EVENTS,
    DEFAULT
}
