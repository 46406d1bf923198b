package hu.garvibex.adapter3g.android.helpers;

import android.content.Context;
import android.content.ContextWrapper;

import hu.garvibex.adapter3g.android.activities.LockScreenActivity;

/**
 * A context whose resources use the app's chosen language; activities attach it as their base.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * Wraps context in the locale of language, a code such as "HU".
     */
    public static ContextWrapper wrap(Context context, String language) {
        return new MyContextWrapper(LockScreenActivity.setLanguage(context, language));
    }
}
