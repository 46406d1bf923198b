/*
 * Binds a HelperFragment's helperLine1 field. bind finds the required view by id in the source and
 * casts it to TextView. unbind sets the field back to null so the fragment no longer holds the
 * view.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import hu.garvibex.adapter3g.android.R;

public class HelperFragment$$ViewBinder<T extends HelperFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.helperLine1, "field 'helperLine1'");
    target.helperLine1 = (TextView) finder.castView(view, R.id.helperLine1, "field 'helperLine1'");
  }

  @Override public void unbind(T target) {
    target.helperLine1 = null;
  }
}
