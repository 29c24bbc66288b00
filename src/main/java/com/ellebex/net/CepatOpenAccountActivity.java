/*
 * Extends the account-opening screen with nationality, birth date, address, city, zip and a
 * US-reportable question, and sends these with the inherited form fields in one registration
 * request. onCreate binds the extra views and wires their listeners. The submit button runs
 * isUserInputValid and calls startOpenAccountProcces only when it passes. The date picker and the
 * nationality pick fill mDayString, mMonthString, mYearString and mNationalCode, which stay null
 * until the user picks and are read when the request is built. The server reply either fires
 * analytics events and starts a login with the entered email and password, or is turned into a
 * localized alert.
 */
package com.ellebex.net;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CepatOpenAccountActivity extends OpenAccountActivity {

	private EditText mNationality;
	private EditText mAge;
	private EditText mAddress1;
	private EditText mAddress2;
	private EditText mZip;
	private EditText mCity;

	/**
	 * Set only by the date picker, as decimal strings with a 1-based month and no zero padding,
	 * such as "7" and "1". They stay null until a date is picked.
	 */
	private String mDayString;
	private String mMonthString;
	private String mYearString;
	
	/**
	 * Checking this box marks the user as US reportable, which makes isUserInputValid reject the
	 * form.
	 */
	private CheckBox mUsReportableCheckBox;
	private TextView mReportableText;
	private TextView mExplanationReportableText;

	/**
	 * Id of the country picked from listOfcountries, sent as the nationality. It stays null until
	 * a pick is made.
	 */
	private String mNationalCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNationality = (EditText) findViewById(R.id.nationality_cepat_et);
		mNationality.setOnClickListener(this);
		mNationality.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field opens the inherited country picker, so nationality is chosen
				// from the list rather than typed.
				lounchCountryPicker(true, true);
			}
		});

		mAge = (EditText) findViewById(R.id.age_cepat);
		mAge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tapped view is passed on so the chosen date is written back into this same
				// field.
				popUpDialog(v);
			}
		});

		mAddress1 = (EditText) findViewById(R.id.addressLine1);
		mAddress2 = (EditText) findViewById(R.id.addressLine2);
		mZip = (EditText) findViewById(R.id.zip_cepat_et);
		mCity = (EditText) findViewById(R.id.city_cepat_et);
		
		mUsReportableCheckBox = ((CheckBox) findViewById(R.id.check_box_us_reportable));
		mReportableText = ((TextView) findViewById(R.id.text_view_us_reportable));
		mExplanationReportableText = ((TextView) findViewById(R.id.explanation_reportable_text));

		Button openAccountButton = (Button) findViewById(R.id.openAccountButton2);

		openAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When validation fails, a generic alert is shown and no request is sent.
				if(isUserInputValid()){
					startOpenAccountProcces();
				}else{
					showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("fillFormCorrectly"));
				}
			}
		});

		// When config supplies a FATCA url, the question becomes a link. LinkMovementMethod is
		// what makes the anchor respond to taps; without it the text only looks like a link.
		if(AppConfigAndVars.configData.redirectFatcaUrl != null && !AppConfigAndVars.configData.redirectFatcaUrl.isEmpty()){
			mReportableText.setText(Html.fromHtml("<a href=\"" + AppConfigAndVars.configData.redirectFatcaUrl + "\">" + LanguageManager.getLanguageStringValue("USReportableQuestion") + "</a>"));
			mReportableText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			mReportableText.setText(LanguageManager.getLanguageStringValue("USReportableQuestion"));
		}
		
	    if(AppConfigAndVars.configData.redirectOpenTermsOfUse != null && !AppConfigAndVars.configData.redirectOpenTermsOfUse.isEmpty()){
	    	// The inherited LABEL_URL is replaced only by a non-empty configured url. This must
	    	// happen before the next line builds the policy link from it.
	    	LABEL_URL = AppConfigAndVars.configData.redirectOpenTermsOfUse;
	    }
	    
	    confirmPolicyTextView.setText(Html.fromHtml("<a href=\"" + LABEL_URL + "\">" + LanguageManager.getLanguageStringValue("policyUseConfirmation") + "</a>"));
	    confirmPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
	    
	    mUsReportableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The explanation is visible only while the box is checked, which matches
				// isUserInputValid refusing a checked box.
				if(isChecked) {
					mExplanationReportableText.setVisibility(View.VISIBLE);
				} else {
					mExplanationReportableText.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Returns false if any required text field, the country code, currency or phone prefix is
	 * empty, or if the US-reportable box is checked. When config requires terms, the policy box
	 * must also be checked. For example, all fields filled and the box unchecked, but with
	 * shouldAcceptTerms true and the policy unchecked, gives true && false = false. Nationality,
	 * birth date and address are not checked here.
	 */
	@Override
	protected boolean isUserInputValid() {
		// Is user input valid
		boolean ans = true;
		if (firstName.getEditableText().toString().equals("") || lastName.getEditableText().toString().equals("") || email.getEditableText().toString().equals("") || countryCODE.equals("")
				|| currencyVALUE.equals("") || pass.getEditableText().toString().equals("") || confirm_pass.getEditableText().toString().equals("") || phonePREFIX.equals("")
				|| phoneNumber.getEditableText().toString().equals("")
				|| securityCaptcha.getEditableText().toString().equals("")
				|| mUsReportableCheckBox.isChecked()) {
			ans = false;
		}
		if(AppConfigAndVars.configData.shouldAcceptTerms){
			ans = ans && confirmPolicyCheckBox.isChecked();
		}
		return ans;
	}
	
	@Override
	void initiateViewsWithProperTextLanguage() {
		super.initiateViewsWithProperTextLanguage();
		// The hints are set after the call to super so the extra fields follow the current
		// language as well.
		mAge.setHint(LanguageManager.getLanguageStringValue("DateOfBirth"));
		mAddress1.setHint(LanguageManager.getLanguageStringValue("addressLine1"));
		mAddress2.setHint(LanguageManager.getLanguageStringValue("addressLine2"));
		mExplanationReportableText.setText(LanguageManager.getLanguageStringValue("USReportableNotAccepted"));
		mZip.setHint(LanguageManager.getLanguageStringValue("Zip"));
		mCity.setHint(LanguageManager.getLanguageStringValue("city"));
		mNationality.setHint(LanguageManager.getLanguageStringValue("nationalitySelectDefaultText"));
	}
	
	@Override
	protected void onNationalityPicked(int listIndex) {
		// Out-of-range picks are ignored. With 5 countries, index 4 passes (4 >= 4) and index 5
		// does nothing.
		if(!listOfcountries.isEmpty() && listOfcountries.size() - 1 >= listIndex){
			mNationalCode = listOfcountries.get(listIndex).id;
			mNationality.setText(listOfcountries.get(listIndex).name);
		}
	}
	
	@Override
	protected void startOpenAccountProcces() {
		// sending new account to server.

		showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);

		// Campaign and sub-campaign come from stored preferences when non-null, otherwise from
		// config. The nationality and date strings go out as they stand and may be null if never
		// picked.
		openAccountAPIManager.cepatOpenNewAccount(firstName.getEditableText().toString(), 
				lastName.getEditableText().toString(), 
				email.getEditableText().toString(), 
				pass.getEditableText().toString(), 
				confirm_pass.getEditableText().toString(), 
				securityCaptcha.getEditableText().toString(), 
				phonePREFIX, 
				phoneNumber.getEditableText().toString(), 
				countryCODE, 
				currencyVALUE, 
				ValuesAndPreferencesManager.getCampaign()!=null? ValuesAndPreferencesManager.getCampaign() :AppConfigAndVars.configData.compaingId,
				ValuesAndPreferencesManager.getSubCampaign() != null ? ValuesAndPreferencesManager.getSubCampaign() :AppConfigAndVars.configData.subCampaign,
				mAddress1.getEditableText().toString(),
				mAddress2.getEditableText().toString(),
				mCity.getEditableText().toString(),
				mZip.getEditableText().toString(),
				LanguageManager.getCurrentLanguageLocal(),
				getNewSession(),
				mNationalCode,
				mDayString,
				mMonthString,
				mYearString,
				
				new GeneralRestClient.DoneCallback() {
					
					@Override
					public void onDone(RestResponse result) {
						
						// There are three failure levels: an invalid response reports the server
						// as unreachable, a null body reports a failed operation, and a body with
						// status false is mapped from its "errors" text.
						if (result.isValidResponse()) {
							if (result.getResponseString() != null) {

								try {
									JSONObject jsonObject = new JSONObject(result.getResponseString());
									boolean status = jsonObject.getBoolean("status");

									if (status) {
										// Success
										String customerId = null;
										// customerId stays null when the key is absent or JSON
										// null, and is passed on as null to the analytics calls.
										if (!jsonObject.isNull("customerId")) {
											customerId = jsonObject.getString("customerId");
										}
										if (!jsonObject.isNull("result")) {
											jsonObject.getString("result");
										}

										AnalyticsManager.MAtAnalyticsSendEventOpenAccount(
												"newCustomerRegistered",
												customerId,
												email.getEditableText().toString());
										AnalyticsManager.fireBaseAnalyticsSendEvent(CepatOpenAccountActivity.this, "newCustomerRegistered", currency.getEditableText().toString(), customerId);
										AnalyticsManager.FOXRegistration();
										AnalyticsManager.AppsFlyerAnalyticsSendEventOpenAccount(CepatOpenAccountActivity.this, "newCustomerRegistered", currency.getEditableText().toString(), customerId);

										// On success the same email and password are used to log
										// in at once. The loading dialog is not removed on this
										// path.
										loginManager.startLoginProccess(email.getEditableText().toString(), pass.getEditableText().toString(),null, true);
									} else {
										// Failed
										removeLoadingDialog();

										// Throws JSONException if "errors" is absent, which the
										// catch below reports as a failed operation.
										String errors = jsonObject.getString("errors");

										// The error text is matched by substring in this order,
										// and the first match wins. A text containing both "email"
										// and "captcha" shows the email message and does not fetch
										// a new captcha. The "Country" test is case-sensitive.
										if (errors.contains("emailExists") || errors.contains("email")) {
											// display message user already
											// exists
											showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("emailAlreadyExists"));
										} else if(errors.contains("captcha")){
											// Wrong captcha inserted
											showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("pleaseEnterCaptchaCode"));
											//Getting new captch from server
											getCaptchaImage();
										}else if (errors.contains("Country")) {
											// Country which the server is not supporting
											showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("countryBlocked"));
										}else if (errors.contains("personalId")) {
											//personalId error from server.
											showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("serverErrorPersonalId"));
										} else if(errors.contains("countryBlocked")){
											// country not allowed
											showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("countryBlocked"));
										} else if(errors.contains("countryBlocked")){
											showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("countryBlocked"));
										} else {
											// Unknown error
											showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
										}
									}

								} catch (JSONException e) {
									// A malformed or incomplete response, including a missing
									// "status", is logged and reported as a failed operation.
									mLogger.printError(e.getMessage());
									removeLoadingDialog();
									showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
								}
							} else {
								removeLoadingDialog();
								showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
							}
						} else {
							removeLoadingDialog();
							// This message differs from the generic failure so the user can tell a
							// network or server problem from a rejected request.
							showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), LanguageManager.getLanguageStringValue("errorServerUnreachable"));
						}

					}
				});

	}
	
    private void popUpDialog(final View v)
    {
    	
    	// The picker opens on today's date. Calendar.MONTH is 0-based, which is what
    	// DatePickerDialog expects.
    	Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
    	int mMonth = calendar.get(Calendar.MONTH);
    	int mDay = calendar.get(Calendar.DAY_OF_MONTH);
    	 
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
 

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						 ((TextView)v).setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
						// The month is shifted to 1-based before storing. For example, monthOfYear
						// 0 and dayOfMonth 7 store "7" and "1", and the field shows 7-1-<year>.
						mDayString = String.valueOf(dayOfMonth);
						mMonthString = String.valueOf(monthOfYear + 1);
						mYearString = String.valueOf(year);
						
						// The values are stored before the age check, so an under-18 date stays
						// set and is sent. The alert is only a warning.
						if (getAge(year, (monthOfYear + 1), dayOfMonth) < 18) {
							showAlertDialog("invalid date", "you are too young");
						}
					}
                }, mYear, mMonth, mDay);
        dpd.show();

    }
    
    // month is 1-based
    private int getAge(int year,int month,int day){
        // The age is the difference in years, minus one if today's day-of-year falls before the
        // birth date's. For example, a year difference of 18 with the birth date on day 200 and
        // today on day 150 gives 17, which triggers the warning.
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dob.set(year, month - 1, day);
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)){
            age--;
        }
        return age;
    }
    
}
