/*
 * Builds form-encoded POST requests for customer operations and sends each through the inherited
 * makeAsyncPOSTRequest. These operations are fetching the profile and balance, listing open forex
 * positions, logging in, checking SMS codes, editing profile data and reading stored cards. Two
 * endpoint families are used: the legacy API at api_host/api_path, addressed by MODULE and COMMAND
 * fields, and the platform endpoints on settings_host, which carry the session from getSession.
 * Three methods hand the caller's DoneCallback straight through; the other five parse the response
 * themselves and report through the nested callback interfaces. A successful new-platform login
 * rewrites the shared host settings in AppConfigAndVars.configData, so requests built after it go
 * to the returned host.
 */
package com.ellebex.net.connection;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.ValidationNewPlatformObject;
import com.ellebex.net.config.ValidationObject;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.GenBalanceObj;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.CustomerParser;
import com.ellebex.net.utils.AnalyticsManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps no mutable state of its own; each call builds a fresh parameter list, so one instance can
 * issue several requests in turn.
 */
public class CustomerAPIManager extends BaseConnectionManager {


    /**
     * Field keys mix capitalised and lower-case spellings and are sent exactly as written, so
     * changing a key's case changes the key the server receives.
     */
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";

    private static final String COUNTRY = "Country";
    private static final String CURRENCY = "currency";
    private static final String PHONE = "Phone";

    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";


    public CustomerAPIManager(Context context) {
        super(context);
    }


