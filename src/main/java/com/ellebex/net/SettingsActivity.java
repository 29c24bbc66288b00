/*
 * Builds the settings screen. It fills labels from LanguageManager and shows only the login-type
 * radio buttons that the app configuration enables, storing the chosen type as a number. It also
 * shows the server time zone and the installed version. Language changes flow from a
 * LanguagePicker callback back into initiateViewsWithProperTextLanguage. Logging out sends
 * analytics events, posts a session logout request, then reloads the app configuration and ends in
 * returnToLogin, which clears customer data and restarts the login screen; onResume also sends an
 * active user back to login when their token is found expired.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.ConfigParser;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.ExtendedStreamerManager;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.lang.LanguagePicker;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseLoadingDialogActivity for the loading dialog calls and for returnToLogin, which is
 * extended below with local cleanup.
 */
public class SettingsActivity extends BaseLoadingDialogActivity {
	 private Button actionBarBt;
    private TextView vesrionInfo, actionTitle;
    private TextView mLogOutText, mAccountText, mChooseLanguageText, mTimeZoneText, languageSystemTitle, languageSoftwareVersionTitle;
    private TextView languageSettingsTitle, languagePickedName;
    private LanguagePicker languagePicker;
    /**
     * The login type radios map to stored values 1 (automatic), 2 (Touch ID) and 3 (password);
     * each becomes visible only when its config flag is on.
     */
    private RadioButton mAutomaticLoginRadio, mTouchIdRadio, mPasswordRadio;

