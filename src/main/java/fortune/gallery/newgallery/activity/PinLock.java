/*
 * Sets a four-digit PIN lock by asking for the PIN twice. The first four digits are stored under
 * currentPassword, and the second four are compared with that stored list. Digit buttons feed
 * addDigit, the clear button feeds removeDigit, and four dot buttons show how many digits have
 * been entered. On a match, isLockStatus becomes 1 and the keypad is replaced by a
 * security-question form. That form's save button stores the question, answer and e-mail and
 * closes the screen. passwordStore is inherited, not declared here.
 */
package fortune.gallery.newgallery.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PinLock extends BaseActivity implements View.OnClickListener {
	private LinearLayout pinLockLayout,shakeLayout;
	private TextView hintText,toolbarTitle;
	/**
	 * False while the first PIN is typed and true while the confirmation is typed. It returns to
	 * false only on a mismatch or when clear is pressed on an empty entry.
	 */
	private boolean confirmMode=false;
	private Toolbar toolbar;
	private String activityName;
	private ImageView backButton;
	private Button pinDot1, pinDot2, pinDot3, pinDot4;
	private ImageView digit1Image, digit2Image, digit3Image, digit4Image, digit5Image, 
			digit6Image, digit7Image, digit8Image, digit9Image, digit0Image, clearButton;
	/**
	 * Digits entered so far, oldest first. On reaching four digits the list is either cleared
	 * (first entry or mismatch) or the keypad is hidden (match).
	 */
	private ArrayList<String> enteredPin;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinlock);
		enteredPin = new ArrayList<String>();
	
		setupViews();
		hintText.setText("Add new Password.");
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		activityName = intent.getStringExtra("activityname");
		ViewGroup contentView=(ViewGroup) findViewById(android.R.id.content);	
		applyTypeface(contentView);
		
	}

	
	private void setupViews() {
		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		backButton =(ImageView) toolbar.findViewById(R.id.btnBack);
		toolbarTitle=(TextView)toolbar.findViewById(R.id.toolbarTitle);
		toolbarTitle.setText("Set Password");
		toolbarTitle.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		setSupportActionBar(toolbar);
		
		shakeLayout=(LinearLayout) findViewById(R.id.layoutShakeAnimation);
		pinLockLayout = (LinearLayout) findViewById(R.id.pinLockViewLayout);
		hintText = (TextView) findViewById(R.id.txtHintTextPassword);
		pinDot1=(Button)findViewById(R.id.hidePin1);
		pinDot2=(Button)findViewById(R.id.hidePin2);
		pinDot3=(Button)findViewById(R.id.hidePin3);
		pinDot4=(Button)findViewById(R.id.hidePin4);
		
		digit1Image=(ImageView)findViewById(R.id.iv_1);
		digit2Image=(ImageView)findViewById(R.id.iv_2);
		digit3Image=(ImageView)findViewById(R.id.iv_3);
		digit4Image=(ImageView)findViewById(R.id.iv_4);
		digit5Image=(ImageView)findViewById(R.id.iv_5);
		digit6Image=(ImageView)findViewById(R.id.iv_6);
		digit7Image=(ImageView)findViewById(R.id.iv_7);
		digit8Image=(ImageView)findViewById(R.id.iv_8);
		digit9Image=(ImageView)findViewById(R.id.iv_9);
		digit0Image=(ImageView)findViewById(R.id.iv_0);
		clearButton=(ImageView)findViewById(R.id.iv_clear);
		
		// The dot buttons are registered, but onClick has no case for them, so tapping one does
		// nothing.
		pinDot1.setOnClickListener(this);
		pinDot2.setOnClickListener(this);
		pinDot3.setOnClickListener(this);
		pinDot4.setOnClickListener (this);
		digit1Image.setOnClickListener(this);
		digit2Image.setOnClickListener(this);
		digit3Image.setOnClickListener(this);
		digit4Image.setOnClickListener(this);
		digit5Image.setOnClickListener(this);
		digit6Image.setOnClickListener(this);
		digit7Image.setOnClickListener(this);
		digit8Image.setOnClickListener(this);
		digit9Image.setOnClickListener(this);
		digit0Image.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		findViewById(R.id.btnSaveSecurity).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnBack:
			onBackPressed();
			break;
		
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
			removeDigit();
			break;
		case R.id.btnSaveSecurity:
			// The question is stored as typed, while the answer and e-mail are trimmed of
			// surrounding whitespace.
			passwordStore.putString("question", ((EditText) findViewById(R.id.edit_security_question)).getText().toString());
			passwordStore.putString("questionanswer", ((EditText) findViewById(R.id.edit_security_answer)).getText().toString().trim());
			passwordStore.putString("email", ((EditText) findViewById(R.id.edit_security_email)).getText().toString().trim());
			finish();
			break;

		}

	}
	/**
	 * Each digit fills the dot for the new count, and the fourth digit triggers the store or the
	 * check. Example: 1,2,3,4 then 1,2,3,4 stores [1,2,3,4] and then matches it. 1,2,3,4 then
	 * 1,2,3,5 fails and starts over.
	 */
	private void addDigit(String digit) {
		enteredPin.add(digit);
		if (enteredPin.size()==1) {
			pinDot1.setBackground( getResources().getDrawable( R.drawable.fill_password ));
		} else if (enteredPin.size()==2) {
			pinDot2.setBackground( getResources().getDrawable( R.drawable.fill_password ));
		} else if (enteredPin.size()==3) {
			pinDot3.setBackground( getResources().getDrawable( R.drawable.fill_password ));
		} else if (enteredPin.size()==4) {
			pinDot4.setBackground( getResources().getDrawable( R.drawable.fill_password));
			if (confirmMode) {
				
				
				// ArrayList.equals compares element by element in order, so every digit and its
				// position must match the stored list.
				if (enteredPin.equals(passwordStore.getStringList("currentPassword"))) {
					// PIN confirmed, enable the lock
					Toast.makeText(PinLock.this,"Complete set Lock", Toast.LENGTH_SHORT).show();
					passwordStore.putInt("isLockStatus",1 );
					// Then the question, answer and e-mail that ForgetPassword reads.
					pinLockLayout.setVisibility(View.GONE);
					findViewById(R.id.layoutSecurityQuestion).setVisibility(View.VISIBLE);
				} else {
					// PINs doesn't match, clear PIN
					Toast.makeText(PinLock.this,"No match Password.",Toast.LENGTH_SHORT).show();
					hintText.setText("Add New Password.");
					// Clearing the list and resetting confirmMode sends the user back to choosing
					// a first PIN. The next four digits overwrite currentPassword.
					enteredPin.clear();
					Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
					shakeLayout.startAnimation(shake);
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// Vibrates for 800 ms together with the shake animation.
					v.vibrate(800);
					pinDot1.setBackground( getResources().getDrawable( R.drawable.null_circle ));
					pinDot2.setBackground( getResources().getDrawable( R.drawable.null_circle ));
					pinDot3.setBackground( getResources().getDrawable( R.drawable.null_circle ));
					pinDot4.setBackground( getResources().getDrawable( R.drawable.null_circle ));
					confirmMode = false;
				}
			} else {
				// The first PIN is stored before the list is cleared for the confirmation pass.
				passwordStore.putStringList("currentPassword", enteredPin);
				enteredPin.clear();
				hintText.setText("Confirm Password.");
				startConfirmMode();
			}
		}
	}
	
	private void removeDigit() {
		// Clear on an empty entry resets to first-entry mode, which during confirmation means
		// starting over. Otherwise the last digit is removed and its dot emptied.
		if (enteredPin.size()==0) {
		hintText.setText("Add New Password.");
		enteredPin.clear();
		confirmMode=false;
		} else if (enteredPin.size()==1) {
			pinDot1.setBackground( getResources().getDrawable( R.drawable.null_circle ));
			enteredPin.remove(enteredPin.size() - 1);
		} else if (enteredPin.size()==2) {
			pinDot2.setBackground( getResources().getDrawable( R.drawable.null_circle ));
			enteredPin.remove(enteredPin.size() - 1);
		} else if (enteredPin.size()==3) {
			pinDot3.setBackground( getResources().getDrawable( R.drawable.null_circle ));
			enteredPin.remove(enteredPin.size() - 1);
		} else if (enteredPin.size()==4) {
			pinDot4.setBackground( getResources().getDrawable( R.drawable.null_circle ));
			enteredPin.remove(enteredPin.size() - 1);
		}
	}
	
	/**
	 * Empties all four dots and enters confirm mode. It is called right after the first PIN is
	 * stored.
	 */
	public void startConfirmMode() {
		pinDot1.setBackground( getResources().getDrawable( R.drawable.null_circle ));
		pinDot2.setBackground( getResources().getDrawable( R.drawable.null_circle ));
		pinDot3.setBackground( getResources().getDrawable( R.drawable.null_circle ));
		pinDot4.setBackground( getResources().getDrawable( R.drawable.null_circle ));
		confirmMode = true;  
	}
	
}
