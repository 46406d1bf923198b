/*
 * Connects the settings fragment's adapter list and scroll view fields to views from an inflated
 * layout, and clears them on unbind.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import hu.garvibex.adapter3g.android.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, when the id is absent, so a successful bind never
    // leaves either field null.
    view = finder.findRequiredView(source, R.id.adapterListView, "field 'adapterListView'");
    target.adapterListView = (ListView) finder.castView(view, R.id.adapterListView, "field 'adapterListView'");
    view = finder.findRequiredView(source, R.id.fragment_settings_scrollview, "field 'scrollview'");
    target.scrollview = (ScrollView) finder.castView(view, R.id.fragment_settings_scrollview, "field 'scrollview'");
  }

  @Override
  public void unbind(T target) {
    // Dropping both references keeps the fragment from holding views it no longer shows.
    target.adapterListView = null;
    target.scrollview = null;
  }
}
