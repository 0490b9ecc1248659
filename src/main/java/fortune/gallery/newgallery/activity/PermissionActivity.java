/*
 * Base activity that asks for write access to external storage and reports back through two hooks
 * subclasses override: onPermissionGranted when access is held or granted, and
 * onPermissionPreCheck before a denial is handled. requestStoragePermission starts the flow. A
 * denied or empty result leads to an indefinite Snackbar on snackbarAnchor that either asks again
 * or opens the app's settings page. A subclass must set the anchor with setSnackbarAnchor before a
 * denial can be shown, since Snackbar.make needs a view.
 */
package fortune.gallery.newgallery.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import fortune.gallery.newgallery.R;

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
            // Uses the same request code 1000, so the answer returns through
            // onRequestPermissionsResult and can loop back here on another denial.
            ActivityCompat.requestPermissions(this.activity, this.activity.storagePermissions, 1000);
        }
    }

    class SettingsListener implements View.OnClickListener {
        final PermissionActivity activity;

        SettingsListener(PermissionActivity permissionActivity) {
            this.activity = permissionActivity;
        }

        @Override
        public void onClick(View view) {
            // Builds the Uri that points the system's application-details screen at this app's
            // package name.
            Uri settingsUri = Uri.fromParts(this.activity.getString(R.string.permission_package), this.activity.getPackageName(), null);
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The settings screen is not kept in the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setData(settingsUri);
            this.activity.startActivityForResult(intent, 1000);
        }
    }

    /**
     * Chooses between asking again and sending the user to settings.
     */
    private void checkStoragePermission() {
        // When the system reports no rationale after a denial, another request dialog would not be
        // shown, so that case goes to the settings Snackbar instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showRationaleSnackbar();
        } else {
            showSettingsSnackbar();
        }
    }

    private void showRationaleSnackbar() {
        // The bar stays until its action is used or it is dismissed.
        Snackbar.make(this.snackbarAnchor, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.permission_ok), new RequestListener(this)).show();
    }

    private void showSettingsSnackbar() {
        Snackbar.make(this.snackbarAnchor, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.permission_settings), new SettingsListener(this)).show();
    }

    /**
     * Called on every denial; onPermissionPreCheck runs first so a subclass can react before a
     * Snackbar appears.
     */
    private void recheckPermission() {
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

    /**
     * Entry point for subclasses; the result comes back through onPermissionGranted or through the
     * Snackbars.
     */
    protected void requestStoragePermission() {
        // If it is already granted, the callback runs at once with no dialog.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, this.storagePermissions, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, an empty result array, or a first result of DENIED all go to
        // recheckPermission. Only index 0 is checked because just one permission is requested.
        if (requestCode != 1000 || grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            recheckPermission();
        } else {
            onPermissionGranted();
        }
    }
}
