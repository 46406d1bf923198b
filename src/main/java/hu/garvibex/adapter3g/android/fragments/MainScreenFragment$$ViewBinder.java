/*
 * Binds a MainScreenFragment's adapterGridView. bind finds the required view by id in the source
 * and casts it to GridView, and ButterKnife reports an error if the view is absent. unbind sets
 * the field back to null.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import hu.garvibex.adapter3g.android.R;

public class MainScreenFragment$$ViewBinder<T extends MainScreenFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adapterGridView, "field 'adapterGridView'");
    target.adapterGridView = (GridView) finder.castView(view, R.id.adapterGridView, "field 'adapterGridView'");
  }

  @Override public void unbind(T target) {
    target.adapterGridView = null;
  }
}
