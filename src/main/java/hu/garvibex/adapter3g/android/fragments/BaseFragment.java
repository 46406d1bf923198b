/*
 * Base for fragments whose helpers post ActionEvent messages to the default greenrobot EventBus.
 * Whatever subscriber handles them updates the action bar (hamburger menu, back button, logo,
 * title, extra button), so the fragment never touches the activity directly. It also records, in a
 * static field, the fragment whose view was created most recently.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import hu.garvibex.adapter3g.android.events.ActionEvent;

public abstract class BaseFragment extends Fragment {

    /**
     * Shared by all subclasses, overwritten on each onViewCreated and never cleared in this class.
     */
    static BaseFragment baseFragment;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        baseFragment = this;
    }

    protected void showHamburgerMenu(boolean show) {
        EventBus.getDefault().post(new ActionEvent(ActionEvent.Actions.VISIBLE_HAMBURGER_MENU, show));
    }

    protected void showBackButton(boolean show) {
        EventBus.getDefault().post(new ActionEvent(ActionEvent.Actions.SHOW_BACK_BUTTON, show));
    }

    /**
     * Same SHOW_BACK_BUTTON action, but carrying a Fragment instead of a boolean.
     */
    protected void showBackButton(Fragment fragment) {
        EventBus.getDefault().post(new ActionEvent(ActionEvent.Actions.SHOW_BACK_BUTTON, fragment));
    }

    protected void showLogo(boolean visible){
        EventBus.getDefault().post(new ActionEvent(ActionEvent.Actions.SHOW_ACTIONBAR_LOGO, visible));
    }

    protected void setTitle(String title) {
        EventBus.getDefault().post(new ActionEvent(ActionEvent.Actions.SET_TITLE, title));
    }

    protected void showButton(Fragment fragment){
        EventBus.getDefault().post(new ActionEvent(ActionEvent.Actions.SHOW_ACTIONBAR_BUTTON, fragment));
    }

    protected void hideButton(){
        EventBus.getDefault().post(new ActionEvent(ActionEvent.Actions.HIDE_ACTIONBAR_BUTTON));
    }
}
