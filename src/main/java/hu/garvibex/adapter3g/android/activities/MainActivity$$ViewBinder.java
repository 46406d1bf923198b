/*
 * Looks up the drawer list, app bar and close-menu views by id in the source and stores them in
 * the target's fields. findRequiredView reports a missing view using the given field text, and
 * castView converts the view to the field's type.
 */
package hu.garvibex.adapter3g.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import hu.garvibex.adapter3g.android.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menuList, "field 'mDrawerListView'");
    target.mDrawerListView = finder.castView(view, R.id.menuList, "field 'mDrawerListView'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.appbar, "field 'appBarLayout'");
    view = finder.findRequiredView(source, R.id.closeMenu, "field 'closeMenu'");
    target.closeMenu = finder.castView(view, R.id.closeMenu, "field 'closeMenu'");
  }

  /**
   * Clears the same three fields, so the activity no longer holds the bound views.
   */
  @Override public void unbind(T target) {
    target.mDrawerListView = null;
    target.appBarLayout = null;
    target.closeMenu = null;
  }
}
