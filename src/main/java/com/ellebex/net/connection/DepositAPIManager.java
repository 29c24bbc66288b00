/*
 * Builds POST requests that move money or manage stored cards: demo and card deposits, card
 * cancellation, withdrawal requests and their cancellation, and a filtered transaction-history
 * query. Deposits and card changes go to the legacy API at api_host/api_path with MODULE and
 * COMMAND fields. Withdrawal and history calls go to settings_host paths and carry the session
 * from getSession with sourcePlatform=Android. Every method hands the caller's DoneCallback to
 * makeAsyncPOSTRequest untouched, so parsing the response is left to each caller.
 */
package com.ellebex.net.connection;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DepositAPIManager extends BaseConnectionManager {

    /**
     * Sent as the method field for both card deposit paths; it equals
     * CustomerAPIManager.CUSTOMER_DEPOSTI_TYPE_CREDIT_CARD.
     */
    protected static final String CREDIT_CARD = "creditCard";

    public DepositAPIManager(Context context) {
        super(context);
    }


    /**
     * depositType is sent as the method field without any check, so callers supply a value such as
     * CustomerAPIManager.CUSTOMER_DEPOSIT_TYPE_BONUS. The amount is forwarded as the caller's
     * text.
     */
    public void depositMoneyToCustomerAccountDemo(String depositType, int customer_Id, String amount, GeneralRestClient.DoneCallback doneCallback) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("MODULE", "CustomerDeposits"));
        values.add(new BasicNameValuePair("COMMAND", "add"));
        values.add(new BasicNameValuePair("method", depositType));
        values.add(new BasicNameValuePair("customerId", String.valueOf(customer_Id)));
        values.add(new BasicNameValuePair("amount", amount));

        String url = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
        makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
    }
    /**
     * @param fundId if its new credit card then set it to -1, else set to credit card ID
     */
    public void depositWithExistingCreditCard(int customer_Id, String fundId, String amount, String shortCvv, GeneralRestClient.DoneCallback doneCallback) {
        // Uses the same module, command and method as a new-card deposit; a stored card is chosen
        // only through fundId.
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("MODULE", "CustomerDeposits"));
        values.add(new BasicNameValuePair("COMMAND", "add"));
        values.add(new BasicNameValuePair("method", CREDIT_CARD));
        values.add(new BasicNameValuePair("customerId", String.valueOf(customer_Id)));
        values.add(new BasicNameValuePair("fundId", fundId));
        // The short CVV is sent only when hasCvvOnSecondDposit is set; otherwise shortCvv is
        // ignored and the request carries no CVV field.
        if (AppConfigAndVars.configData.hasCvvOnSecondDposit) {
            values.add(new BasicNameValuePair("CVV2/PIN", shortCvv));
        }
        values.add(new BasicNameValuePair("amount", amount));
        String url = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
        makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
    }

    public void depositWithNewCreditCard(int customer_Id, int cardType, String cardNum, String expirationMonth, String expirationYear, String CVVnum,
                                         String firstName, String lastName, String address, String city, String postCode, String country, String state,
                                         String phone, String amount, GeneralRestClient.DoneCallback doneCallback) {
        // fundId is fixed at "-1", the new-card value named in depositWithExistingCreditCard's
        // fundId note, and every card and billing field is sent in full.
        List<NameValuePair> values = new ArrayList<NameValuePair>();

        values.add(new BasicNameValuePair("MODULE", "CustomerDeposits"));
        values.add(new BasicNameValuePair("COMMAND", "add"));
        values.add(new BasicNameValuePair("method", CREDIT_CARD));
        values.add(new BasicNameValuePair("customerId", String.valueOf(customer_Id)));
        values.add(new BasicNameValuePair("fundId", "-1"));
        values.add(new BasicNameValuePair("cardType", String.valueOf(cardType)));
        values.add(new BasicNameValuePair("cardNum", cardNum));
        values.add(new BasicNameValuePair("ExpMonth", expirationMonth));
        values.add(new BasicNameValuePair("ExpYear", expirationYear));
        values.add(new BasicNameValuePair("CVV2/PIN", CVVnum));
        values.add(new BasicNameValuePair("FirstName", firstName));
        values.add(new BasicNameValuePair("LastName", lastName));
        values.add(new BasicNameValuePair("Address", address));
        values.add(new BasicNameValuePair("City", city));
        values.add(new BasicNameValuePair("postCode", postCode));
        values.add(new BasicNameValuePair("Country", country));
        values.add(new BasicNameValuePair("State", state));
        values.add(new BasicNameValuePair("Phone", phone));
        // Currency is not a parameter; it is read from DataManager.getCustomerCurrency when the
        // request is built, so it follows the current customer's setting at that moment.
        values.add(new BasicNameValuePair("currency", DataManager.getCustomerCurrency()));
        values.add(new BasicNameValuePair("amount", amount));
        String url = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
        makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
    }

    /**
     * Deletion is done as an edit: CreditCardUser with status set to "canceled". Only the card id
     * identifies the record, since customer_Id is not among the form fields.
     */
    public void deleteCreditCard(int customer_Id, String creditCard_id, GeneralRestClient.DoneCallback doneCallback) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();

        values.add(new BasicNameValuePair("MODULE", "CreditCardUser"));
        values.add(new BasicNameValuePair("COMMAND", "edit"));
        values.add(new BasicNameValuePair("creditCardId", creditCard_id));
        values.add(new BasicNameValuePair("status", "canceled"));

        String url = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
        makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
    }

    /**
     * The customer is identified by the session rather than by customer_Id. The withdrawal is
     * requested through the action field set to addWithdrawal, and paymentMethod is passed through
     * unchecked.
     */
    public void withdrawalMoney(String paymentMethod, int customer_Id, String amount, GeneralRestClient.DoneCallback doneCallback) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("amount", amount));
        values.add(new BasicNameValuePair("spotsession", getSession()));
        values.add(new BasicNameValuePair("sourcePlatform", "Android"));
        values.add(new BasicNameValuePair("paymentMethod", paymentMethod));
        values.add(new BasicNameValuePair("action", "addWithdrawal"));

        String url = AppConfigAndVars.configData.settings_host + "/MyAccount/withdrawalRequest/true/packageMyAccountErrors?en";
        makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
    }

    /**
     * Cancels by transactionId alone, plus the session and source platform, on a settings_host
     * JSON method endpoint.
     */
    public void cancelWithdrawal(String transactionId, int customer_Id, GeneralRestClient.DoneCallback doneCallback) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("spotsession", getSession()));
        values.add(new BasicNameValuePair("sourcePlatform", "Android"));
        values.add(new BasicNameValuePair("transactionId", transactionId));

        String url = AppConfigAndVars.configData.settings_host + "/PlatformAjax/getJsonFile/RunJsonMethod/MyAccount/cancelWithdrawal";
        makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 2, values, doneCallback);
    }

    /**
     * Filter and paging values are sent exactly as given, with no validation or conversion, so the
     * caller must format startTime, endTime, type, limitStart and pageNum as the server expects.
     */
    public void bankingHistorySortBy(String startTime, String endTime, String type, String limitStart, String limitOffset, String pageNum, int customer_Id, GeneralRestClient.DoneCallback doneCallback) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("spotsession", getSession()));
        values.add(new BasicNameValuePair("startTime", startTime));
        values.add(new BasicNameValuePair("sourcePlatform", "Android"));
        values.add(new BasicNameValuePair("endTime", endTime));
        values.add(new BasicNameValuePair("type", type));
        values.add(new BasicNameValuePair("limitStart", limitStart));
        values.add(new BasicNameValuePair("limitOffset", "15"));
        values.add(new BasicNameValuePair("pageNum", pageNum));

        String url = AppConfigAndVars.configData.settings_host + "/PlatformAjax/getJsonFile/RunJsonMethod/MyAccount/getTransactionsFiltered?lang=en";
        makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
    }

}