    /**
     * Created anew on every logout in updateConfigurationAfterLogout; it stays null until the
     * first logout.
     */
    private GeneralAPIManager generalAPIManager;

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.flurryAnalyticsStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.flurryAnalyticsStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);
        actionBarBt = (Button) findViewById(R.id.topActionButton1);
        actionBarBt.setVisibility(View.INVISIBLE);
        actionTitle = (TextView) findViewById(R.id.actionTitle1);
        vesrionInfo = (TextView) findViewById(R.id.versionInfoView);
        mLogOutText = (TextView) findViewById(R.id.log_out_text);
        mAccountText = (TextView) findViewById(R.id.account_text);
        mChooseLanguageText = (TextView) findViewById(R.id.choose_language_text);
        mTimeZoneText = (TextView) findViewById(R.id.time_zone_text);
        languageSystemTitle = (TextView) findViewById(R.id.system_title);
        languageSoftwareVersionTitle = (TextView) findViewById(R.id.software_version);
        mAutomaticLoginRadio = (RadioButton) findViewById(R.id.automatic_login_radio);
        mTouchIdRadio = (RadioButton) findViewById(R.id.touch_id_radio);
        mPasswordRadio = (RadioButton) findViewById(R.id.password_radio);


        TextView time = (TextView) findViewById(R.id.current_time_zone_text);
        // The server GMT time from AppConfigAndVars is formatted through the shared timeZone
        // formatter, so the label is built from the server's clock value.
        time.setText(FormaterManager.timeZone.format(new Date(AppConfigAndVars.getServerRealGMTtime())));

        RadioGroup loginTypeRadioGroup = (RadioGroup) findViewById(R.id.login_type_radio_group);
        LinearLayout loginTypeLayout = (LinearLayout) findViewById(R.id.login_type_linear);
        // A stored value of 1, 2 or 3 checks the matching visible radio below; any other value,
        // such as the 0 written by returnToLogin, leaves every radio unchecked.
        int logiType = ValuesAndPreferencesManager.getLoginType();

        if (AppConfigAndVars.configData.automaticLogin) {
            mAutomaticLoginRadio.setVisibility(View.VISIBLE);
            if (logiType == 1) mAutomaticLoginRadio.setChecked(true);
        }
        if (AppConfigAndVars.configData.touchID) {
            mTouchIdRadio.setVisibility(View.VISIBLE);
            if (logiType == 2) mTouchIdRadio.setChecked(true);
        }
        if (AppConfigAndVars.configData.passwordRadio) {
            mPasswordRadio.setVisibility(View.VISIBLE);
            if (logiType == 3) mPasswordRadio.setChecked(true);
        }

        // The login type choice is only shown when at least two options are enabled
        if ((!AppConfigAndVars.configData.automaticLogin && !AppConfigAndVars.configData.touchID) || (!AppConfigAndVars.configData.automaticLogin && !AppConfigAndVars.configData.passwordRadio) || (!AppConfigAndVars.configData.touchID && !AppConfigAndVars.configData.passwordRadio)) {
            // For example, automaticLogin on with touchID and passwordRadio off matches the first
            // pair and hides the whole group.
            loginTypeLayout.setVisibility(View.GONE);
        }

        loginTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The final else saves 2 for every id other than the automatic and password
                // radios, which covers the Touch ID radio.
                if (checkedId == R.id.automatic_login_radio) {
                    ValuesAndPreferencesManager.saveLoginType(1);
                } else if (checkedId == R.id.password_radio) ValuesAndPreferencesManager.saveLoginType(3);
                else ValuesAndPreferencesManager.saveLoginType(2);

                // The toast reads the label of the newly checked radio, so picking Touch ID shows
                // "Touch ID Mode".
                Toast.makeText(getApplicationContext(), ((RadioButton) findViewById(checkedId)).getText().toString() + " Mode", Toast.LENGTH_SHORT).show();
            }
        });

        ImageView exitArrowImage = (ImageView) findViewById(R.id.exit_arrow_image);
        exitArrowImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // versionName comes from the installed package; on NameNotFoundException the version label
        // keeps its layout text and only a log line is written.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            vesrionInfo.setText("v" + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.printInfo("ERROR : " + e.getMessage());
        }
        // Must run before languagePickedName is filled, because that text reads the picker's
        // current language name.
        initLanguagePicker();
        languageSettingsTitle = (TextView) findViewById(R.id.languageTitle1);

        languagePickedName = (TextView) findViewById(R.id.lang_name1);
        languagePickedName.setText(changeColor(LanguageManager.getLanguageStringValue("currentLanguage") + ": ", languagePicker.getCurrentLanguageStringName()));
        LinearLayout languageLinearLayout = (LinearLayout) findViewById(R.id.language_linear);
        languageLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when the config lists more than one language and the
                // picker reports localization available. With a null or single-entry list, the row
                // disables itself on the first tap.
                if (AppConfigAndVars.configData.localizationsLanguages != null && AppConfigAndVars.configData.localizationsLanguages.size() > 1) {
                    if (languagePicker.isLocalizationAvailable()) languagePicker.startLanguagePicker();
                } else {
                    v.setEnabled(false);
                }

            }
        });
        languageSystemTitle.setText(LanguageManager.getLanguageStringValue("system"));
        languageSoftwareVersionTitle.setText(LanguageManager.getLanguageStringValue("softwareVersion"));

        mLogOutText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // These events read DataManager.currentCustomer, so they are sent before
                // returnToLogin clears the customer's private data.
                AnalyticsManager.MAtAnalyticsSendEventLogout("successfulLogout", String.valueOf(DataManager.currentCustomer.id), DataManager.currentCustomer.FirstName + " " + DataManager.currentCustomer.LastName);
                AnalyticsManager.AppsFlyerAnalyticsSendEventLogout(SettingsActivity.this, "successfulLogout", "");
                AnalyticsManager.fireBaseAnalyticsSendEvent(SettingsActivity.this, "successfulLogout", "null", String.valueOf(DataManager.currentCustomer.id));
                // When the API host contains the fixed substring, the configuration file is
                // re-initialised from the application context before logout goes on.
                if (AppConfigAndVars.configData.api_host.contains("optionrally")) {
                    ConfigParser.initAppConfigurationFile(getApplicationContext());
                }
                // The session logout and the configuration reload are started one after the other;
                // the reload does not use the logout response.
                LogoutSession();
                updateConfigurationAfterLogout();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so that the label shows the language currently chosen.
        languagePickedName.setText(changeColor(LanguageManager.getLanguageStringValue("currentLanguage") + ": ", languagePicker.getCurrentLanguageStringName()));
		// The token check runs only with an active user; an invalid result leads to returnToLogin.
		if (DataManager.isCurrentActiveUserExist()) {
            AccountAPIManager.checkIfTokenExpired(this, new UtilityFunctions.ExecutionCallback() {
                @Override
                public void onExecute(boolean isValid) {
                    if (!isValid) returnToLogin();
                }
            });
        }
    }

    /**
     * Sets every translatable label and is called again from the picker callback after a language
     * change; the Touch ID label is fixed text and does not follow the language.
     */
    @Override
    void initiateViewsWithProperTextLanguage() {
        actionTitle.setText(LanguageManager.getLanguageStringValue("settings"));
        languageSettingsTitle.setText(LanguageManager.getLanguageStringValue("language"));
        mLogOutText.setText(LanguageManager.getLanguageStringValue("logout"));
        mAccountText.setText(LanguageManager.getLanguageStringValue("navAccount"));
        mChooseLanguageText.setText(LanguageManager.getLanguageStringValue("chooseLanguage"));
        mTimeZoneText.setText(LanguageManager.getLanguageStringValue("timeZone"));
        mAutomaticLoginRadio.setText(LanguageManager.getLanguageStringValue("autoLogin"));
        mTouchIdRadio.setText("Touch ID");
        mPasswordRadio.setText(LanguageManager.getLanguageStringValue("password"));
    }
    
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards saved state to FaceBookManager after the activity's own state is saved.
        FaceBookManager.onSaveInstanceState(outState);
    }
	
    private void initLanguagePicker() {
        languagePicker = new LanguagePicker(this, new LanguagePicker.LangugaeCallbacks() {
            @Override
            public void onLanuageSelected(int langImageId, String langStrName) {
                // Labels are refreshed only when localization is available; otherwise a selection
                // leaves the screen as it was.
                if (languagePicker.isLocalizationAvailable()) {
                    languagePickedName.setText(changeColor(LanguageManager.getLanguageStringValue("currentLanguage") + ": ", languagePicker.getCurrentLanguageStringName()));
                    initiateViewsWithProperTextLanguage();
                }
            }

            @Override
            public void onLanuageLoadingError() {
                Toast.makeText(SettingsActivity.this, LanguageManager.getLanguageStringValue("failedLoadingLanguage"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void returnToLogin() {
        // After the base handling, this closes the Facebook session, wipes the customer's private
        // data and stops streaming.
        super.returnToLogin();
        FaceBookManager.closeSession();
        DataManager.clearCustomerPrivateData();
        ExtendedStreamerManager.stopStreaming();
        // An automatic login type (1) is reset to 0, while types 2 and 3 are kept.
        if(ValuesAndPreferencesManager.getLoginType()==1) ValuesAndPreferencesManager.saveLoginType(0);
        // Above API level 10, NEW_TASK with CLEAR_TASK clears the whole task so LoginActivity
        // starts in a fresh task. Older levels lack CLEAR_TASK, so the main tab activity and this
        // one are finished by hand and CLEAR_TOP with SINGLE_TOP is used.
        if (Build.VERSION.SDK_INT > 10) {
            Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Assumes MainTabActivity.activityInstance refers to a running instance, because it is
            // dereferenced here without a check.
            MainTabActivity.activityInstance.finish();
            startActivity(intent);
            finish();
        }
    }

    /**
     * Posts the current session id as "spotsession" to the settings host's logout path. On a
     * valid, non-null reply whose JSON status is true, the stored session key is set to null. A
     * false status or a JSON error is only logged, and an invalid response is ignored.
     */
    protected void LogoutSession() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("spotsession", getSession()));
        String link = "https://" + AppConfigAndVars.configData.settings_host + "/Login/logout/false/1";
        GeneralRestClient.makePostRequest(link, 3, nameValuePairs, new GeneralRestClient.DoneCallback() {

            @Override
            public void onDone(RestResponse response) {
                if (response.isValidResponse() && response.getResponseString() != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponseString());
                        // getBoolean throws JSONException when "status" is missing or not a
                        // boolean, which lands in the catch below.
                        boolean status = jsonObject.getBoolean("status");
                        if (status) {
                            ValuesAndPreferencesManager.setSessionKey(null);
                            mLogger.printDebug("@@@@@Session Logout Status @@@@@" + "  Respond :" + response.getResponseString());

                        } else {
                            mLogger.printInfo("@@@@@No Session logout Error" + response.getResponseString());
                        }
                    } catch (JSONException e) {
                        mLogger.printError(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Shows the loading dialog and then requests the application configuration. A configuration
     * that parses is merged into AppConfigAndVars.configData and saved to internal storage before
     * returnToLogin. A null parse result skips both steps but still returns to login. An invalid
     * response removes the dialog and shows a server error instead of leaving the screen.
     */
    private void updateConfigurationAfterLogout() {
        generalAPIManager = new GeneralAPIManager(this);
        showLoadingDialog(LanguageManager.getLanguageStringValue("loginPleaseWait"), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppConfigAndVars.configData != null) {
                    generalAPIManager.getApplicationConfigrutaionData(new GeneralRestClient.DoneCallback() {

                        @Override
                        public void onDone(final RestResponse result) {
                            if (result.isValidResponse()) {
                                if (result.getResponseCode() != null) {
                                    Thread t = new Thread(new Runnable() {
                                        public void run() {
                                            AppConfigDataObject appConfigData = ConfigParser.parseAppConfigData(result.getResponseString());
                                            if (appConfigData != null) {
                                                AppConfigAndVars.configData.applyConfiguration(appConfigData);
                                                DeviceStorageManager.saveSerializedConfigObjectToInternalStorage(SettingsActivity.this, appConfigData);
                                            }

                                            returnToLogin();
                                        }
                                    });
                                    t.run();
                                }
                            } else {
                                removeLoadingDialog();
                                NotificationDialog.showServerErrorNotification(SettingsActivity.this);
                            }
                        }
                    });
                }
            }
        });
        thread.run();
    }

    /**
     * Returns first plus next as one Spannable with only the next part colored. For example,
     * "Current language: " (18 characters) plus "English" (7) colors positions 18 to 25. With
     * EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the span does not take the color.
     */
    private Spannable changeColor(String first, String next) {
        Spannable spannableString = new SpannableString(first + next);
        int start = first.length();
        int end = start + next.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1C5E9C")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
