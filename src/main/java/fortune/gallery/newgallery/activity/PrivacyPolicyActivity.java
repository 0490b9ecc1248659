/*
 * Shows the privacy policy in a WebView with JavaScript enabled. When NetworkChecker reports the
 * device online, the remote page is loaded. Otherwise a copy bundled in the app's assets is loaded
 * and a toast asks the user to connect. A progress dialog is shown before either load and
 * dismissed when the page finishes or loadUrl throws. Load errors appear as toasts with the
 * WebView's description.
 */
package fortune.gallery.newgallery.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.utils.NetworkChecker;

public class PrivacyPolicyActivity extends Activity {

	WebView webView;
	ImageView backButton;
	ProgressDialog loadingDialog;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		loadingDialog = new ProgressDialog(PrivacyPolicyActivity.this,
				ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		loadingDialog.setMessage("Please wait...");
		// The dialog can be cancelled with back or a touch outside it, so the user can dismiss it
		// while a slow page loads.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);

		this.backButton = (ImageView) findViewById(R.id.fback);
		PrivacyPolicyActivity.this.webView = (WebView) findViewById(R.id.webView1);
		this.backButton
				.setOnClickListener(new BackButtonClickListener());
		webView.getSettings().setJavaScriptEnabled(true);

		// Kept for the toast in onReceivedError, where this would refer to the WebViewClient
		// rather than the activity.
		final Activity activity = this;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismisses the dialog for whichever page was loaded, remote or bundled.
				loadingDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
		});
		
		if (NetworkChecker.getInstance(getApplicationContext()).isOnline(
				getApplicationContext())) {

			loadingDialog.show();
			try {
				webView.loadUrl("https://policy.example/home");
			} catch (Exception e) {
				loadingDialog.dismiss();
			}
		} else {
			loadingDialog.show();
			try {
				webView.loadUrl("file:///android_asset/Privacypolicy.html");
			} catch (Exception e) {
				loadingDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(),
					"Please connect to internet! ", Toast.LENGTH_LONG).show();
		}
	}

	class BackButtonClickListener implements View.OnClickListener {
		public BackButtonClickListener() {}

		@Override
		public void onClick(View view) {
			// Routes the toolbar back arrow through the same path as the system back key.
			onBackPressed();
		}
	}
}
