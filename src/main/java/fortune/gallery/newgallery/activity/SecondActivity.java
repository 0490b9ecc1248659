package fortune.gallery.newgallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import fortune.gallery.newgallery.R;

/**
 * Shown after the splash: Start opens the home screen, Privacy Policy opens the policy.
 */
public class SecondActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_start) {
            startActivity(new Intent(this, MainActivity.class));
            // Back from the home screen leaves the app.
            finish();
        } else if (view.getId() == R.id.btn_privacy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        }
    }
}
