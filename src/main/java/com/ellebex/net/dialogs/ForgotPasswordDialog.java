/*
 * The constructor builds the layout, labels every view through LanguageManager and loads the first
 * captcha. The send button checks both fields on the device before calling AccountAPIManager, and
 * the callback picks one of three outcomes from the response. The button stays disabled while a
 * request is in flight, so a second tap cannot send it twice.
 */
package com.ellebex.net.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.ImageAPImanager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.utils.Validator;

/**
 * Asks for the login email and the security code shown, and sends the reset-password request.
 * On success it tells the user the message was sent, reports onSent and closes; on failure it
 * shows why and loads a new security code.
 */
public class ForgotPasswordDialog extends Dialog implements View.OnClickListener {

	/**
	 * Called only after a successful send, once the dialog is dismissed and the notice is shown.
	 */
	public interface OnSentResultCallback {
		void onSent();
	}

	private OnSentResultCallback sentResultCallback;
	private AccountAPIManager accountAPIManager;
	private EditText emailField, captchaField;
	private ImageView captchaImage;
	private CustomProgressBar captchaLoading;
	private ImageButton refreshCaptchaButton;
	private TextView messageView;
	private Button sendButton, cancelButton;

	public ForgotPasswordDialog(Context context, OnSentResultCallback callback) {
		super(context);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_password_dialog_layout);
		sentResultCallback = callback;
		accountAPIManager = new AccountAPIManager(context);

		((TextView) findViewById(R.id.forgotPasswordTitle)).setText(LanguageManager.getLanguageStringValue("forgotPassword"));
		((TextView) findViewById(R.id.forgotPasswordInstructions)).setText(LanguageManager.getLanguageStringValue("forgotPasswordInstructions"));
		emailField = (EditText) findViewById(R.id.forgotPasswordEmail);
		emailField.setHint(LanguageManager.getLanguageStringValue("enterYourEmail"));
		captchaField = (EditText) findViewById(R.id.forgotPasswordCaptchaCode);
		captchaField.setHint(LanguageManager.getLanguageStringValue("securityCode"));
		captchaImage = (ImageView) findViewById(R.id.forgotPasswordCaptchaImage);
		captchaLoading = (CustomProgressBar) findViewById(R.id.forgotPasswordCaptchaLoading);
		refreshCaptchaButton = (ImageButton) findViewById(R.id.forgotPasswordCaptchaRefresh);
		messageView = (TextView) findViewById(R.id.forgotPasswordMessage);
		sendButton = (Button) findViewById(R.id.forgotPasswordSend);
		sendButton.setText(LanguageManager.getLanguageStringValue("resetPassword"));
		cancelButton = (Button) findViewById(R.id.forgotPasswordCancel);
		cancelButton.setText(LanguageManager.getLanguageStringValue("cancel"));

		// One listener, this dialog, serves all three buttons; onClick tells them apart by
		// reference.
		refreshCaptchaButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Loaded at once so the image is ready when the dialog first appears.
		loadCaptcha();
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		} else if (v == refreshCaptchaButton) {
			loadCaptcha();
		} else if (v == sendButton) {
			sendRequest();
		}
	}

	private void sendRequest() {
		String email = emailField.getText().toString().trim();
		String captcha = captchaField.getText().toString().trim();
		// Both values are trimmed, and the checks return early, so no request is made for an
		// invalid email or an empty code.
		if (!Validator.isValidEmail(email)) {
			showMessage(LanguageManager.getLanguageStringValue("invalidEmail"));
			return;
		}
		if (captcha.equals("")) {
			showMessage(LanguageManager.getLanguageStringValue("missingSecurityCode"));
			return;
		}
		// Hides any earlier message and blocks the button until the callback enables it again,
		// whatever the outcome.
		messageView.setVisibility(View.GONE);
		sendButton.setEnabled(false);
		accountAPIManager.sendForgetPasswordRequestEmail(email, captcha, LanguageManager.getCurrentLanguageLocal(),
				new GeneralRestClient.DoneCallback() {
			@Override
			public void onDone(RestResponse result) {
				sendButton.setEnabled(true);
				// Handles an invalid or null response first, so the status parser and the contains
				// check below never see a null string.
				if (!result.isValidResponse() || result.getResponseString() == null) {
					showMessage(LanguageManager.getLanguageStringValue("errorServerUnreachable"));
				} else if (BaseParser.parseJasonStatus(result.getResponseString())) {
					// Dismisses first; the notice is then shown as a separate dialog on the same
					// context.
					dismiss();
					NotificationDialog.showNotificationMessageDialog(getContext(),
							LanguageManager.getLanguageStringValue("resetPassword"),
							LanguageManager.getLanguageStringValue("messageSent"));
					if (sentResultCallback != null) {
						sentResultCallback.onSent();
					}
				} else {
					// a used or mistyped code cannot be sent again, so a new one is loaded
					showMessage(LanguageManager.getLanguageStringValue(
							result.getResponseString().contains("captcha") ? "pleaseEnterCaptchaCode" : "errorOperationFailedTryAgain"));
					// Clears the old code so the user has to type the new one.
					captchaField.setText("");
					loadCaptcha();
				}
			}
		});
	}

	private void showMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	private void loadCaptcha() {
		// The spinner stays up until ImageAPImanager reports the image loaded; a refresh tap
		// during loading starts it again.
		captchaLoading.setVisibility(View.VISIBLE);
		captchaLoading.startLoadingAnimation();
		ImageAPImanager.loadCaptchaImage(captchaImage, new ImageAPImanager.CaptchaLoadedCallback() {
			@Override
			public void onLoad() {
				captchaLoading.setVisibility(View.GONE);
				captchaLoading.stopLoadingAnimation();
			}
		});
	}
}
