package fortune.gallery.newgallery.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import fortune.gallery.newgallery.R;

/**
 * Base for the storage write permission. Subclasses override onPermissionGranted and
 * onPermissionPreCheck, and must call setSnackbarAnchor with a non-null view before any denial,
 * since Snackbar.make needs one.
 */
public class PermissionActivity extends BaseActivity {

    protected View snackbarAnchor;
    private final int maxAttempts = 4;
    private final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    class RequestListener implements View.OnClickListener {
        final PermissionActivity activity;

        RequestListener(PermissionActivity permissionActivity) {
            this.activity = permissionActivity;
        }

        @Override
        public void onClick(View view) {
            // Reuses request code 1000 so the answer comes back through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this.activity, ((PermissionActivity) this.activity).storagePermissions, 1000);
        }
    }

    class SettingsListener implements View.OnClickListener {
        final PermissionActivity activity;

        SettingsListener(PermissionActivity permissionActivity) {
            this.activity = permissionActivity;
        }

        @Override
        public void onClick(View view) {
            // Opens the system app-details screen for this package. The string resource supplies
            // the URI scheme.
            Uri fromParts = Uri.fromParts(this.activity.getString(R.string.permission_package), this.activity.getPackageName(), null);
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // 1073741824 is FLAG_ACTIVITY_NO_HISTORY, so the settings screen is not kept in the
            // back stack.
            intent.addFlags(1073741824);
            intent.setData(fromParts);
            this.activity.startActivityForResult(intent, 1000);
        }
    }

    /**
     * Reached only after a denial. A false result usually means the system will no longer show the
     * dialog, so only Settings can grant the permission.
     */
    private void checkStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showRationaleSnackbar();
        } else {
            showSettingsSnackbar();
        }
    }

    private void showRationaleSnackbar() {
        // -2 is Snackbar.LENGTH_INDEFINITE: the bar stays until its action is used or it is
        // dismissed.
        Snackbar.make(this.snackbarAnchor, getString(R.string.permission_info), -2).setAction(getString(R.string.permission_ok), new RequestListener(this)).show();
    }

    private void showSettingsSnackbar() {
        Snackbar.make(this.snackbarAnchor, getString(R.string.permission_force), -2).setAction(getString(R.string.permission_settings), new SettingsListener(this)).show();
    }

    private void recheckPermission() {
        // The pre-check hook runs before any snackbar appears.
        onPermissionPreCheck();
        checkStoragePermission();
    }

    protected void setSnackbarAnchor(View view) {
        this.snackbarAnchor = view;
    }

    protected void onPermissionGranted() {
    }

    protected void onPermissionPreCheck() {
    }

    protected void requestStoragePermission() {
        // 0 is PERMISSION_GRANTED. If it is already granted, the callback runs at once with no
        // dialog.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, this.storagePermissions, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Empty results from a cancelled request, a first result of -1 (denied), and any other
        // request code all count as a denial.
        if (i != 1000 || iArr.length == 0 || iArr[0] == -1) {
            recheckPermission();
        } else {
            onPermissionGranted();
        }
    }
}
