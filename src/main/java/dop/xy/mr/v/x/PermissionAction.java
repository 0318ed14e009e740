package dop.xy.mr.v.x;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionAction {

	/**
	 * 检测是否拥有权限
	 * 
	 * @param context
	 *            上下文
	 * @param perm
	 *            权限
	 * @return {@code true}: 已拥有权限<br>
	 *         {@code false}: 没有权限
	 */
	@SuppressLint("WrongConstant")
	public static boolean isGranted(Context context, String perm) {
		return perm != null
				&& context != null
				&& context.checkPermission(perm, Process.myPid(),
						Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	public static void checkAndRequest(Context context, int requestCode, String[] perms,
                                       permissionCallback callback) {
		if(context == null || perms == null || perms.length == 0 || requestCode == 0) {
			return;
		}
		String[] deniedPermissions = getDeniedPermissions(context, perms);
		if (deniedPermissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(context, deniedPermissions, requestCode);
		}else {
			if(callback != null) {
				callback.callback();
			}
		}
	}

	@SuppressLint("NewApi")
	private static void requestPermissions(Context context, String[] perms,
			int requestCode) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| context == null
				|| perms == null
				|| perms.length == 0
				|| requestCode == 0) {
			return;
		}

		if (context instanceof Activity) {
			@TargetApi(Build.VERSION_CODES.M)
			class Worker {

				private void exacRequestPermissions(Activity activity) {
					activity.requestPermissions(perms, requestCode);
				}
			}

			new Worker().exacRequestPermissions((Activity)context);
		} else {
			throw new IllegalArgumentException("Context must be an Activity");
		}
	}

	private static String[] getDeniedPermissions(Context context, String[] perms) {
		if (context == null || perms == null || perms.length == 0) {
			return null;
		}
		String[] deniedPermissions;
		List<String> deniedPermissionList = new ArrayList<>();
		for (String perm : perms) {
			if (!isGranted(context, perm)) {
				deniedPermissionList.add(perm);
			}
		}
		deniedPermissions = new String[deniedPermissionList.size()];
		deniedPermissions = deniedPermissionList.toArray(deniedPermissions);
		return deniedPermissions;
	}

	public interface permissionCallback {
		void callback();
	}
}
