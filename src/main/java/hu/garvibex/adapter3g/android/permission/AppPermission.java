package hu.garvibex.adapter3g.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for handling permission management.
 */
public class AppPermission {
  /**
   * @return boolean - return true if API level is higher than 22 (Marshmallow)
   */
  public static boolean isMarshmallowPlusDevice() {
    return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
  }

  /**
   * Check and request permission
   *
   * @return true if a permission request was started
   */
  public static boolean isPermissionRequestRequired(final Activity context,
                                                    final String[] permissions,
                                                    final int requestNumber) {
    // Below API 23 permissions are granted at install, so no runtime request is ever made there;
    // an empty array also returns false.
    if (isMarshmallowPlusDevice() && permissions.length > 0) {
      List<String> permissionList = new ArrayList<>();
      for (String permission : permissions) {
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
          permissionList.add(permission);
        }
      }

      // Only the permissions still missing are requested; the answer arrives in the activity's
      // onRequestPermissionsResult under requestNumber.
      if (permissionList.size() > 0) {
        final String[] pList = new String[permissionList.size()];
        permissionList.toArray(pList);

        context.requestPermissions(pList,
          requestNumber);
        return true;
      }
      return false;
    } else {
      return false;
    }
  }
}