    /**
     * Requests one customer's record with MODULE=Customer and COMMAND=view, filtered by customerId
     * under the LFILTER key. The callback is called only for a valid response with a body; an
     * invalid or empty response reports nothing to the caller.
     */
    public void getCustomeInfo(int customerId, final CustomerResultCallback customerResultCallback) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("MODULE","Customer"));
        values.add(new BasicNameValuePair("COMMAND", "view"));
        values.add(new BasicNameValuePair("LFILTER[customerId]", String.valueOf(customerId)));

        // Host and path are read at call time, so a host change made by startValidationNewPlatform
        // applies to every request built afterwards.
        String url = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;

        makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 3, values, new GeneralRestClient.DoneCallback() {
            @Override
            public void onDone(final RestResponse result) {
                if (result.isValidResponse() && result.getResponseString() != null) {
                    Runnable myRunnable = new Runnable() {
                        public void run() {
                            // Parsing happens before delivery, so the callback receives a ready
                            // Customer object rather than the raw response string.
                            Customer customer = CustomerParser.parseCustomerInfo(result.getResponseString());
                            customerResultCallback.onCustomerInfoResult(customer);
                        }
                    };
                    Thread t = new Thread(myRunnable);
                    t.run();
                }
            }
        });
    }

    /**
     * The customer is identified to the platform only by the spotsession value; customer_id goes
     * to makeAsyncPOSTRequest but is not added to the form.
     */
    public void getForexOpenPositions(int customer_id, GeneralRestClient.DoneCallback doneCallback) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("spotsession", getSession()));

        String url = AppConfigAndVars.configData.settings_host + "/PlatformAjax/getJsonFile/CustomerData?";
        makeAsyncPOSTRequest(customer_id, prepareUrlForAPIrequest(url), 3, values, doneCallback);
    }


    /**
     * Always sends the customer id; the code field is added only when smsCode is non-null, so a
     * null code sends the id alone.
     */
    public void validateSmSCode(String customerID, String smsCode, final CustomerAPIManager.ValidationNewPlatformResultCallback validationResultCallback) {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("customerId", customerID));
        if (smsCode != null) {
            values.add(new BasicNameValuePair("code", smsCode));
        }
        String url = prepareUrlForAPIrequest(AppConfigAndVars.configData.settings_host + "/RPC/SmsCode");
        // No customer id is passed here; -1 is given in its place.
        makeAsyncPOSTRequest(-1, url, 3, values, new GeneralRestClient.DoneCallback() {
            @Override
            public void onDone(RestResponse result) {
                if (result.isValidResponse()) {
                    if (result.getResponseString() != null) {
                        // On a failed JSON status the failure text is three values joined by
                        // commas in a fixed order: triesAvailable, error message, blockedTime, for
                        // example "2,Wrong code,0". Callers must split it in that order. A valid
                        // response with no body calls neither callback.
                        if (BaseParser.parseJasonStatus(result.getResponseString())) {
                            ValidationNewPlatformObject validationObject = CustomerParser.parseValidationNewPlatformResponse(result.getResponseString());
                            validationResultCallback.onValidationResult(validationObject);
                        } else {
                            ValidationNewPlatformObject validationObject = CustomerParser.parseValidationNewPlatformResponse(result.getResponseString());
                            validationResultCallback.onValidationFailed(String.valueOf(validationObject.triesAvailable) + "," + BaseParser.parsePlatformJsonErrorMessage(result.getResponseString()) + "," + String.valueOf(validationObject.blockedTime));
                        }
                    }
                } else {
                    validationResultCallback.onValidationFailed(null);
                }
            }
        });
    }

    /**
     * Chooses the command in a fixed priority: externalLogin wins over isMetaTraderAccount. With
     * externalLogin set, server is not sent and the credentials go under user and password instead
     * of the FILTER[...] keys.
     */
    public void startValidation(final String username, String password, boolean isMetaTraderAccount, String server, final ValidationResultCallback validationResultCallback) {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("MODULE","Customer"));

        if(AppConfigAndVars.configData.externalLogin) {
            values.add(new BasicNameValuePair("COMMAND", "validateMobile"));
            values.add(new BasicNameValuePair("user", username));
            values.add(new BasicNameValuePair("password", password));
        } else if(isMetaTraderAccount) {
            values.add(new BasicNameValuePair("COMMAND", "validateMT"));
            values.add(new BasicNameValuePair("FILTER[server]", server));
            values.add(new BasicNameValuePair("FILTER[email]", username));
            values.add(new BasicNameValuePair("FILTER[password]", password));
        } else {
            values.add(new BasicNameValuePair("COMMAND","validate"));
            values.add(new BasicNameValuePair("FILTER[email]", username));
            values.add(new BasicNameValuePair("FILTER[password]", password));
        }
        String url = prepareUrlForAPIrequest(AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path);
        makeAsyncPOSTRequest(-1, url, 3, values, new GeneralRestClient.DoneCallback() {
            @Override
            public void onDone(RestResponse result) {
                if (result.isValidResponse()) {
                    if (result.getResponseString() != null) {
                        boolean isOk = false;
                        StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
                        // Success needs both the connection flag and the operation flag. Only then
                        // is the response parsed and three analytics events sent, all before the
                        // caller's callback, so a failure inside analytics stops the callback from
                        // being reached.
                        if (statusObj.isConnectionSuccessful && statusObj.isOperationStatusOK) {
                            isOk = true;

                            ValidationObject validationObject = CustomerParser.parseValidationResponse(result.getResponseString());
                            AnalyticsManager.MAtAnalyticsSendEventLogin("successfulLogin", String.valueOf(validationObject.id), validationObject.FirstName + " " + validationObject.LastName, username );
                            AnalyticsManager.AppsFlyerAnalyticsSendEventLogin(context, "successfulLogin", "", String.valueOf(validationObject.id) + " : " + validationObject.FirstName + " "+ validationObject.LastName);
                            AnalyticsManager.fireBaseAnalyticsSendEvent(context, "successfulLogin", "null", String.valueOf(validationObject.id));
                            // The extra AppsFlyer pixel is sent only when the internovus config
                            // flag is set.
                            if (AppConfigAndVars.configData.internovus) {
                                AnalyticsManager.AppsFlyerNewAccountInternovusPixel();
                            }
                            validationResultCallback.onValidationResult(validationObject);
                        }
                        // The failure message comes from the XML error parser. An invalid response
                        // or an empty body yields a null message, so onValidationFailed
                        // implementations must accept null.
                        if (!isOk) {
                            validationResultCallback.onValidationFailed(BaseParser.parseApiXmlErrorMessage(result.getResponseString()));
                        }
                    } else {
                        validationResultCallback.onValidationFailed(null);
                    }
                } else {
                    validationResultCallback.onValidationFailed(null);
                }
            }
        });
    }

    /**
     * Sends email, password, sourcePlatform=Android and the current session. The server field is
     * added only for MetaTrader accounts and is otherwise left out even when non-null.
     */
    public void startValidationNewPlatform(String username, String password, boolean isMetaTraderAccount, String server, final ValidationNewPlatformResultCallback validationResultCallback) {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("email", username));
        values.add(new BasicNameValuePair("password", password));
        values.add(new BasicNameValuePair("sourcePlatform", "Android"));
        values.add(new BasicNameValuePair("spotsession", getSession()));

        if (isMetaTraderAccount) {
            values.add(new BasicNameValuePair("server", server));
        }
        String url = prepareUrlForAPIrequest(AppConfigAndVars.configData.settings_host + "/Login/login/1");
        makeAsyncPOSTRequest(-1, url, 3, values, new GeneralRestClient.DoneCallback() {
            @Override
            public void onDone(RestResponse result) {
                if (result.isValidResponse()) {
                    if (result.getResponseString() != null) {
                        if (BaseParser.parseJasonStatus(result.getResponseString())) {
                            ValidationNewPlatformObject validationObject = CustomerParser.parseValidationNewPlatformResponse(result.getResponseString());
                            // If the returned host is H, api_host becomes "api-" + H, while
                            // settings_host and site_host become H; api_path is left as it was. A
                            // null or blank host leaves all three settings untouched.
                            if (validationObject.host != null && !validationObject.host.trim().isEmpty()) {
                                AppConfigAndVars.configData.api_host = "api-" + validationObject.host;
                                AppConfigAndVars.configData.settings_host = validationObject.host;
                                AppConfigAndVars.configData.site_host = validationObject.host;
                            }
                            validationResultCallback.onValidationResult(validationObject);
                        } else {
                            // The failed-login text comes from
                            // CustomerParser.parsePlatformJsonErrorMessage; unlike
                            // validateSmSCode, no tries or block time are joined in.
                            validationResultCallback.onValidationFailed(CustomerParser.parsePlatformJsonErrorMessage(result.getResponseString()));
                        }
                    }
                } else {
                    validationResultCallback.onValidationFailed(null);
                }
            }
        });
    }

    /**
     * Only non-null arguments become form fields, in a fixed order. Passing null leaves a field
     * out of the request entirely, while an empty string is still sent as an empty value.
     */
    public void updateCustomerData(int customer_Id, String firstname, String lastName, String email, String phone, String country, String currency, String password, String isDemo, GeneralRestClient.DoneCallback doneCallback) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("MODULE", "Customer"));
        values.add(new BasicNameValuePair("COMMAND", "edit"));
        if (firstname != null) {
            values.add(new BasicNameValuePair(FIRST_NAME, firstname));
        }
        if (lastName != null) {
            values.add(new BasicNameValuePair(LAST_NAME, lastName));
        }
        if (email != null) {
            values.add(new BasicNameValuePair(EMAIL, email));
        }
        if (country != null) {
            values.add(new BasicNameValuePair(COUNTRY, country));
        }
        if (currency != null) {
            values.add(new BasicNameValuePair(CURRENCY, currency));
        }
        if (phone != null) {
            values.add(new BasicNameValuePair(PHONE, phone));
        }
        if (password != null) {
            values.add(new BasicNameValuePair(PASSWORD, password));
        }
        if (isDemo != null) {
            values.add(new BasicNameValuePair("isDemo", isDemo));
        }
        String url = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
        // customer_Id is handed to makeAsyncPOSTRequest but is not among the form fields of this
        // edit request.
        makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 3, values, doneCallback);
    }


    /**
     * Filters by customer under the FILTER key, whereas getCustomeInfo uses LFILTER; the key must
     * match what each module accepts.
     */
    public void getCreditCardUser(int customer_Id, GeneralRestClient.DoneCallback doneCallback) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("MODULE", "CreditCardUser"));
        values.add(new BasicNameValuePair("COMMAND", "view"));
        values.add(new BasicNameValuePair("FILTER[customerId]", String.valueOf(customer_Id)));

        String url = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
        makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 2, values, doneCallback);
    }

    /**
     *
     * @param customerId The specific customer id for which we want to get the balance
     * @param balanceResultListener A callback when the balance is loaded. Can be null if no callback is required
     */
    public void getCustomerBalance(int customerId, final CustomerBalanceResultCallback balanceResultListener) {
        // Asks the legacy API for the balance with MODULE=Customer and COMMAND=getBalance, passing
        // customerId as a plain field rather than a filter.
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("MODULE","Customer"));
        values.add(new BasicNameValuePair("COMMAND", "getBalance"));
        values.add(new BasicNameValuePair("customerId", String.valueOf(customerId)));

        String url = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
        makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 2, values, new GeneralRestClient.DoneCallback() {
            @Override
            public void onDone(final RestResponse result) {
                class MyRunnable implements Runnable {
                    public void run() {
                        while(true){
                            //TODO this will crush if Backend returns string instead of double
                            GenBalanceObj balanceObj = CustomerParser.parseCustomerBalance(result.getResponseString());
                            if (balanceObj!=null&&balanceObj.equity != null && !balanceObj.balance.equals("")) {
                                // Normalises the balance text through BigDecimal:
                                // stripTrailingZeros then toPlainString, so "150.500" becomes
                                // "150.5" and "1.0E3" becomes "1000" rather than scientific
                                // notation.
                                String value = new BigDecimal(balanceObj.balance).stripTrailingZeros().toPlainString().trim();
                                // With no current customer, nothing is stored and the listener is
                                // not called, even when a balance was parsed. The id written
                                // through updateAsynchronuslyCustomerBalance is the current
                                // customer's id, not the customerId argument.
                                if (DataManager.currentCustomer != null) {
                                    DataManager.currentCustomer.accountBalance = value;

                                    DataManager.updateAsynchronuslyCustomerBalance(String.valueOf(DataManager.currentCustomer.id), value);

                                    if (balanceResultListener != null) {
                                        balanceResultListener.onBalanceResult(value);
                                    }
                                }
                            }
                            return;
                        }
                    }
                }

                Thread t = new Thread(new MyRunnable());
                t.run();
            }
        });
    }



    /*----------------------------------------------------------------------------------------*/
    /*----------------------------------------------------------------------------------------*/
    /*----------------------------------------------------------------------------------------*/
    /*------------------------------Results Call Backs Declarations---------------------------*/
    /*----------------------------------------------------------------------------------------*/
    /*----------------------------------------------------------------------------------------*/

    // OLD PLATFORM
    public interface ValidationResultCallback {
        public void onValidationResult(ValidationObject validationObj);
        /**
         * Receives null when the response was invalid or had no body, and the parsed XML error
         * text otherwise.
         */
        public void onValidationFailed(String validationMsgObj);
    }

    public interface LoginResultCallback {
        /**
         * Declared alongside the validation callbacks; nothing in this class calls it.
         */
        public void onLoginResult(Customer customer);
    }

    // NEW PLATFORM
    public interface ValidationNewPlatformResultCallback {
        public void onValidationResult(ValidationNewPlatformObject validationObj);
        /**
         * From validateSmSCode the message is the comma-joined tries, error and block-time triple;
         * from startValidationNewPlatform it is the parsed error text. Both pass null for an
         * invalid response.
         */
        public void onValidationFailed(String validationMsgObj);
    }

    public interface CustomerResultCallback {
        public void onCustomerInfoResult(Customer customer);
    }

    public interface CustomerBalanceResultCallback {
        /**
         * Receives the balance as plain decimal text with trailing zeros stripped, the same value
         * stored on the current customer.
         */
        public void onBalanceResult(String balanceResponseObj);
    }



    /**
     * Values for the deposit method field; "creditCard" is the same string DepositAPIManager sends
     * as its CREDIT_CARD method.
     */
    public static final String CUSTOMER_DEPOSIT_TYPE_BONUS = "bonus";
    public static final String CUSTOMER_DEPOSTI_TYPE_CREDIT_CARD = "creditCard";

}
