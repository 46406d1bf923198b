/*
 * Event carrying one Actions value, read back by getType, plus an optional payload handed to
 * BaseEvent through setData; the one-argument constructor passes null as that payload.
 */
package hu.garvibex.adapter3g.android.events;

public class ActionEvent extends BaseEvent
{
    private Actions type;

    public ActionEvent(Actions type) {
        this(type, null);
    }

    public ActionEvent(Actions type, Object data) {
        this.type = type;
        this.setData(data);
    }

    public Actions getType()
    {
        return type;
    }

    public enum Actions
    {
        VISIBLE_HAMBURGER_MENU,
        SHOW_BACK_BUTTON,
        SHOW_ACTIONBAR_LOGO,
        SET_TITLE,
        SHOW_ACTIONBAR_BUTTON,
        HIDE_ACTIONBAR_BUTTON
    }
}
