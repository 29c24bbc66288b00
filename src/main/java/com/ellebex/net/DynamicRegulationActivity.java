/*
 * Runs a multi-step regulation questionnaire: one DynamicRegulation fragment is built per phase
 * from RegulationData, in ascending phase-key order, and the fragments are shown in a pager that
 * cannot be swiped, next to a list of "Step n" rows. The fragments report back through the
 * IOnCommunicator callbacks. onFinishPhase posts a phase's Phase2 answers to the server; a
 * positive status advances lPhase and moves the pager on, and passing the last phase shows a
 * completion dialog that finishes the activity. Progress is kept in public static fields such as
 * lPhase, rPhase, isUnqualified and appropriatenessWarningAccepted, so it outlives each activity
 * instance. arSec must be filled before initializeViews, because the pager and the step list are
 * sized from it.
 */
package com.ellebex.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.CustomViewPager;
import com.ellebex.net.datamng.Phase2;
import com.ellebex.net.datamng.RegulationData;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.fragments.DynamicRegulation;
import com.ellebex.net.interfaces.IOnCommunicator;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicRegulationActivity extends BaseLoadingDialogFragmentActivity implements IOnCommunicator<Object> {

    /**
     * Static, so the dialog callbacks and the network callbacks can switch pages through it.
     */
    public static CustomViewPager mPager;
    /**
     * Replaced in onCreate by PositionsParser.answers.
     */
    public static HashMap<String, String> answers = null;
    public static String phase = "1";
    public static String status = "pending";
    public static boolean isNewRegulation;
    /**
     * Holds "1" or "0" as a string, or null. "1" together with an unaccepted warning makes
     * checkRegulationOk show the approve dialog.
     */
    public static String isUnqualified = null;
    /**
     * "1" means the appropriateness warning was accepted. It stops the approve dialog from showing
     * and lets a false server status count as success.
     */
    public static String appropriatenessWarningAccepted = null;
    /**
     * Comes from the "customerId" intent extra. If it is still 0 at submit, the logged-in user's
     * ID is used instead.
     */
    int customerID = 0;
    /**
     * The current phase, counted from 1; its pager page is lPhase - 1. The value 3 has its own
     * meaning in checkRegulationOk: it opens the retake dialog.
     */
    public static int lPhase = 1;
    /**
     * If rPhase is above lPhase, checkRegulationOk raises lPhase to it so the wizard resumes at a
     * later phase.
     */
    public static int rPhase;
    public static String lastLoginDate;
    public static String investment;
    public static String USReportable;
    public static String totalScore;
    /**
     * The pager's items, one per phase, sorted by phase key and built once in onCreate.
     */
    ArrayList<DynamicRegulation> arSec = new ArrayList<DynamicRegulation>();
    /**
     * Together with isFormValid, picks the text of the completion dialog in verification-files
     * mode.
     */
    public static boolean isFileUploaded = false;
    public static boolean isFormValid = true;
    /**
     * Shared by showAlertDialog and SeccesfulDialog. The latter replaces it, so a later alert
     * reuses that dialog and its OK button, which finishes the activity.
     */
    private AlertDialogBuilder dialog;

    private ListView listView;
    /**
     * True while the step list is in front. Back then leaves the activity; otherwise back only
     * hides the pager.
     */
    private boolean isMainRegulationTab = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regulation_activity_layout);
        RegulationData.getInstance();
        // Phases are keyed by Integer. The keys are sorted so that fragment i belongs to the i-th
        // smallest phase; for example, keys {3, 1, 2} give the fragments for 1, 2, 3.
        Set<Integer> ars = RegulationData.getPhaseses().keySet();
        Object[] ar1 = ars.toArray();
        Arrays.sort(ar1);
        for (int i = 0; i < ar1.length; i++) {
            arSec.add(DynamicRegulation.newInstance(RegulationData.getPhaseses().get((Integer) ar1[i])));
        }

        // With no phases an alert is shown and MainTabActivity is started, but this activity is
        // not finished and goes on into initializeViews with an empty list.
        if (arSec.size() == 0) {
            showAlertDialog(LanguageManager.getLanguageStringValue("regulationTitle"), LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
            startActivity(new Intent(this, MainTabActivity.class));
        }
        customerID = getIntent().getIntExtra("customerId", 0);
        initializeViews();
        // The null check only matters until the next line, which overwrites answers with
        // PositionsParser.answers in every case.
        if (answers == null) {
            answers = new HashMap<String, String>();
        }

        answers = PositionsParser.answers;
    }

    @Override
    public void onStart() {
        mLogger.printInfo("%%%%%%%%%%%%   Dynamic Regulation ACTIVITY ON START  %%%%%%%%%%%%");
        super.onStart();
    }

    /**
     * Returns the stored session key, or a freshly made one when none is stored. A key made here
     * is not saved by this method.
     */
    private String getSession() {
        if (ValuesAndPreferencesManager.getSessionKey() == null) {
            return AccountAPIManager.makeSessionKey();
        } else {
            return ValuesAndPreferencesManager.getSessionKey();
        }
    }

    /**
     * Both branches hand data to sendRequestPhaseTwo, which casts it to Phase2, so any other type
     * ends in a ClassCastException after the loading dialog has been shown.
     */
    private void finishPhaseOneRequlation(Object data) {
        showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (data instanceof Phase2) {
            sendRequestPhaseTwo(nameValuePairs, data);
        } else {

            sendRequestPhaseTwo(nameValuePairs, data);
        }
    }

    private void initializeViews() {
        mPager = (CustomViewPager) findViewById(R.id.pager);
        // With paging off, only code moves between phases: list clicks, onGoBack and the server
        // callbacks.
        mPager.setPagingEnabled(false);
        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        String regulation_tabs_names = "";

        // Builds "Step 1,Step 2,...,". For 3 phases, cutting the last comma and splitting gives
        // ["Step 1", "Step 2", "Step 3"].
        for (int i = 1; i <= arSec.size(); i++) {

            regulation_tabs_names += "Step " + i + ",";

        }
        // with no phases there is no trailing comma to cut off
        String values[] = regulation_tabs_names.isEmpty() ? new String[0]
                : regulation_tabs_names.substring(0, regulation_tabs_names.length() - 1).split(",");
        listView = (ListView) findViewById(R.id.regulation_steps);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DynamicRegulationActivity.this, R.layout.activity_regulation_tabs, values) {
            // Reads the static lPhase each time it is called, so only the row for the current
            // phase can be clicked. With lPhase 2, only position 1 is enabled.
            @Override
            public boolean isEnabled(int position) {
                if (position + 1 == lPhase) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Shows the pager on the clicked page and leaves list mode, so the next back press
            // returns to the list.
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                mPager.setVisibility(View.VISIBLE);
                mPager.setCurrentItem(position);
                isMainRegulationTab = false;
            }
        });

        // When checks pass, the pager opens straight on the current phase. Otherwise the list
        // stays, along with whatever dialog checkRegulationOk raised.
        if (checkRegulationOk()) {
            isMainRegulationTab = false;
            mPager.setCurrentItem(lPhase - 1);
            mPager.setVisibility(View.VISIBLE);
        }
        removeLoadingDialog();
    }

    @Override
    void initiateViewsWithProperTextLanguage() {

    }

    @Override
    public void onFinishPhase(Object t) {
        finishPhaseOneRequlation(t);
    }

    @Override
    public void onGoBack(int number) {
        // number is a 0-based page index, not a phase number.
        mPager.setCurrentItem(number);
    }

    @Override
    public void onApproved(int ok) {
        System.out.println("ok=" + ok);
        // Resets progress to the first phase; the ok value is only printed.
        lPhase = 1;
    }

    /**
     * Set to true as soon as at least one input pair is added. The shown code never sets it back
     * to false.
     */
    private boolean valitadionPhaseTwo;

    /**
     * Adds one pair per Phase2 input, with the input name as key and its answer as value.
     */
    private void sendRequestPhaseTwo(List<NameValuePair> nameValuePairs, Object data) {

        for (int i = 0; i < ((Phase2) data).getInputNameLength(); i++) {
            nameValuePairs.add(new BasicNameValuePair(((Phase2) data).getmInputName(i), ((Phase2) data).getmAnswers(i)));

            valitadionPhaseTwo = true;
        }

        // If no input was added and the flag is still unset, nothing is sent and a required-field
        // alert is shown. The loading dialog shown by the caller is removed in that case.
        if (valitadionPhaseTwo) {
            nameValuePairs.add(new BasicNameValuePair("submitInput", "true"));
            nameValuePairs.add(new BasicNameValuePair("spotsession", getSession()));
            // An intent value of 0 means "not given", so the logged-in user's ID is used.
            if (customerID == 0) {
                customerID = ValuesAndPreferencesManager.getUserLoginID();
            }
            nameValuePairs.add(new BasicNameValuePair("customerId", String.valueOf(customerID)));
            // Both endpoints are paths on settings_host over https. isVerificationFiles picks the
            // upload endpoint over the dynamic-questions one.
            String link = "https://" + AppConfigAndVars.configData.settings_host;
            GeneralRestClient.makePostRequest(
                    (!AppConfigAndVars.configData.isVerificationFiles ? (link + AppConfigAndVars.configData.platformAjaxRegulationDynamicQuestionsProcess) :
                            (link + AppConfigAndVars.configData.platformAjaxUploadVerificationFiles)), 3, nameValuePairs,
                    new GeneralRestClient.DoneCallback() {

                        @Override
                        public void onDone(RestResponse res) {
                            // An invalid or empty response, or JSON that fails to parse, only
                            // logs. The pager stays as it was, and the loading dialog is still
                            // removed below.
                            if (res.isValidResponse() && res.getResponseString() != null) {
                                try {
                                    JSONObject object = new JSONObject(res.getResponseString());
                                    boolean status = object.getBoolean("status");
                                    // A false status counts as a failure only while the warning is
                                    // unaccepted. In that case the approve dialog replaces moving
                                    // on and the step list is hidden.
                                    if (!status && (appropriatenessWarningAccepted == null || !appropriatenessWarningAccepted.equals("1"))) {
                                        showApproveMessageDialog(getBaseContext(), "", "");
                                        listView.setVisibility(View.INVISIBLE);
                                    } else {
                                        isUnqualified = "0";
                                        // lPhase becomes the next phase. Its 0-based page index,
                                        // lPhase - 1, is the page right after the one just finished.
                                        // For example, after phase 1 it is page 1, which holds
                                        // phase 2.
                                        lPhase = lPhase + 1;
                                        // Past the last phase, for example lPhase 4 with 3
                                        // fragments, a completion dialog opens; its OK finishes
                                        // the activity. Verification mode picks the text from the
                                        // upload flags.
                                        if (lPhase > arSec.size()) {
                                            if (AppConfigAndVars.configData.isVerificationFiles) {
                                                if (isFormValid && isFileUploaded) {
                                                    SeccesfulDialog(LanguageManager.getLanguageStringValue("Upload Successful"),
                                                            LanguageManager.getLanguageStringValue("Verification Files Uploaded"));
                                                } else {
                                                    SeccesfulDialog(LanguageManager.getLanguageStringValue("No file selected"), "");
                                                }
                                            } else {
                                                SeccesfulDialog("", LanguageManager.getLanguageStringValue("regulationWizardCompletedSuccessfuly"));
                                            }
                                        }
                                        mPager.setCurrentItem(lPhase - 1);
                                        mPager.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    mLogger.printError(e.getMessage());
                                }
                            }

                            // Runs after every response, valid or not, so the dialog shown by
                            // finishPhaseOneRequlation is always closed.
                            removeLoadingDialog();
                        }
                    });
        } else {

            removeLoadingDialog();
            showAlertDialog(LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"), LanguageManager.getLanguageStringValue("requiredField"));

        }
    }

    /**
     * Posts the session to the logout path. On success the stored session key is cleared and the
     * pager is hidden. isBackPreesed only stops the completion dialog from showing; a false status
     * brings the pager back with a not-approved alert.
     */
    protected void LogoutSession(final boolean isBackPreesed) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("spotsession", getSession()));

        String link = "https://" + AppConfigAndVars.configData.settings_host + "/Login/logout/false/1";
        GeneralRestClient.makePostRequest(link, 3, nameValuePairs,
                new GeneralRestClient.DoneCallback() {

                    @Override
                    public void onDone(RestResponse res) {
                        if (res.isValidResponse() && res.getResponseString() != null) {
                            try {
                                JSONObject object = new JSONObject(res.getResponseString());
                                boolean status = object.getBoolean("status");

                                if (status) {
                                    ValuesAndPreferencesManager.setSessionKey(null);
                                    mLogger.printDebug("@@@@@Regulation Logout Status @@@@@  Respond :" + res.getResponseString());
                                    mPager.setVisibility(View.INVISIBLE);
                                    if (!isBackPreesed) {
                                        SeccesfulDialog(LanguageManager.getLanguageStringValue("regulationTitle"),
                                                LanguageManager.getLanguageStringValue("regulationWizardCompletedSuccessfuly"));
                                    }
                                } else {
                                    mPager.setVisibility(View.VISIBLE);
                                    showAlertDialog(LanguageManager.getLanguageStringValue("regulationTitle"),
                                            LanguageManager.getLanguageStringValue("notRegulationApproved"));
                                }
                            } catch (JSONException e) {
                                mLogger.printError(e.getMessage());
                            }
                        }

                    }
                });

    }

    /**
     * Reuses one dialog. The first call builds it with an OK button that only dismisses it; later
     * calls swap the title and message. An alert that is already open gets the new text instead of
     * a second dialog being stacked.
     */
    private void showAlertDialog(String title, String message) {
        if (dialog == null) {
            dialog = new AlertDialogBuilder(DynamicRegulationActivity.this, title, message, -1);

            dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DynamicRegulationActivity.this.dialog.dismiss();
                }

            });

        } else {
            dialog.setTitle(title);
            dialog.setMeassage(message);

        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Builds a new dialog each time that cannot be cancelled. Its OK finishes the activity, so a
     * completion message always ends the wizard.
     */
    private void SeccesfulDialog(String title, String message) {
        dialog = new AlertDialogBuilder(DynamicRegulationActivity.this, title, message, -1);
        dialog.setCanceble(false);
        dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Back works on two levels: from the pager it returns to the step list, and from the list it
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (isMainRegulationTab) {
            super.onBackPressed();

        } else {
            isMainRegulationTab = true;
            mPager.setVisibility(View.INVISIBLE);
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int pos) {
            // Returns the prebuilt fragments from arSec, so page pos holds the phase with the
            // (pos+1)-th smallest key.
            return arSec.get(pos);
        }

        @Override
        public int getCount() {

            // Reads the phase map size at call time, which matches arSec only while the map is
            // unchanged since onCreate.
            return RegulationData.getInstance().getPhaseses().size();
        }
    }

    /**
     * The checks run in this order, and only the last branch returns true. lPhase 3 is tested
     * before the size bound, so it always opens the retake dialog. lPhase may equal the size plus
     * 1: with 2 phases, lPhase 3 hits the retake branch, and with 4 phases, lPhase 5 passes.
     */
    public boolean checkRegulationOk() {
        if (arSec.size() == 0) {
            showRegulationErrorNotification(this, "Title", "Don't have forms");
        } else if (lPhase == 3) {

            listView.setVisibility(View.INVISIBLE);

            showRetakeMessageDialog(this, "Title", "Unqualified Form");
        } else if (isUnqualified != null && isUnqualified.equals("1") && (appropriatenessWarningAccepted == null || !appropriatenessWarningAccepted.equals("1"))) {

            showApproveMessageDialog(this, "Title", "Unqualified Form");
            listView.setVisibility(View.INVISIBLE);
        } else if (lPhase > arSec.size() + 1) {
            showRegulationErrorNotification(this, "Title", "The phase is too much...");
        } else {
            // Jumps ahead to rPhase if it is further along. For example, lPhase 1 and rPhase 2 set
            // lPhase to 2, and the pager then opens page 1.
            if (rPhase > lPhase) {
                lPhase = rPhase;
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Shows a single acknowledgement checkbox. The positive button is hidden until the box is
     * ticked and hides again if it is cleared. Cancel finishes the activity, and the method always
     * returns false.
     */
    public boolean showApproveMessageDialog(final Context context, String title, String text) {

        CharSequence[] items = {LanguageManager.getLanguageStringValue("cysecCepatAppropriatenessWarning_acknowledgement1")};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(LanguageManager.getLanguageStringValue(LanguageManager.getLanguageStringValue("CysecCepatPhaseSubmit")), null);
        builder.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        }).setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indexSelected,
                    boolean isChecked) {
                Button bb = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                if (isChecked) {
                    bb.setVisibility(View.VISIBLE);
                } else {
                    bb.setVisibility(View.INVISIBLE);
                }
            }
        });
        builder.setTitle(LanguageManager.getLanguageStringValue(LanguageManager.getLanguageStringValue("isUnqualified")));

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Attaching a View.OnClickListener to the button replaces the dialog's own click
                // handling, so the dialog closes only through the explicit dismiss below.
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setVisibility(View.INVISIBLE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accepting marks the warning as accepted, resets to phase 1, asks the
                        // first fragment to send its request and jumps to page 2.
                        isUnqualified = "1";
                        appropriatenessWarningAccepted = "1";
                        lPhase = 1;
                        arSec.get(0).callToSendRequest();
                        dialog.dismiss();
                        mPager.setCurrentItem(2);
                        listView.setVisibility(View.INVISIBLE);

                    }
                });
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Shows the product and appropriateness details with a retake option. Retake restarts at page
     * 0 and phase 1 with the pager in front. Cancel stores lPhase 3 and finishes; because lPhase
     * is static, the next launch takes the lPhase == 3 branch and shows this dialog again.
     */
    public boolean showRetakeMessageDialog(final Context context, String title, String text) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView myTitle = new TextView(this);
        myTitle.setText(LanguageManager.getLanguageStringValue("appropriateInfo") + "\n"
                + LanguageManager.getLanguageStringValue("productNameTitle") + "\n"
                + LanguageManager.getLanguageStringValue("appropriatenessNameTitle"));
        // setPadding takes pixels. Of the two setTextSize calls, the later one, 20sp, is the one
        // that applies.
        myTitle.setPadding(50, 25, 0, 25);
        myTitle.setTextSize(12);
        myTitle.setTextSize(20);
        myTitle.setTextColor(Color.WHITE);
        builder.setCustomTitle(myTitle);

        builder.setMessage(LanguageManager.getLanguageStringValue("productNameValue") + "\n"
                + LanguageManager.getLanguageStringValue("appropriatenessNameValue") + "\n"
                + LanguageManager.getLanguageStringValue("appropriateWarning1") + "\n"
                + LanguageManager.getLanguageStringValue("appropriateWarning2") + "\n\n");
        builder.setPositiveButton(LanguageManager.getLanguageStringValue("retake"), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                mPager.setCurrentItem(0);
                lPhase = 1;
                listView.setVisibility(View.INVISIBLE);
                mPager.setVisibility(View.VISIBLE);
            }
        });
        builder.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                lPhase = 3;
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        return false;
    }

}
