/*
 * Shows a splash screen, ensures storage and camera permissions are granted, then starts
 * SecondActivity after a 2-second delay and finishes. checkPermissions either allows the launch to
 * be scheduled at once or sends a request. In that case onRequestPermissionsResult schedules the
 * launch only when all three permissions are granted, and otherwise closes the splash. Back and
 * onDestroy cancel a pending launch through the shared handler and launchRunnable.
 */
package fortune.gallery.newgallery.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import fortune.gallery.newgallery.R;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Created with the activity, so it posts to the main thread's looper and launchRunnable runs
     * there.
     */
    Handler handler = new Handler();
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            // Calling finish after startActivity removes the splash from the back stack.
            Intent intent = new Intent(SplashActivity.this,SecondActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Posts the launch 2000 ms ahead; back or onDestroy can still cancel it.
     */
    public void scheduleLaunch(){
        handler.postDelayed(launchRunnable,2000);
    }
    /**
     * Returns true when the launch can be scheduled now. On API 23 and above with any of the three
     * permissions missing, it requests all three with code 201 and returns false. Below API 23 it
     * returns true even if a check failed.
     */
    @SuppressLint("InlinedApi")
    boolean checkPermissions() {

        boolean writeMissing = false;
        boolean readMissing = false;
        boolean cameraMissing = false;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            writeMissing = true;
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            readMissing = true;
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraMissing = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (writeMissing || readMissing || cameraMissing)) {
            // This order fixes the grantResults indexes read in onRequestPermissionsResult: 0
            // write storage, 1 read storage, 2 camera.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 201);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed(){

        try {
            // Cancels the pending launch so SecondActivity does not open after the user leaves.
            handler.removeCallbacks(launchRunnable);
        }catch (Exception e){

        }

        finish();



    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated splash schedules its own launch, so this one's pending launch is dropped.
        handler.removeCallbacks(launchRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);


        // When a request was sent instead, the launch waits for onRequestPermissionsResult.
        if(checkPermissions()){
            scheduleLaunch();
        }

    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The launch is scheduled only when write, read and camera are all granted. An empty
        // result or any denial shows a toast and finishes.
        switch (requestCode) {
            case 201: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                            scheduleLaunch();
                        } else {
                            Toast.makeText(this,
                                    "Premission not granted",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(this,
                                "Premission not granted",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(this,
                            "Premission not granted",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }

    }
}
