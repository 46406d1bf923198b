/*
 * Holds one shared instance with public flags and ListView helpers: sizing a list to the total
 * height of its rows or to a fixed dp value, and reading the app's version name.
 * isRefreshDetailsList, isNeedSetListViewHeight, isPushOutput and isPushPartition are plain public
 * fields any caller can change; here only isNeedSetListViewHeight is read, by
 * setListViewHeightBasedOnChildren.
 */
package hu.garvibex.adapter3g.android.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

public class Adapter3GService {
  private Adapter3GService() {
  }

  private static Adapter3GService instance = null;

  /**
   * Creates the instance on the first call and returns that same object afterwards.
   */
  public static Adapter3GService getInstance() {
    if (instance == null)
      instance = new Adapter3GService();
    return instance;
  }

  public boolean isRefreshDetailsList = true;
  public boolean isNeedSetListViewHeight = true;

  public boolean isPushOutput = false;
  public boolean isPushPartition = false;

  public void setListViewHeightBasedOnChildren(ListView listView) {
    // When isNeedSetListViewHeight is false the list keeps its current height.
    if (!isNeedSetListViewHeight) {
      return;
    }
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null)
      return;
    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
    int totalHeight = 0;
    View view = null;
    // Each row view is built fresh with no recycled view and measured with unspecified height, so
    // totalHeight is the sum of every row's natural height.
    for (int i = 0; i < listAdapter.getCount(); i++) {
      view = listAdapter.getView(i, null, listView);
      if (i == 0) {
        view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
      }
      view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
      totalHeight = totalHeight + view.getMeasuredHeight();
    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // n rows have n-1 dividers, e.g. 3 rows of 40px with 2px dividers give 124px; no rows give 0.
    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

    listView.setLayoutParams(params);
  }

  public void setListViewHeight(ListView myListView, Context context, FragmentActivity activity, int dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives
    // 26.25 + 0.5 = 26.75, stored as 26.
    int pixels = (int) (dp * scale + 0.5f);
    ViewGroup.LayoutParams Params = myListView
      .getLayoutParams();
    Params.height = pixels;
    myListView.setLayoutParams(Params);
  }


  public String getVersionInfo(Context context) {


    try {

      // Returns this package's versionName; if the package cannot be found, "0" is returned.
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return pInfo.versionName;

    } catch (PackageManager.NameNotFoundException e) {

      e.printStackTrace();
      return "0";

    }
  }

  public String getGitCommitHash(Context context) {
    // Takes the third dot-separated part of the version name and drops its first character, e.g.
    // "2.1.g4f2a" gives "4f2a"; a name with fewer than three parts makes the index throw.
    return getVersionInfo(context).split("\\.")[2].substring(1);
  }
}
