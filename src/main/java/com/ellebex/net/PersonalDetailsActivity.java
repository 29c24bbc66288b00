/*
 * Shows and edits the six detail fields of DataManager.currentCustomer, which this screen reads
 * and, once the server accepts a change, writes back. onCreate builds a title and edit field for
 * each field, in a fixed order, and closes at once when no customer is logged in. Which fields
 * accept input comes from AppConfigAndVars.configData.editableFields. saveChanges collects only
 * the edited values, checks them, shows a blocking loading dialog and sends them. The reply either
 * copies the sent values onto the customer and stores them, or is turned into an error message or
 * a return to login.
 */
package com.ellebex.net;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.Validator;

import java.util.LinkedHashMap;

/**
 * The logged-in customer's details. The fields named in configData.editableFields (by their API
 * names: FirstName, LastName, email, Phone, Country, currency) can be edited; Save sends only the
 * edited ones through CustomerAPIManager.updateCustomerData and keeps them on the customer once
 * the server accepts them.
 */
public class PersonalDetailsActivity extends BaseLoadingDialogActivity {

	/**
	 * API names of the customer fields; they are the keys of fieldViews and fieldTitles and are
	 * matched, ignoring case, against the configured editable fields.
	 */
	private static final String FIELD_FIRST_NAME = "FirstName";
	private static final String FIELD_LAST_NAME = "LastName";
	private static final String FIELD_EMAIL = "email";
	private static final String FIELD_PHONE = "Phone";
	private static final String FIELD_COUNTRY = "Country";
	private static final String FIELD_CURRENCY = "currency";

