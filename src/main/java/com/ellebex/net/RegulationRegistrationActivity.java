/*
 * Runs a three-step regulation registration wizard in a pager whose swiping is turned off, with
 * one fragment per step. Each step's data arrives through onFinishPhase and is routed by its
 * runtime type to a matching POST request, which also carries the session key. On a positive
 * status, steps one and two move the pager to the page the server names. Step three posts a
 * logout, clears the stored session key and shows a success dialog whose button closes the
 * activity. One shared dialog field serves both the error and success dialogs, and the loading
 * dialog shown on submission is removed in each step's callback or on a failed step-two check.
 */
package com.ellebex.net;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.CustomViewPager;
import com.ellebex.net.datamng.Phase1;
import com.ellebex.net.datamng.Phase2;
import com.ellebex.net.datamng.Phase3;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.fragments.FirstFragment;
import com.ellebex.net.fragments.SecondFragment;
import com.ellebex.net.fragments.ThirdFragment;
import com.ellebex.net.interfaces.IOnCommunicator;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegulationRegistrationActivity extends BaseLoadingDialogFragmentActivity implements IOnCommunicator<Object>{
	
	/**
	 * Swiping is disabled in initializeViews, so the page changes only through setCurrentItem
	 * calls in the server callbacks and onGoBack.
	 */
	private CustomViewPager mPager;
	/**
	 * Written only by sendRequestPhaseTwo's loop. It is set true for each complete name/answer
	 * pair and false at the first incomplete one, after which the loop stops.
	 */
	private boolean valitadionPhaseTwo;
	/**
	 * Shared by showAlertDialog, which creates it once and then reuses it, and SeccesfulDialog,
	 * which replaces it with a new non-cancelable instance.
	 */
	private AlertDialogBuilder dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regulation_activity_layout);
		initializeViews();
	}
	
	/**
	 * Uses the stored key when present, otherwise builds one with makeSessionKey. Because a
	 * successful logout sets the stored key to null, later calls fall back to a built key.
	 */
	private String getSession() {
		return ValuesAndPreferencesManager.getSessionKey() == null ? AccountAPIManager.makeSessionKey(): ValuesAndPreferencesManager.getSessionKey();
	}
	
	/**
	 * Chooses the step by instanceof: Phase1, then Phase2. Any other object takes the step-three
	 * path, which casts it to Phase3.
	 */
	private void finishPhaseOneRequlation(Object data) {
		
		showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
		// A new list per submission keeps fields from an earlier step out of this request.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		if(data instanceof Phase1) {
			sendRequestPhaseOne(nameValuePairs,data);
		}
		else if(data instanceof Phase2){
			sendRequestPhaseTwo(nameValuePairs, data);
		}
		else{
			sendRequestPhaseThree(nameValuePairs,data);
		}
		
	}
	
	private void initializeViews() {
		
		mPager = (CustomViewPager) findViewById(R.id.pager);
		mPager.setPagingEnabled(false);
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		removeLoadingDialog();
		
	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		
		
		
	}
	
	@Override
	public void onFinishPhase(Object data) {
		// Every step's submission enters here and reaches finishPhaseOneRequlation.
		finishPhaseOneRequlation(data);
		
	}

	@Override
	public void onGoBack(int number) {
		// The number is passed straight to the pager as a page index (0 to 2).
		mPager.setCurrentItem(number);
		
	}

	@Override
	public void onApproved(int ok) {
		
		
		
	}

	public void sendRequestPhaseOne(List<NameValuePair> nameValuePairs,Object data){
		
		// Each Phase1 getter result becomes the value of a form field named after it, in the order
		// the fields are listed.
		nameValuePairs.add(new BasicNameValuePair("dayOfBirth",((Phase1)data).getDayOfBirth()));
		nameValuePairs.add(new BasicNameValuePair("monthOfBirth",((Phase1)data).getMonthOfBirth()));
		nameValuePairs.add(new BasicNameValuePair("yearOfBirth",((Phase1)data).getYearOfBirth()));
		
		nameValuePairs.add(new BasicNameValuePair("nationality",((Phase1)data).getNationality()));
		
		nameValuePairs.add(new BasicNameValuePair("addressLineOne",((Phase1)data).getAddressLineOne()));
		nameValuePairs.add(new BasicNameValuePair("addressLineTwo",((Phase1)data).getAddressLineTwo()));
		nameValuePairs.add(new BasicNameValuePair("townOrCity",((Phase1)data).getTownOrCity()));
		nameValuePairs.add(new BasicNameValuePair("postcode",((Phase1)data).getPostcode()));
		
		nameValuePairs.add(new BasicNameValuePair("employmentStatus",((Phase1)data).getEmploymentStatus()));
		nameValuePairs.add(new BasicNameValuePair("natureOfBusinessEmp",((Phase1)data).getNatureOfBusinessEmp()));
		nameValuePairs.add(new BasicNameValuePair("natureOfBusinessSelf",((Phase1)data).getNatureOfBusinessSelf()));
		
		nameValuePairs.add(new BasicNameValuePair("organizationName",((Phase1)data).getOrganizationName()));
		nameValuePairs.add(new BasicNameValuePair("organizationActivities",((Phase1)data).getOrganizationActivities()));
		nameValuePairs.add(new BasicNameValuePair("employeePosition",((Phase1)data).getEmployeePosition()));
		
		nameValuePairs.add(new BasicNameValuePair("fundSourcesRetired",((Phase1)data).getFundSourcesRetired()));
		nameValuePairs.add(new BasicNameValuePair("fundSourcesStudent",((Phase1)data).getFundSourcesStudent()));
		nameValuePairs.add(new BasicNameValuePair("fundSourcesUnEmployed",((Phase1)data).getFundSourcesUnEmployed()));

		// Steps one, two and three all append submitInput=true and the spotsession key as their
		// last two fields.
		nameValuePairs.add(new BasicNameValuePair("submitInput","true"));
		nameValuePairs.add(new BasicNameValuePair("spotsession",getSession()));
		
		// The host and platform path come from the loaded configuration. The final path segment
		// selects the server method for this step.
		String link ="https://"+AppConfigAndVars.configData.settings_host+"/"+AppConfigAndVars.configData.platformAjax+"/RunJsonMethod/OpenAccount/regulationCysecPhase1";
		GeneralRestClient.makePostRequest(link, 3, nameValuePairs, new GeneralRestClient.DoneCallback() {
			
			@Override
			public void onDone(RestResponse response) {
				
				// An invalid or null response leaves the page unchanged and shows no alert. Only
				// the loading dialog is removed below.
				if (response.isValidResponse() && response.getResponseString() != null) {
					
					try {
						JSONObject jsonObject = new JSONObject(response.getResponseString());
						boolean status = jsonObject.getBoolean("status");
						if (status) {
							int phase = jsonObject.getInt("phase");
							mLogger.printDebug("@@@@@Regulation Phase1 Status @@@@@  Respond :"+response.getResponseString());
							// The server's phase is one-based while pager indices start at zero.
							// For example, a reply with phase 2 shows index 1, the SecondFragment
							// page.
							mPager.setCurrentItem(phase-1);
							
						}else{
							showAlertDialog(LanguageManager.getLanguageStringValue("regulationTitle")
									,LanguageManager.getLanguageStringValue("notRegulationApproved"));
						}
						
					} catch (JSONException e) {
						// A parse failure or a missing status or phase key is only logged.
						// Execution still continues to removeLoadingDialog.
						mLogger.printError(e.getMessage());
					}
					
				}
			
				removeLoadingDialog();
				
				
			}
		});
		
		
	}
	
	private void sendRequestPhaseTwo(List<NameValuePair> nameValuePairs,Object data) {

		// Phase2 keeps input names and answers side by side, so index i pairs the i-th name with
		// the i-th answer.
		for (int i = 0; i < ((Phase2)data).getInputNameLength(); i++) {
			if(!((Phase2)data).getmInputName(i).equals("") && !((Phase2)data).getmAnswers(i).equals("")){
				nameValuePairs.add(new BasicNameValuePair(((Phase2)data).getmInputName(Integer.valueOf(i)),((Phase2)data).getmAnswers(Integer.valueOf(i))));
				valitadionPhaseTwo = true;
			}else{
				// When a name or answer is empty, the pairs gathered so far and Phase2's stored
				// names and answers are all cleared. The loading dialog is removed before the
				// required-field alert is shown below.
				valitadionPhaseTwo = false;
				nameValuePairs.clear();
				((Phase2)data).clearInputName();
				((Phase2)data).clearAnswers();
				removeLoadingDialog();
				break;
			}
		}
		
		// The request is sent only when the loop finished without meeting an empty name or answer.
		if(valitadionPhaseTwo){

			nameValuePairs.add(new BasicNameValuePair("submitInput","true"));
			nameValuePairs.add(new BasicNameValuePair("spotsession",getSession()));

			String link ="https://"+AppConfigAndVars.configData.settings_host+"/"+AppConfigAndVars.configData.platformAjax+"/RunJsonMethod/OpenAccount/regulationCysecPhase2";
			GeneralRestClient.makePostRequest(link, 3, nameValuePairs, new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(RestResponse response) {

					if (response.isValidResponse() && response.getResponseString() != null) {

						try {
							JSONObject jsonObject = new JSONObject(response.getResponseString());
							boolean status = jsonObject.getBoolean("status");
							if (status) {
								int phase = jsonObject.getInt("phase");
								mLogger.printDebug("@@@@@Regulation Phase2 Status @@@@@  Respond :"+response.getResponseString());
								mPager.setCurrentItem(phase-1);

							}else{
								showAlertDialog(LanguageManager.getLanguageStringValue("regulationTitle")
										,LanguageManager.getLanguageStringValue("notRegulationApproved"));
							}

						} catch (JSONException e) {
							mLogger.printError(e.getMessage());
						}

					}

					removeLoadingDialog();


				}
			});

		}else{
			removeLoadingDialog();
			showAlertDialog(LanguageManager.getLanguageStringValue("loginMissingFieldsTitle")
					,LanguageManager.getLanguageStringValue("requiredField"));
			
			
		}

	}
	
	private void sendRequestPhaseThree(List<NameValuePair> nameValuePairs, Object data) {
		
		// Only the two proof path strings returned by Phase3 are sent as form values, under the
		// upload file name fields.
		nameValuePairs.add(new BasicNameValuePair("uploadIdFileName",((Phase3)data).getmIdentityProofPath()));
		nameValuePairs.add(new BasicNameValuePair("uploadAddressFileName",((Phase3)data).getmResidenceProofPath()));
		nameValuePairs.add(new BasicNameValuePair("submitInput","true"));
		nameValuePairs.add(new BasicNameValuePair("spotsession",getSession()));
		
		final String link ="https://"+AppConfigAndVars.configData.settings_host+"/"+AppConfigAndVars.configData.platformAjax+"/RunJsonMethod/OpenAccount/regulationCysecPhase3";
		
		GeneralRestClient.makePostRequest(link, 3, nameValuePairs, new GeneralRestClient.DoneCallback() {
			
			@Override
			public void onDone(RestResponse response) {
				
				if (response.isValidResponse() && response.getResponseString() != null) {
					
					try {
						JSONObject jsonObject = new JSONObject(response.getResponseString());
						boolean status = jsonObject.getBoolean("status");
						if (status) {
							// Success in the last step ends the wizard. The logout is passed false
							// so that its callback shows the completion dialog.
							LogoutSession(false);
							mLogger.printDebug("@@@@@Regulation Phase4 Status @@@@@  Respond :"+response.getResponseString());
							
						}else{
							showAlertDialog(LanguageManager.getLanguageStringValue("regulationTitle")
									,LanguageManager.getLanguageStringValue("notRegulationApproved"));
								
						}
						
					} catch (JSONException e) {
						// A parse failure is only logged, so neither the logout nor any dialog
						// follows it.
						mLogger.printError(e.getMessage());
					}
				}
			
				removeLoadingDialog();
				
				
			}
		});
		
	}
	
	
	/**
	 * isBackPreesed true suppresses both the success and failure dialogs; in either case a
	 * positive logout status still clears the stored session key. Unlike the step requests, this
	 * callback never touches the loading dialog.
	 */
	protected void LogoutSession(final boolean isBackPreesed) {
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The logout request carries only the session key, taken from getSession before the key is
		// cleared.
		nameValuePairs.add(new BasicNameValuePair("spotsession",getSession()));
		
		final String link = "https://"+AppConfigAndVars.configData.settings_host+"/Login/logout/false/1";
		GeneralRestClient.makePostRequest(link, 3, nameValuePairs, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(RestResponse response) {
				
				if (response.isValidResponse() && response.getResponseString() != null) {
					try {
						JSONObject jsonObject = new JSONObject(response.getResponseString());
						boolean status = jsonObject.getBoolean("status");
						if (status) {
							
							// Clearing the key makes the next getSession call build a fresh one
							// with makeSessionKey.
							ValuesAndPreferencesManager.setSessionKey(null);
							
							mLogger.printDebug("@@@@@Regulation Logout Status @@@@@  Respond :"+response.getResponseString());

							if(!isBackPreesed){
								SeccesfulDialog(LanguageManager.getLanguageStringValue("regulationTitle")
										,LanguageManager.getLanguageStringValue("regulationWizardCompletedSuccessfuly"));
							}


						}else if(!isBackPreesed){
							showAlertDialog(LanguageManager.getLanguageStringValue("regulationTitle")
									,LanguageManager.getLanguageStringValue("notRegulationApproved"));

						}

					} catch (JSONException e) {
						mLogger.printError(e.getMessage());
					}

				}
				
			}
		});

	}
	
	/**
	 * The dialog is created on first use with an OK button that only dismisses it. Later calls
	 * retitle and reword the same instance.
	 */
	private void showAlertDialog(String title,String message) {

		if (dialog == null) {
			dialog = new AlertDialogBuilder(this, title, message, -1);
			dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					RegulationRegistrationActivity.this.dialog.dismiss();
				}
			});
		} else {

			dialog.setTitle(title);
			dialog.setMeassage(message);

		}

		// The check keeps a dialog that is already visible from being shown again when its text is
		// updated.
		if (!dialog.isShowing()) {

			dialog.show();

		}

	}
	
	/**
	 * A new dialog is built each time, cannot be cancelled, and its OK button finishes the
	 * activity, so confirming it is the way out after success.
	 */
	private void SeccesfulDialog(String title,String message) {

		dialog = new AlertDialogBuilder(this, title, message, -1);
		dialog.setCanceble(false);
		dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				RegulationRegistrationActivity.this.finish();
				
			}

		});


		if (!dialog.isShowing()) {

			dialog.show();

		}

	}
	
	@Override
	public void onBackPressed() {

		// The logout is posted with true so that no dialog appears. super.onBackPressed runs
		// immediately, without waiting for the logout response.
		LogoutSession(true);
		super.onBackPressed();
	
	}
	
	/**
	 * Maps pager positions 0, 1 and 2 to the three step fragments, creating a fragment for each
	 * position.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}
		
		@Override
		public Fragment getItem(int pos) {
			switch (pos) {
			case 0:
				return FirstFragment.newInstance("FirstFragment, Instance 1");
			case 1:
				return SecondFragment.newInstance("SecondFragment, Instance 1");
			case 2:
				return ThirdFragment.newInstance("ThirdFragment, Instance 1");
			default:
				// This branch is reached only for positions above 2, which the pager does not
				// request while getCount returns 3.
				return ThirdFragment.newInstance("ThirdFragment, Default");
			}
			
		}
		
		@Override
		public int getCount() {
			// The count is fixed at three steps. The page numbers that the server returns, minus
			// one, must stay below it.
			return 3;
				
		}
	}

}
