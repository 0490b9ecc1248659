/*
 * Changes the app's four-digit PIN in three stages tracked by oldPasswordVerified and
 * newPasswordEntered: check the old PIN against the "currentPassword" list in passwordStore, take
 * a new PIN, then confirm it. Each key tap goes through onClick to addDigit, and the clear key
 * goes to removeLastDigit; only the fourth digit triggers a check. A matching confirmation
 * overwrites "currentPassword" and closes the screen, while a wrong old PIN or a failed
 * confirmation shakes, vibrates and restarts at stage one. passwordStore is assigned in onCreate
 * but declared elsewhere.
 */
package fortune.gallery.newgallery.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.utils.PreferenceStore;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ChangePassword extends BaseActivity implements View.OnClickListener {
    /**
     * Digits as one-character strings in tap order, holding 0 to 4 entries; it is compared to
     * stored lists with List.equals, element by element.
     */
    private ArrayList<String> enteredPin;
    /**
     * Stages: both flags false means checking the old PIN, only oldPasswordVerified true means
     * entering the new one, and both true means confirming.
     */
    private boolean newPasswordEntered = false;
    private boolean oldPasswordVerified = false;
    private ImageView backButton;
    private Toolbar toolbar;
    private TextView titleText;
    private LinearLayout shakeLayout, pinLockLayout;
    private TextView hintText;
    private Button pinDot1Button, pinDot2Button, pinDot3Button, pinDot4Button;
    private ImageView pin1Image, pin2Image, pin3Image, pin4Image, pin5Image, pin6Image, pin7Image, pin8Image, pin9Image, pin0Image, clearButton;
    private TextView forgetPasswordButton;

    @SuppressLint("NewApi")
    private void addDigit(String digit) {
        enteredPin.add(digit);
        if (enteredPin.size() == 1) {
            pinDot1Button.setBackground(getResources().getDrawable(R.drawable.fill_password));
        } else if (enteredPin.size() == 2) {
            pinDot2Button.setBackground(getResources().getDrawable(R.drawable.fill_password));
        } else if (enteredPin.size() == 3) {
            pinDot3Button.setBackground(getResources().getDrawable(R.drawable.fill_password));
        } else if (enteredPin.size() == 4) {
            pinDot4Button.setBackground(getResources().getDrawable(R.drawable.fill_password));
            if (!oldPasswordVerified) {
                // ["1","2","3","4"] matches only a stored list holding the same four strings in
                // the same order.
                ArrayList<String> savedPassword = passwordStore.getStringList("currentPassword");
                if (enteredPin.equals(savedPassword)) {
                    oldPasswordVerified = true;
                    hintText.setText("Add New Password.");
                    enteredPin.clear();
                    pinDot1Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot2Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot3Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot4Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                } else {
                    // A wrong old PIN keeps the flow in stage one and clears the entry for another
                    // try.
                    Toast.makeText(ChangePassword.this, "Invalid Password.", Toast.LENGTH_SHORT).show();
                    hintText.setText("Enter old Password.");
                    enteredPin.clear();
                    shakeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
                        Vibrator vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // Vibrates for 800 ms together with the shake animation.
                        vibrate.vibrate(800);
                    pinDot1Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot2Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot3Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot4Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                }
            } else {
                if (!newPasswordEntered) {
                    hintText.setText("Confirm Password.");
                    // Stored so the confirmation stage can compare against it.
                    passwordStore.putStringList("newPassword", enteredPin);
                    enteredPin.clear();
                    pinDot1Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot2Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot3Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot4Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    newPasswordEntered = true;
                } else {
                    // The confirmation attempt is also saved under "reenterpassword"; this class
                    // does not read that key.
                    passwordStore.putStringList("reenterpassword", enteredPin);
                    ArrayList<String> savedPassword = passwordStore.getStringList("newPassword");

                    if (enteredPin.equals(savedPassword)) {
                        // Only a matching confirmation replaces "currentPassword"; the return
                        // skips the shake and dot reset below.
                        passwordStore.putStringList("currentPassword", enteredPin);
                        Toast.makeText(ChangePassword.this, "Sucsess", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    } else {
                        Toast.makeText(ChangePassword.this, "Invalid Password.", Toast.LENGTH_SHORT).show();
                        // A failed confirmation resets both flags, so the old PIN must be entered
                        // again from the start.
                        hintText.setText("Enter old Password.");
                        enteredPin.clear();
                        oldPasswordVerified = false;
                        newPasswordEntered = false;
                    }
                    // Only reached on a mismatch, since success returns above.
                    shakeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
                         Vibrator vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrate.vibrate(800);
                    pinDot1Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot2Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot3Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                    pinDot4Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
                }
            }
        }
    }


    /**
     * Binds the toolbar, hint, four dots and keypad, and routes every click to onClick.
     */
    private void initViews() {


        toolbar = findViewById(R.id.my_toolbar);
        backButton = toolbar.findViewById(R.id.btnBack);
        titleText = toolbar.findViewById(R.id.toolbarTitle);
        titleText.setText("Change Password");

        titleText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
        shakeLayout = findViewById(R.id.layoutShakeAnimation);
        pinLockLayout = findViewById(R.id.pinLockViewLayout);
        forgetPasswordButton = findViewById(R.id.btnForgetPassword);
        hintText = findViewById(R.id.txtHintTextPassword);
        pinDot1Button = findViewById(R.id.hidePin1);
        pinDot2Button = findViewById(R.id.hidePin2);
        pinDot3Button = findViewById(R.id.hidePin3);
        pinDot4Button = findViewById(R.id.hidePin4);

        pin1Image = findViewById(R.id.iv_1);
        pin2Image = findViewById(R.id.iv_2);
        pin3Image = findViewById(R.id.iv_3);
        pin4Image = findViewById(R.id.iv_4);
        pin5Image = findViewById(R.id.iv_5);
        pin6Image = findViewById(R.id.iv_6);
        pin7Image = findViewById(R.id.iv_7);
        pin8Image = findViewById(R.id.iv_8);
        pin9Image = findViewById(R.id.iv_9);
        pin0Image = findViewById(R.id.iv_0);
        clearButton = findViewById(R.id.iv_clear);
        pinDot1Button.setOnClickListener(this);
        pinDot2Button.setOnClickListener(this);
        pinDot3Button.setOnClickListener(this);
        pinDot4Button.setOnClickListener(this);
        pin1Image.setOnClickListener(this);
        pin2Image.setOnClickListener(this);
        pin3Image.setOnClickListener(this);
        pin4Image.setOnClickListener(this);
        pin5Image.setOnClickListener(this);
        pin6Image.setOnClickListener(this);
        pin7Image.setOnClickListener(this);
        pin8Image.setOnClickListener(this);
        pin9Image.setOnClickListener(this);
        pin0Image.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
    }

    /**
     * Opens ForgetPassword on top of this screen without closing it.
     */
    private void openForgetPassword() {
        Intent intent = new Intent(this, ForgetPassword.class);
        startActivity(intent);

    }

    /**
     * Clears the dot for the current last digit, then removes that digit. With nothing entered it
     * resets the hint for the stage and clears newPasswordEntered, so pressing clear during
     * confirmation returns to "Add New Password."
     */
    private void removeLastDigit() {
        if (enteredPin.size() == 0) {
            hintText.setText(oldPasswordVerified ? "Add New Password." : "Enter old Password.");


            enteredPin.clear();
            newPasswordEntered = false;

        } else if (enteredPin.size() == 1) {
            // View.setBackground exists from API 16; below that the digit is still removed but the
            // dot keeps its look.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pinDot1Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
            }
            enteredPin.remove(enteredPin.size() - 1);

        } else if (enteredPin.size() == 2) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pinDot2Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
            }
            enteredPin.remove(enteredPin.size() - 1);

        } else if (enteredPin.size() == 3) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pinDot3Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
            }
            enteredPin.remove(enteredPin.size() - 1);
        } else if (enteredPin.size() == 4) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                pinDot4Button.setBackground(getResources().getDrawable(R.drawable.null_circle));
            }
            enteredPin.remove(enteredPin.size() - 1);
        }

    }

    /**
     * Each keypad id maps to its digit; the clear, forget and back ids have their own actions.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_1:
                addDigit("1");
                break;
            case R.id.iv_2:

                addDigit("2");
                break;
            case R.id.iv_3:

                addDigit("3");
                break;
            case R.id.iv_4:

                addDigit("4");
                break;
            case R.id.iv_5:

                addDigit("5");
                break;
            case R.id.iv_6:

                addDigit("6");
                break;
            case R.id.iv_7:

                addDigit("7");
                break;
            case R.id.iv_8:

                addDigit("8");
                break;
            case R.id.iv_9:

                addDigit("9");
                break;
            case R.id.iv_0:

                addDigit("0");
                break;
            case R.id.iv_clear:
                removeLastDigit();
                break;
            case R.id.btnForgetPassword:
                openForgetPassword();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the layout starts fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        // enteredPin and passwordStore must exist before any digit is pressed.
        enteredPin = new ArrayList<>();
        passwordStore = new PreferenceStore(getApplicationContext());
        initViews();
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
    }
}
