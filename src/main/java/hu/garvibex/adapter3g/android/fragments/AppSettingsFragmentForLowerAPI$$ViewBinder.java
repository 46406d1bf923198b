/*
 * Connects the language_spinner view to the fragment. bind finds the required view in source,
 * failing with the field description if it is missing, and casts it into languageSpinner; unbind
 * sets that field back to null.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import hu.garvibex.adapter3g.android.R;

public class AppSettingsFragmentForLowerAPI$$ViewBinder<T extends AppSettingsFragmentForLowerAPI> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.language_spinner, "field 'languageSpinner'");
    target.languageSpinner = finder.castView(view, R.id.language_spinner, "field 'languageSpinner'");
  }

  @Override public void unbind(T target) {
    target.languageSpinner = null;
  }
}
