/*
 * ButterKnife binder for AddNew3GAdapter: bind finds five views by id in source, casts each to its
 * field's type and stores it in the target, and unbind sets those fields back to null. The field
 * types must match the views in the inflated layout.
 */
package hu.garvibex.adapter3g.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import hu.garvibex.adapter3g.android.R;

public class AddNew3GAdapter$$ViewBinder<T extends hu.garvibex.adapter3g.android.fragments.AddNew3GAdapter>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field description when the id is absent, so every one
    // of the five ids must exist in the layout.
    target.qrCodeBtn1 = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.qrCodeBtn1, "field 'qrCodeBtn1'"), R.id.qrCodeBtn1, "field 'qrCodeBtn1'");
    target.qrCodeBtn2 = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.qrCodeBtn2, "field 'qrCodeBtn2'"), R.id.qrCodeBtn2, "field 'qrCodeBtn2'");
    target.qrCodeBtn3 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.qrCodeBtn3, "field 'qrCodeBtn3'"), R.id.qrCodeBtn3, "field 'qrCodeBtn3'");
    target.qrCodeBtn4 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.qrCodeBtn4, "field 'qrCodeBtn4'"), R.id.qrCodeBtn4, "field 'qrCodeBtn4'");
    target.qrCodeBtn5 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.qrCodeBtn5, "field 'qrCodeBtn5'"), R.id.qrCodeBtn5, "field 'qrCodeBtn5'");
  }

  @Override public void unbind(T target) {
    target.qrCodeBtn1 = null;
    target.qrCodeBtn2 = null;
    target.qrCodeBtn3 = null;
    target.qrCodeBtn4 = null;
    target.qrCodeBtn5 = null;
  }
}
