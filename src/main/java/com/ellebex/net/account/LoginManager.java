package com.ellebex.net.account;

import android.app.Activity;
import android.content.Intent;

import com.ellebex.net.MainTabActivity;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.ValidationNewPlatformObject;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.RegionCountryValidator;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

/**
 * Logs the user in for the login and open-account screens:<br>
 * validation on the platform (Login/login/1, which also binds the session key to the customer),
 * token saved, customer details fetched and stored in the database as the current customer, then
 * the main screen is started - or, when the screen was opened for a result (fromAppCall, or right
 * after opening an account), RESULT_OK is returned to the caller.
 */
public class LoginManager {

	public interface LoginListener {
		void onPreLogin();

		void onPostLogin();
	}

	private static final String DEFAULT_VIP_GROUP = "Regular";

	private final Activity activity;
	private final CustomerAPIManager customerAPIManager;
	private boolean fromAppCall = false;
	private LoginListener loginListener = null;

	public LoginManager(Activity activity) {
		this.activity = activity;
		this.customerAPIManager = new CustomerAPIManager(activity);
	}

	public void setFromAppCall(boolean fromAppCall) {
		this.fromAppCall = fromAppCall;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * True (and the user is told so) when the visitor's country is blocked.
	 */
	public static boolean checkIfCoutryBlocked(Activity activity) {
		if (RegionCountryValidator.isCountryBlocked(activity)) {
			NotificationDialog.showNotificationMessageDialog(activity,
					LanguageManager.getLanguageStringValue("countryBlockedTitle"),
					LanguageManager.getLanguageStringValue("countryBlockedMessage"));
			return true;
		}
		return false;
	}

	/**
	 * @param metaTraderServer the MetaTrader server picked (null when none)
	 * @param afterRegistration true right after the account was opened: the result goes back to the
	 *        screen that started the open-account screen
	 */
	public void startLoginProccess(final String userName, final String password, final String metaTraderServer,
			final boolean afterRegistration) {
		// onPreLogin comes before any request is made. Each outcome handled in this class then
		// calls onPostLogin once: success, a failed validation or a missing customer.
		if (loginListener != null) {
			loginListener.onPreLogin();
		}
		// Login goes through MetaTrader only when the platform is MetaTrader and a server was
		// picked. A null server always means a plain login.
		boolean isMetaTraderAccount = AppConfigAndVars.configData.isMetaTraderPlatform && metaTraderServer != null;
		customerAPIManager.startValidationNewPlatform(userName, password, isMetaTraderAccount, metaTraderServer,
				new CustomerAPIManager.ValidationNewPlatformResultCallback() {
					@Override
					public void onValidationResult(ValidationNewPlatformObject validationObj) {
						// A reply whose id is zero or negative counts as a failed login, the same
						// as no reply at all.
						if (validationObj == null || validationObj.id <= 0) {
							onLoginFailed(LanguageManager.getLanguageStringValue("loginFailedMessage"));
							return;
						}
						// Token, credentials and server are stored before the customer is fetched.
						// They stay stored if that fetch then fails.
						ValuesAndPreferencesManager.saveUserTokenData(validationObj.AndroidToken, validationObj.AndroidTokenExpiry);
						ValuesAndPreferencesManager.saveCurrentUserLoginCredentials(userName, password);
						ValuesAndPreferencesManager.saveMetaTraderServer(metaTraderServer);
						loadCustomer(validationObj.id, validationObj.appRequlationStatus, validationObj.smsVerification, afterRegistration);
					}

					@Override
					public void onValidationFailed(String validationMsgObj) {
						mLogger.printError("Login failed: " + validationMsgObj);
						// null means no answer from the server
						onLoginFailed(LanguageManager.getLanguageStringValue(
								validationMsgObj == null ? "errorCommunicationProblem" : "loginFailedMessage"));
					}
				});
	}

	/**
	 * Login of a customer whose token is already stored (social login, deep link).
	 */
	public void LoginViaPlatformByfaceBookORCustomerID(int customerId) {
		if (loginListener != null) {
			loginListener.onPreLogin();
		}
		// This path has no regulation status and no SMS flag, and is never after registration. It
		// opens the main screen unless fromAppCall is set.
		loadCustomer(customerId, null, false, false);
	}

	private void loadCustomer(final int customerId, final String appRequlationStatus, final boolean smsVerification,
			final boolean afterRegistration) {
		customerAPIManager.getCustomeInfo(customerId, new CustomerAPIManager.CustomerResultCallback() {
			@Override
			public void onCustomerInfoResult(Customer customer) {
				if (customer == null) {
					onLoginFailed(LanguageManager.getLanguageStringValue("loginFailedMessage"));
					return;
				}
				// If the reply has no usable id, the id that was asked for is used.
				if (customer.id <= 0) {
					customer.id = customerId;
				}
				// Both a null and an empty VIP group become "Regular". The same value is saved to
				// preferences below.
				if (customer.VIPGroup == null || customer.VIPGroup.equals("")) {
					customer.VIPGroup = DEFAULT_VIP_GROUP;
				}
				// The status from validation only fills a status the customer lacks. On the
				// customer-id path it is null.
				if (customer.appRequlationStatus == null) {
					customer.appRequlationStatus = appRequlationStatus;
				}
				DataManager.storeCustomerInfoToDB(customer);
				ValuesAndPreferencesManager.saveCurrentUserLoginID(customer.id);
				ValuesAndPreferencesManager.saveCurrentUserVIPGroup(customer.VIPGroup);
				onLoginSucceeded(smsVerification, afterRegistration);
			}
		});
	}

	private void onLoginSucceeded(boolean smsVerification, boolean afterRegistration) {
		if (loginListener != null) {
			loginListener.onPostLogin();
		}
		// When a result goes back to the caller, the main screen is not started and the SMS flag
		// is dropped.
		if (fromAppCall || afterRegistration) {
			activity.setResult(Activity.RESULT_OK);
		} else {
			Intent intent = new Intent(activity, MainTabActivity.class);
			if (smsVerification) {
				intent.putExtra("smsVerification", true);
			}
			activity.startActivity(intent);
		}
		// The login screen closes on both branches.
		activity.finish();
	}

	private void onLoginFailed(String message) {
		if (loginListener != null) {
			loginListener.onPostLogin();
		}
		// No dialog is shown on a finishing activity, since its window may already be gone.
		if (!activity.isFinishing()) {
			NotificationDialog.showNotificationMessageDialog(activity,
					LanguageManager.getLanguageStringValue("loginFailedTitle"), message);
		}
	}
}