	private TextView titleView;
	private Button saveButton;
	private LinearLayout fieldsHolder;
	private CustomerAPIManager customerAPIManager;
	// API field name -> its edit field, in display order
	private final LinkedHashMap<String, EditText> fieldViews = new LinkedHashMap<String, EditText>();
	/**
	 * Same keys as fieldViews; the titles get their text only in
	 * initiateViewsWithProperTextLanguage, after the language is known.
	 */
	private final LinkedHashMap<String, TextView> fieldTitles = new LinkedHashMap<String, TextView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_details_activity_layout);
		customerAPIManager = new CustomerAPIManager(this);

		titleView = (TextView) findViewById(R.id.personalDetailsTitleView);
		fieldsHolder = (LinearLayout) findViewById(R.id.personalDetailsFieldsHolder);
		saveButton = (Button) findViewById(R.id.personalDetailsSaveBt);

		// With no logged-in customer there is nothing to show, and saveChanges would have no
		// customer to read.
		Customer customer = DataManager.currentCustomer;
		if (customer == null) {
			finish();
			return;
		}
		addField(FIELD_FIRST_NAME, customer.FirstName, InputType.TYPE_CLASS_TEXT);
		addField(FIELD_LAST_NAME, customer.LastName, InputType.TYPE_CLASS_TEXT);
		addField(FIELD_EMAIL, customer.email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		addField(FIELD_PHONE, customer.phone, InputType.TYPE_CLASS_PHONE);
		addField(FIELD_COUNTRY, customer.Country, InputType.TYPE_CLASS_TEXT);
		addField(FIELD_CURRENCY, customer.currency, InputType.TYPE_CLASS_TEXT);

		// Save is hidden unless at least one of the six fields is editable, e.g. when
		// editableFields is null.
		saveButton.setVisibility(hasEditableField() ? View.VISIBLE : View.GONE);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});
	}

	/**
	 * Adds a title and an edit field to the holder and keeps both under the field's API name; a
	 * null value shows as empty text.
	 */
	private void addField(String name, String value, int inputType) {
		TextView title = new TextView(this);
		EditText field = new EditText(this);
		field.setText(value != null ? value : "");
		field.setInputType(inputType);
		boolean editable = isEditable(name);
		// Read-only fields are both disabled and not focusable, so they can neither be typed in
		// nor take the cursor.
		field.setEnabled(editable);
		field.setFocusable(editable);
		fieldsHolder.addView(title);
		fieldsHolder.addView(field);
		fieldTitles.put(name, title);
		fieldViews.put(name, field);
	}

	/**
	 * Entries are trimmed and compared ignoring case, so a configured " phone " makes the "Phone"
	 * field editable; a null list makes every field read-only.
	 */
	private boolean isEditable(String name) {
		if (AppConfigAndVars.configData.editableFields == null) {
			return false;
		}
		for (String editable : AppConfigAndVars.configData.editableFields) {
			if (editable.trim().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasEditableField() {
		for (String name : fieldViews.keySet()) {
			if (isEditable(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		titleView.setText(LanguageManager.getLanguageStringValue(LanguageManager.PERSONAL_DETAILS));
		saveButton.setText(LanguageManager.getLanguageStringValue(LanguageManager.SAVE_CHANGES));
		setTitleText(FIELD_FIRST_NAME, "firstName");
		setTitleText(FIELD_LAST_NAME, "lastName");
		setTitleText(FIELD_EMAIL, "email");
		setTitleText(FIELD_PHONE, "phoneNumberTitle");
		setTitleText(FIELD_COUNTRY, LanguageManager.COUNTRY);
		setTitleText(FIELD_CURRENCY, "currency");
	}

	private void setTitleText(String name, String key) {
		TextView title = fieldTitles.get(name);
		if (title != null) {
			title.setText(LanguageManager.getLanguageStringValue(key));
		}
	}

	/**
	 * The value of an editable field that differs from the customer's, else null (left out of the
	 * request).
	 */
	private String getChangedValue(String name, String currentValue) {
		EditText field = fieldViews.get(name);
		if (field == null || !isEditable(name)) {
			return null;
		}
		// Compares the trimmed text with the customer's value, where null counts as "": " Ann "
		// against "Ann" gives null (unchanged), "Anna" gives "Anna", and an emptied field gives
		// "".
		String value = field.getText().toString().trim();
		return value.equals(currentValue != null ? currentValue : "") ? null : value;
	}

	private void saveChanges() {
		final Customer customer = DataManager.currentCustomer;
		final String firstName = getChangedValue(FIELD_FIRST_NAME, customer.FirstName);
		final String lastName = getChangedValue(FIELD_LAST_NAME, customer.LastName);
		final String email = getChangedValue(FIELD_EMAIL, customer.email);
		final String phone = getChangedValue(FIELD_PHONE, customer.phone);
		final String country = getChangedValue(FIELD_COUNTRY, customer.Country);
		final String currency = getChangedValue(FIELD_CURRENCY, customer.currency);

		// Nothing edited: no request is sent and no message is shown.
		if (firstName == null && lastName == null && email == null && phone == null && country == null && currency == null) {
			return;
		}
		// An edited first or last name may not be left empty; the first name is reported first
		// when both are empty.
		if ((firstName != null && firstName.isEmpty()) || (lastName != null && lastName.isEmpty())) {
			ToastMessageManager.printShortToastMessage(this, LanguageManager.getLanguageStringValue(firstName != null && firstName.isEmpty()
					? LanguageManager.MISSING_FIRST_NAME : LanguageManager.MISSING_LAST_NAME));
			return;
		}
		// The email is checked only when it was edited, so an unchanged stored address is never
		// validated here.
		if (email != null && !Validator.isValidEmail(email)) {
			ToastMessageManager.printShortToastMessage(this, LanguageManager.getLanguageStringValue("invalidEmail"));
			return;
		}
		if (phone != null && phone.isEmpty()) {
			ToastMessageManager.printShortToastMessage(this, LanguageManager.getLanguageStringValue(LanguageManager.MISSING_PHONE_NUMBER));
			return;
		}

		showLoadingDialog(LanguageManager.getLanguageStringValue(LanguageManager.LOADING_PLEASE_WAIT), false);
		// Null arguments are fields left out of the update; the two trailing nulls are passed as
		// nothing for the remaining parameters.
		customerAPIManager.updateCustomerData(customer.id, firstName, lastName, email, phone, country, currency, null, null,
				new GeneralRestClient.DoneCallback() {
					@Override
					public void onDone(RestResponse result) {
						removeLoadingDialog();
						// A transport failure or an empty body shows the generic server error
						// without touching the customer.
						if (!result.isValidResponse() || result.getResponseString() == null) {
							NotificationDialog.showServerErrorNotification(PersonalDetailsActivity.this);
							return;
						}
						StatusObj status = BaseParser.parseStatus(result.getResponseString());
						// Only the values that were sent are copied onto the shared customer
						// object, then saved to the local database in the background.
						if (status.isConnectionSuccessful && status.isOperationStatusOK) {
							if (firstName != null) {
								customer.FirstName = firstName;
							}
							if (lastName != null) {
								customer.LastName = lastName;
							}
							if (email != null) {
								customer.email = email;
							}
							if (phone != null) {
								customer.phone = phone;
							}
							if (country != null) {
								customer.Country = country;
							}
							if (currency != null) {
								customer.currency = currency;
							}
							DataManager.updateCustomerInfoAsynchronuslyToDB(customer);
							ToastMessageManager.printShortToastMessage(PersonalDetailsActivity.this, LanguageManager.getLanguageStringValue("successfullyUpdated"));
						} else {
							String key = BaseParser.parseApiXmlErrorMessage(result.getResponseString());
							// An error without a readable key falls back to the generic server
							// error; "parametersMissing" sends the user back to login; any other
							// key is shown as its localised text.
							if (key == null) {
								NotificationDialog.showServerErrorNotification(PersonalDetailsActivity.this);
							} else if ("parametersMissing".equals(key)) {
								returnToLogin();
							} else {
								ToastMessageManager.printShortToastMessage(PersonalDetailsActivity.this, LanguageManager.getLanguageStringValue(key));
							}
						}
					}
				});
	}
}
