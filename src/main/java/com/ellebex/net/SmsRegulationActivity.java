/*
 * Checks an SMS code for the customer id passed in the starting intent. A receiver for
 * SMS_RECEIVED is registered in onCreate and removed in onDestroy; it copies incoming message text
 * into the code field. On Android M and later, the RECEIVE_SMS permission is requested at runtime.
 * The send button and the underlined new-SMS link both go through sendSmsRequest, which closes the
 * screen on success, reports the remaining tries otherwise, and on failure shows either a toast or
 * a blocking countdown dialog.
 */
package com.ellebex.net;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.config.ValidationNewPlatformObject;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;

public class SmsRegulationActivity extends BaseLoadingDialogActivity {

    private TextView mTitleText;
    private TextView mContentText;
    private TextView mCodeTitleText;
    private TextView mPeriodText;
    private EditText mCodeEdit;
    private Button mSendBtn;
    /**
     * Request kinds passed to sendSmsRequest; a new-SMS request is sent with a null code.
     */
    private static final String NEW_MASSAGE_REQUEST = "newSms";
    private static final String SEND_MASSAGE_REQUEST = "sendSms";
    private CustomerAPIManager mCustomerAPIManager;
    private String mCustomerId;
    private BroadcastReceiver mReceiverSMS = null;
    private TextView mNewSms;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the RECEIVE_SMS request.
     */
    private final int SMS_RECEIVE_CODE = 666;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_regulation_layout);
        mTitleText = (TextView) findViewById(R.id.smsTitle);
        mContentText = (TextView) findViewById(R.id.sms);
        mCodeTitleText = (TextView) findViewById(R.id.codeTitle);
        mCodeEdit = (EditText) findViewById(R.id.codeEdit);
        mSendBtn = (Button) findViewById(R.id.sendBtn);
        mPeriodText = (TextView) findViewById(R.id.periodText);
        mNewSms = (TextView) findViewById(R.id.newSms);
        mNewSms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mNewSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSmsRequest(NEW_MASSAGE_REQUEST);
            }
        });

        mTitleText.setText(LanguageManager.getLanguageStringValue("smsTitle"));
        mContentText.setText(LanguageManager.getLanguageStringValue("smsSubTitleContent"));
        mCodeTitleText.setText(LanguageManager.getLanguageStringValue("smsCode"));
        mSendBtn.setText(LanguageManager.getLanguageStringValue("sendCode"));
        mPeriodText.setText(LanguageManager.getLanguageStringValue("smsPeriod"));
        mNewSms.setText(LanguageManager.getLanguageStringValue("SendNewSms"));

        mCustomerAPIManager = new CustomerAPIManager(this);
        Intent intent = getIntent();
        // Stays null when the intent has no customerId extra, and is then passed on as null to the
        // validation call.
        if (intent != null) mCustomerId = intent.getStringExtra("customerId");
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // 1000 is the top of the priority range the platform allows apps, so this receiver ranks
        // as high as an app receiver can among ordered SMS receivers.
        filter.setPriority(1000);

        mReceiverSMS = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                processReceiver(intent);
            }
        };
        // Registered once per create and unregistered in onDestroy, so the two calls stay paired.
        registerReceiver(mReceiverSMS, filter);

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSmsRequest(SEND_MASSAGE_REQUEST);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, SMS_RECEIVE_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case SMS_RECEIVE_CODE:
                // An empty result array, as from a cancelled request, counts as not granted; only
                // the toast differs, and the receiver stays registered either way.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "SMS Receive Permission is Granted", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "SMS Receive Permission is not Granted", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    private void sendSmsRequest(String state) {
        // Sending a code needs a non-empty field, while a new-SMS request goes ahead even when the
        // field is empty; an empty field on send shows the code-required toast instead.
        if ((mCodeEdit.getEditableText().toString() != null && !mCodeEdit.getEditableText().toString().equals("")) || state.equals(NEW_MASSAGE_REQUEST)) {
            showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
            mCustomerAPIManager.validateSmSCode(mCustomerId, state.equals(NEW_MASSAGE_REQUEST) ? null : mCodeEdit.getEditableText().toString(), new CustomerAPIManager.ValidationNewPlatformResultCallback() {
                @Override
                public void onValidationResult(ValidationNewPlatformObject validationObject) {
                    removeLoadingDialog();
                    // Only the exact result "smsVerifiedSuccessful" closes the screen; any other
                    // result shows triesAvailable in a toast.
                    if (validationObject.result.equals("smsVerifiedSuccessful")) {
                        finish();
                    } else {
                        Toast.makeText(SmsRegulationActivity.this, "More " + " " + validationObject.triesAvailable + " " + LanguageManager.getLanguageStringValue("timesLeft"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onValidationFailed(String error) {
                    removeLoadingDialog();
                    // The error is read as comma-separated fields: a number, then a message, then
                    // seconds for the countdown case. A first field above 0 only shows the message
                    // in a toast; 0 or below opens the countdown with the second field as title
                    // and the third as its length. For example, "0,Blocked,900" gives a 900-second
                    // countdown.
                    String[] separated = error.split(",");
                    if (Integer.valueOf(separated[0]) > 0) {
                        Toast.makeText(SmsRegulationActivity.this, separated[1], Toast.LENGTH_SHORT).show();
                    } else {

                        countDownDialog(separated[1], separated[2]);

                    }


                }
            });
        } else
            Toast.makeText(this, LanguageManager.getLanguageStringValue("smsCodeRequired"), Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiverSMS);
    }

    public void processReceiver(Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        String sms = "";
        // A multipart SMS arrives as several PDUs, and their bodies are joined in order. The whole
        // joined text replaces the code field, not only a code extracted from it.
        for (int i = 0; i < pdus.length; i++) {
            SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) pdus[i]);
            String smsBody = smsMsg.getMessageBody();
            sms += smsBody;

        }
        mCodeEdit.setText(sms);
    }

    @Override
    public void onBackPressed() {

        // super is not called, so Back never closes this screen and only the reminder toast
        // appears.
        Toast.makeText(this, LanguageManager.getLanguageStringValue("pleaseFillCodeFiled"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancelable dialog that counts down error seconds in one-second ticks, writes the
     * remaining time through msFormater and dismisses itself at the end. The initial "15:00" stays
     * until the first tick replaces it; an error of "900" gives 900000 ms.
     */
    private void countDownDialog(String title, String error) {
        final AlertDialog timerDialog = new AlertDialog.Builder(this).create();
        timerDialog.setTitle(title);
        timerDialog.setMessage("15:00");
        timerDialog.setCancelable(false);
        timerDialog.show();
        CountDownTimer mCountDownTimer = new CountDownTimer(Integer.valueOf(error) * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                timerDialog.setMessage(FormaterManager.msFormater.format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                timerDialog.dismiss();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    void initiateViewsWithProperTextLanguage() {

    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one after a successful check, slides the screen out
        // downward.
        overridePendingTransition(R.anim.slide_in_down,
                R.anim.slide_out_down);
    }
}
