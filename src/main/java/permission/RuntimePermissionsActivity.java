package permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of SplashScreen: asks for the runtime permissions the app needs and calls
 * onPermissionsGranted(requestCode) once all of them are held. When one is refused, the
 * rationale text is shown with a way to ask again or to open the app's settings.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

	// rationale text of the last request, shown again when a permission is refused
	private int rationaleId;

	/**
	 * Runs on the UI thread, either straight after the check or from the result callback, with the
	 * caller's own requestCode.
	 */
	public abstract void onPermissionsGranted(int requestCode);

	/**
	 * SplashScreen calls this from its worker thread, so the check, the rationale and the
	 * request run on the UI thread.
	 */
	public void requestAppPermissions(final String[] requestedPermissions,
			final int stringId, final int requestCode) {
		// Kept before the hop to the UI thread so that a later refusal in
		// onRequestPermissionsResult shows this request's text.
		rationaleId = stringId;
		runOnUiThread(new Runnable() {
			public void run() {
				boolean allGranted = true;
				boolean showRationale = false;
				for (String permission : requestedPermissions) {
					if (ContextCompat.checkSelfPermission(RuntimePermissionsActivity.this,
							permission) != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						// The rationale dialog is shown if the platform asks for it for any one of
						// the missing permissions.
						showRationale = showRationale || ActivityCompat
								.shouldShowRequestPermissionRationale(
										RuntimePermissionsActivity.this, permission);
					}
				}
				if (allGranted) {
					onPermissionsGranted(requestCode);
				} else if (showRationale) {
					// Not cancelable, so the only way out is OK, and OK always makes the request.
					new AlertDialog.Builder(RuntimePermissionsActivity.this)
							.setMessage(getString(stringId))
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ActivityCompat.requestPermissions(
											RuntimePermissionsActivity.this,
											requestedPermissions, requestCode);
								}
							}).show();
				} else {
					ActivityCompat.requestPermissions(RuntimePermissionsActivity.this,
							requestedPermissions, requestCode);
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			@NonNull final String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array counts as refused, so onPermissionsGranted never runs without at
		// least one grant result.
		boolean allGranted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
			}
		}
		if (allGranted) {
			onPermissionsGranted(requestCode);
		} else {
			// refused: show the rationale; Retry asks again, Settings opens the app's settings
			new AlertDialog.Builder(this)
					.setMessage(getString(rationaleId))
					.setCancelable(false)
					.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(RuntimePermissionsActivity.this,
									permissions, requestCode);
						}
					})
					.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens this app's own details page in system settings, addressed by
							// its package name.
							Intent intent = new Intent(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", getPackageName(), null));
							startActivity(intent);
						}
					}).show();
		}
	}
}
