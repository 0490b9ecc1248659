/*
 * Recovers the user's saved password by checking a typed answer against the security answer stored
 * in preferences, then asking a web service to email it. onCreate builds the views and fills in
 * the stored question. The submit button runs recoverPassword, which joins the stored password
 * pieces and passes them to sendPasswordEmail if the device is online. That starts
 * ForgetPasswordTask, which sends a GET with the URL-encoded email and password off the UI thread,
 * closes the activity once a response body arrives, and then shows a toast chosen by whether a
 * body was received.
 */
package fortune.gallery.newgallery.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.utils.NetworkChecker;
import fortune.gallery.newgallery.utils.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public class ForgetPassword extends BaseActivity implements OnClickListener {


    /**
     * Set in onCreate; sendPasswordEmail uses it as the toast context when there is no connection.
     */
    public static ForgetPassword instance = null;

    private EditText questionField;
    private EditText answerField;
    private Button submitButton;
    private PreferenceStore prefs;

    private ImageView backButton;
    private Toolbar toolbar;
    private TextView titleView;

    private void sendPasswordEmail(String recoveryEmail, String actualPassword) {
        if (NetworkChecker.getInstance(getApplicationContext()).isOnline(getApplicationContext())) {
            // The whole URL is built here before the task starts; the empty String array only
            // satisfies execute's varargs, because doRequest ignores its arguments.
            new ForgetPasswordTask(ForgetPassword.this, "https://services.example/GameWebServices/ForgotPassword/SendForgotEmailPassword.php?email=" + encodeParam(recoveryEmail) + "&password=" + encodeParam(actualPassword)).execute(new String[0]);
        } else
            Toast.makeText(instance, "No Internet Connected.", Toast.LENGTH_SHORT).show();
    }

    // Query parameters are URL-encoded so that special characters cannot alter the request.
    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null into the text "null" before encoding; for example "a
            // b&c" becomes "a+b%26c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The raw, unencoded text is returned only if the UTF-8 encoder is reported
            // unsupported.
            return String.valueOf(value);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag is applied to the window before super.onCreate and before the layout
        // is inflated.
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);

        // Assigned before any click can happen, so the offline toast in sendPasswordEmail has a
        // context.
        instance = ForgetPassword.this;

        prefs = new PreferenceStore(getApplicationContext());
        initViews();
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        // Shows the question saved under "question" so the user knows which answer is expected.
        questionField.setText(prefs.getString("question"));

    }

    private void initViews() {

        toolbar = findViewById(R.id.my_toolbar);
        backButton = toolbar.findViewById(R.id.btnBack);
        titleView = toolbar.findViewById(R.id.toolbarTitle);
        titleView.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);

        questionField = findViewById(R.id.edit_security_question);
        answerField = findViewById(R.id.edit_security_answer);
        submitButton = findViewById(R.id.btnSubmitForgetPassword);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void recoverPassword() {
        String correctAnswer = prefs.getString("questionanswer");
        // The emptiness check uses the untrimmed text, so an answer of only spaces passes it and
        // is then compared as an empty string after trimming; a null stored answer makes equals
        // false and ends in "Invalid Answer."
        if (answerField.getText().toString().length() == 0) {
            Toast.makeText(this, "Enter Answer.", Toast.LENGTH_SHORT).show();
        } else if (answerField.getText().toString().trim().equals(correctAnswer)) {
            ArrayList<String> savedPin = prefs.getStringList("currentPassword");
            StringBuilder pinBuilder = new StringBuilder();
            // Joins the stored pieces in list order with no separator, e.g. ["1","2","3","4"]
            // becomes "1234".
            Iterator<String> pinIterator = savedPin.iterator();
            while (pinIterator.hasNext())
                pinBuilder.append(pinIterator.next());
            String pin = pinBuilder.toString();
            Log.e("", "recoverPassword: sending recovery email");
            sendPasswordEmail(prefs.getString("email"), pin);
        } else {
            Toast.makeText(this, "Invalid Answer.", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnSubmitForgetPassword:
                recoverPassword();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Raw AsyncTask: doInBackground passes the execute array through runTask to doRequest on a
     * worker thread, and onPostExecute reads the response body from result on the UI thread.
     */
    class ForgetPasswordTask extends AsyncTask {
        final ForgetPassword owner;
        cz.msebera.android.httpclient.client.HttpClient service = new DefaultHttpClient();

        private String url;
        String result;

        public ForgetPasswordTask(ForgetPassword owner, String url) {
            this.owner = owner;
            this.url = url;
        }

        public Void runTask(String args[]) {
            return doRequest(args);
        }

        public Void doRequest(String... args) {
            try {
                HttpGet request = new HttpGet(url);
                BasicResponseHandler handler = new BasicResponseHandler();
                // BasicResponseHandler returns the body only for a success status and throws for
                // any other status. On an HTTP error or an I/O failure, result therefore stays
                // null and the catch only prints the trace.
                result = service.execute(request, handler);

                // Reached only after a body was returned; onPostExecute still runs afterwards and
                // uses owner as the toast context.
                owner.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            return runTask((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // A null result, meaning no body was received, selects "Email not sent."
            Toast.makeText(owner, result != null ? "Check your email." : "Email not sent.", Toast.LENGTH_SHORT).show();
        }
    }

}
