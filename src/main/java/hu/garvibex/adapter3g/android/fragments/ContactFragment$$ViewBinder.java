/*
 * Attaches the contact screen's views to the fields of a ContactFragment and later detaches them.
 * bind looks up each of eight views by its resource id in the given source, casts it to the
 * field's widget type and stores it on the target. unbind sets the same eight fields back to null.
 * bind has to run on the inflated contact layout before the fragment reads any of these fields.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hu.garvibex.adapter3g.android.R;

public class ContactFragment$$ViewBinder<T extends ContactFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field name is passed along so ButterKnife can name the field in its error when a
   * required view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.webTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.contact_web, "field 'webTextView'"), R.id.contact_web, "field 'webTextView'");
    target.emailTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.contact_email, "field 'emailTextView'"), R.id.contact_email, "field 'emailTextView'");
    target.appIdAreaLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.appIdAreaLinearLayout, "field 'appIdAreaLayout'"), R.id.appIdAreaLinearLayout, "field 'appIdAreaLayout'");
    target.appidAndIconLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.contact_appidAndIcon, "field 'appidAndIconLayout'"), R.id.contact_appidAndIcon, "field 'appidAndIconLayout'");
    target.appidTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.contact_appid, "field 'appidTextView'"), R.id.contact_appid, "field 'appidTextView'");
    target.copyBtn = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.copyBtn, "field 'copyBtn'"), R.id.copyBtn, "field 'copyBtn'");
    target.dateTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.contact_date, "field 'dateTextView'"), R.id.contact_date, "field 'dateTextView'");
    target.appVersionTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.contact_appversion, "field 'appVersionTextView'"), R.id.contact_appversion, "field 'appVersionTextView'");
  }

  /**
   * Clearing the fields drops the fragment's references to the old view hierarchy; after unbind,
   * reading any of them gives null.
   */
  @Override public void unbind(T target) {
    target.webTextView = null;
    target.emailTextView = null;
    target.appIdAreaLayout = null;
    target.appidAndIconLayout = null;
    target.appidTextView = null;
    target.copyBtn = null;
    target.dateTextView = null;
    target.appVersionTextView = null;
  }
}
