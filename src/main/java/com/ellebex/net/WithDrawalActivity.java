/*
 * Lets the current customer request a withdrawal. The withdraw button passes the typed amount to
 * inputValidations, and only an amount above zero and no higher than
 * DataManager.currentCustomer.accountBalance reaches startDepositProcess, which sends it through
 * DepositAPIManager while a loading dialog is shown. The request callback removes that dialog,
 * then shows a success or failure notification, and on success sends the same amount to four
 * analytics helpers. Each of these steps reads the amount from withdrawalEditText at the time it
 * runs, and reads the shared DataManager.currentCustomer, so that customer must be set before this
 * screen opens.
 */
package com.ellebex.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.DepositAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.utils.AnalyticsManager;

import java.util.HashMap;
import java.util.Map;

public class WithDrawalActivity extends BaseLoadingDialogActivity {

	/**
	 * Amount text typed by the user. It is not copied on submit, so the request and each analytics
	 * call send whatever text it holds when they run.
	 */
	private EditText withdrawalEditText;

	private TextView actionTitle;

	private Button actionBarBt;
	private Button withdrawBt;
	private Button backToTradeButton;
	private TextView withdrawalTitleEditText;

	private DepositAPIManager depositAPIManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal_layout);
		// The manager gets this activity as its context, and its callback later shows dialogs
		// against this activity.
		this.depositAPIManager = new DepositAPIManager(this);
		// init all the views
		withdrawalEditText = (EditText) findViewById(R.id.withdrawal_money_textNumBox);
		withdrawalTitleEditText = (TextView) findViewById(R.id.withdrawal_money_title_text);

		actionTitle = (TextView) findViewById(R.id.actionTitle1);
		actionBarBt = (Button) findViewById(R.id.topActionButton1);
        actionBarBt.setVisibility(View.INVISIBLE);

		ImageView exitArrowImage = (ImageView) findViewById(R.id.exit_arrow_image);
		exitArrowImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		withdrawBt = (Button) findViewById(R.id.deposit_DepositBt);
		withdrawBt.setText(LanguageManager.getLanguageStringValue("withdrawalRequest"));

		withdrawBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// inputValidations shows its own error dialog when it fails, so a failed check
				// needs no handling here.
				if (inputValidations(withdrawalEditText.getText().toString())) {
					startDepositProcess();
				}
			}
		});

		backToTradeButton = (Button) findViewById(R.id.backToTraidingBt3);
		backToTradeButton.setText(LanguageManager.getLanguageStringValue("backToTrade"));

		backToTradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WithDrawalActivity.this, MainTabActivity.class);
				// With CLEAR_TOP and SINGLE_TOP, if MainTabActivity is already in the task, the
				// activities above it, including this one, are finished and that instance receives
				// the intent instead of a new one being created.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);

			}
		});

	}

	/**
	 * Returns true only when the text parses to an amount above zero that is not above the
	 * balance. Empty text, text that does not parse, zero and negative amounts all show the same
	 * "must be positive" message. For example, with a balance of "100.00", input "100" passes,
	 * "150" fails and "abc" fails.
	 */
	private boolean inputValidations(String withdrawalMoney) {
		boolean moneyValidation = false;

		if (!withdrawalMoney.equals("")) {
			float amount;
			try {
				amount = Float.valueOf(withdrawalMoney);
			} catch (NumberFormatException e) {
				// Mapping unparseable text to 0 sends it into the non-positive branch below.
				amount = 0;
			}
			if (amount <= 0) {
                NotificationDialog.showNotificationMessageDialog(this,
                        LanguageManager.getLanguageStringValue("invalidWithdrawalAmount"),
                        LanguageManager.getLanguageStringValue("withdrawalAmountMustBePositive"));
			} else if(amount > Float.valueOf(DataManager.currentCustomer.accountBalance)){
                // Reached when the amount, compared as a float, exceeds the balance parsed from
                // its string.
                NotificationDialog.showNotificationMessageDialog(this,
                         LanguageManager.getLanguageStringValue("invalidWithdrawalAmount"),
                         LanguageManager.getLanguageStringValue("withdrawalAmountHigherThanBalance"));
			} else {
                moneyValidation = true;
            }
		} else {
            NotificationDialog.showNotificationMessageDialog(this,
                    LanguageManager.getLanguageStringValue("invalidWithdrawalAmount"),
                    LanguageManager.getLanguageStringValue("withdrawalAmountMustBePositive"));
		}

		return moneyValidation;

	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		actionTitle.setText(LanguageManager.getLanguageStringValue("withdrawalRequest"));
		withdrawalTitleEditText.setText(LanguageManager.getLanguageStringValue("withdrawalRequest"));
	}

	/**
	 * Sends the amount as the raw text typed, not the parsed float, together with the customer id
	 * and the fixed method "creditCard".
	 */
	private void startDepositProcess() {
		showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
		depositAPIManager.withdrawalMoney("creditCard",DataManager.currentCustomer.id,
			withdrawalEditText.getText().toString(), new GeneralRestClient.DoneCallback() {
				
				@Override
				public void onDone(RestResponse result) {
							// The dismissal is posted through runOnUiThread so that it runs on the
							// UI thread, whichever thread calls onDone.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									removeLoadingDialog();
								}
							});

					// Handles four outcomes: an invalid response shows the server error, a valid
					// response with a null body shows nothing, a false status shows the failure
					// message, and a true status shows success and sends analytics.
					if (result.isValidResponse()) {
						if(result.getResponseString()!=null){
							boolean statusObj = BaseParser.parseJasonStatus(result.getResponseString());
							if(statusObj){
								NotificationDialog.showNotificationMessageDialog(WithDrawalActivity.this,
										LanguageManager.getLanguageStringValue("withdrawalRequestSuccessful"),
										LanguageManager.getLanguageStringValue("withdrawalSuccessful"),
										new OnNotificationCloseCallback() {
											@Override
											public void onOk() {
											}

											@Override
											public void onClose() {

											}
										});

								// Analytics events are sent only after a confirmed successful
								// status.
								sendFlurryAnalitycsWithdrawalEvent();
								sendMATAnalitycsWithdrawalEvent();
								sendAppsFlyerAnalitycsOnWithdrawalEvent();
                                sendFireBaseAnalitycsOnWithdrawalEvent();

							} else {
								NotificationDialog.showNotificationMessageDialog(WithDrawalActivity.this,
										LanguageManager.getLanguageStringValue("invalidWithdrawalAmount"),
										LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
							}
							
						}
					} else {
						NotificationDialog.showServerErrorNotification(WithDrawalActivity.this);
					}
				}
			});
	}
	
	private void sendAppsFlyerAnalitycsOnWithdrawalEvent() {

		AnalyticsManager.AppsFlyerAnalyticsSendEventWithdrawal(WithDrawalActivity.this,
				"successfulwithdrawal",
				withdrawalEditText.getText().toString(),
				DataManager.currentCustomer.currency);

	}

    private void sendFireBaseAnalitycsOnWithdrawalEvent() {

        // The customer id is passed as a string in the position where the other helpers pass the
        // currency.
        AnalyticsManager.fireBaseAnalyticsSendEvent(WithDrawalActivity.this,
                "successfulwithdrawal",
                withdrawalEditText.getText().toString(),
                String.valueOf(DataManager.currentCustomer.id));

    }

	private void sendMATAnalitycsWithdrawalEvent() {

		// The customer's full name is built by joining the first and last names with one space.
		AnalyticsManager.sendMATAnalitycsWithdrawalEvent("successfulwithdrawal",
				String.valueOf(DataManager.currentCustomer.id),
				withdrawalEditText.getText().toString(),
				DataManager.currentCustomer.currency,
				DataManager.currentCustomer.FirstName + " " + DataManager.currentCustomer.LastName);
	}

	private void sendFlurryAnalitycsWithdrawalEvent() {
		// This event is sent only when a Flurry key is configured. The other three helpers have no
		// such check here.
		if (AppConfigAndVars.configData.flurryAnalyticsKey != null) {
			Map<String,String> eventParams = new HashMap<String,String>();
			eventParams.put("Amount", withdrawalEditText.getText().toString());
			// The currency here comes from DataManager.getCustomerCurrency(), while the AppsFlyer
			// and MAT helpers read currentCustomer.currency directly.
			eventParams.put("Currency", DataManager.getCustomerCurrency());
			AnalyticsManager.flurryAnalyticsSendEvent("successfulwithdrawal", eventParams, false);
		}
	}

}
