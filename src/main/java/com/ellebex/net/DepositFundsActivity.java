/*
 * Deposit screen whose header icon is picked from the integer depositType extra; only type 2
 * builds an interactive credit-card form. For that form, onResume asks the server for the user's
 * saved cards and stores them in userSavedCreditCardList with a dummy "add new card" entry at the
 * end. The picked entry decides newCreditCardMode and pickedCreditCardIndex. The deposit button
 * checks the amount against a per-currency minimum and a fixed cap, then startDepositProcess sends
 * either full new-card details or the saved card's fund id through DepositAPIManager. Callbacks
 * parse the status, show result dialogs, send analytics and refresh the balance. Billing-state
 * choices come from a raw JSON file parsed on a background thread started in onStart.
 */
package com.ellebex.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellebex.net.BaseLoadingDialogActivity.OnNotificationCloseCallback;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.VisitorData;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.CustomerAPIManager.CustomerResultCallback;
import com.ellebex.net.connection.DepositAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.GeneralRestClient.DoneCallback;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.CreditCardType;
import com.ellebex.net.datamng.CreditCardUser;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.NotificationDialog;
import com.ellebex.net.facebook.FaceBookManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.CustomerParser;
import com.ellebex.net.utils.AnalyticsManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositFundsActivity extends BasePickerActivity implements OnClickListener
{
	//general
	private DepositAPIManager depositAPIManager;
	/**
	 * Used to fetch saved cards in reloadUserCreditCards and to refresh the balance after a
	 * successful deposit.
	 */
	private CustomerAPIManager customerAPIManager;
	/**
	 * Read from the "depositType" intent extra and -1 when absent; it sets the header icon, and
	 * only value 2 builds the card form and triggers saved-card reloads in onResume.
	 */
	private int depositType;
	private Button depositBt,backToTradeButton;
	
	//credit card generics
	private EditText cvvEditBox,creditcardNumEditBox,depositAmountEditBox,shortCvvEditBox;
	/**
	 * Billing fields that are filled only for a new card. They sit in the additionalFileds
	 * container, which is hidden while a saved card is selected.
	 */
	private EditText lastNameEditBox, firstNameEditBox, addressEditBox,cityEditBox, postalCodeEditBox, phoneEditBox;
	/**
	 * Labels that show the current picker choices. The matching String/int fields hold the values
	 * that are actually sent.
	 */
	private AutofitTextView expirationDateMonth,expirationDateYear,builingCountryName,creditCardTypeName,creditCardName,builingStateName;
	/**
	 * Arrow buttons beside each label; onClick treats a label and its button as the same trigger.
	 */
	private ImageButton expirationDateMonthBt,expirationDateYearBt,builingCountryBt,creditCardTypeBt,creditCardPickBt,builingStateBt;
	/**
	 * Month texts come from a string resource and the years are the current year plus the next
	 * eleven. Both are parsed with Integer.valueOf in isValidInput, so every entry must be
	 * numeric.
	 */
	private List<String> months,years;
	/**
	 * shortCvv is bound only when the second-deposit CVV config flag is set. Every use checks that
	 * same flag first.
	 */
	private LinearLayout additionalFileds,shortCvv,stateViewLay,creditCardDeleteButton;
	/**
	 * Built once on the first type pick and then reused, since creditCardtypes does not change
	 * after initCredicardView.
	 */
	private AlertDialog creditCardTypeDialog;
	/**
	 * Rebuilt on every state pick because statesList changes with the billing country.
	 */
	private AlertDialog stateDialog;
	private TextView creditCardDeleteButtonInnerText;
	private ScrollView depositScrollView;
	/**
	 * Card types from config, or six built-in entries when config has none. Index 0 supplies the
	 * default type.
	 */
	private ArrayList<CreditCardType> creditCardtypes;
	/**
	 * After a reload this holds the server cards in order, followed by one dummy entry (isDumy)
	 * that stands for "add new card". It is never left without the dummy once a reload succeeds.
	 */
	private ArrayList<CreditCardUser> userSavedCreditCardList=new ArrayList<CreditCardUser>();
	/**
	 * cardTypeId of the chosen type. It is sent only with a new-card deposit.
	 */
	private int  typeOfCreditCard;
	/**
	 * Index into userSavedCreditCardList of the selected entry. Deletion and existing-card
	 * deposits both read it, so it must match the view shown.
	 */
	private int pickedCreditCardIndex;
	/**
	 * Country id mapped to an object of state code to state name. It is written by the onStart
	 * background thread and read on the UI thread in loadProperStateList.
	 */
	private volatile JSONObject states;

	//other
	private String stateCode="n/a";
	/**
	 * Hold the picked month and year texts, not the label contents. populateCreditCardFileds seeds
	 * them with the first entry of each list.
	 */
	private String expirationMonth="",expirationYear="";
	/**
	 * Empty until a billing country is picked or prefilled from visitor data. checkEmptyFileds
	 * rejects a new-card deposit while it is still empty.
	 */
	private String bilingCountryId="";
	/**
	 * Last amount text read from the amount box. The analytics senders and the success callbacks
	 * read it after the request, so it must be set before the request is sent.
	 */
	private String mDepositAmount="";
	/**
	 * 0 means no minimum is configured for the customer's currency, and the deposit button then
	 * skips the amount range check.
	 */
	private float minimumDepositAmount=0;
	/**
	 * true while the full new-card form is shown. It selects the branch taken in
	 * startDepositProcess.
	 */
	private boolean newCreditCardMode=false;
	/**
	 * Read from the "isFromTrade" extra. It decides whether "back to trade" just finishes or
	 * relaunches the main tab screen.
	 */
	private boolean isFromTrade=false;
	/**
	 * States for the current billing country in the order read from the JSON object, shown by
	 * startStatePicker.
	 */
	private ArrayList<State> statesList=new ArrayList<DepositFundsActivity.State>();
	
	/**
	 * Each start begins an analytics session and re-reads the states file on a new thread. This
	 * replaces states when the parse succeeds.
	 */
	public void onStart() 
	{
	    super.onStart();
	    AnalyticsManager.flurryAnalyticsStart(this);
	    
	    //open the states data file
	    final Thread thread = new Thread(new Runnable() 
		{
			    @Override
			    public void run() 
			    {
			    	openStatesDataFile();
			    }
		 });
	    // The thread is not joined, so a country picked before parsing finishes finds states null
	    // and hides the state row.
	    thread.start();
	    
	 }
	
	public void onStop()
	{
	    super.onStop();
	    AnalyticsManager.flurryAnalyticsStop(this);
	}
	
	/**
	 * Creates both API managers and binds the header. It sets the icon from depositType and builds
	 * the card form only for type 2. It then loads the minimum amount for the customer's currency.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		depositAPIManager=new DepositAPIManager(this);
		customerAPIManager=new CustomerAPIManager(this);
		/* Hide virtual keyboard on activity start! */
		this.getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		setContentView(R.layout.deposit_funds_layout);
		
		//get the intent and the needed extras
		final Intent intent = getIntent();
		if (intent != null)
		{
			// -1 matches no case in the switch below, so the screen keeps its layout defaults.
			depositType=intent.getIntExtra("depositType", -1);
			isFromTrade=intent.getBooleanExtra("isFromTrade",false);
		}
			
		
		//title bar
		TextView textview=(TextView)findViewById(R.id.deposit_MainTitleView);
		ImageView imageView=(ImageView)findViewById(R.id.deposit_mainImageView);
		textview.setText(LanguageManager.getLanguageStringValue("depositFunds"));
		depositBt=(Button)findViewById(R.id.deposit_DepositBt);
		depositBt.setText(LanguageManager.getLanguageStringValue("deposit"));
		depositBt.setOnClickListener(new OnClickListener() 
		{
	            @Override
	            public void onClick(View v) 
	            {
	            	// Example with a minimum of 50: "30" shows the minimum message, "abc" parses
	            	// to -1 and shows the same message, and "200" passes to the cap check.
	            	if (minimumDepositAmount>0)
	            	{
	            		mDepositAmount=depositAmountEditBox.getEditableText().toString();
	            		// Text that is not a number fails the check, and the check runs
	            		// only when a positive minimum is configured. With a minimum of 0 the
	            		// amount goes straight to startDepositProcess unchecked.
	            		float amount=-1;
	            		try { amount=Float.valueOf(mDepositAmount); } catch (NumberFormatException e) {}
	            		if (!mDepositAmount.equals("") && amount>=minimumDepositAmount)
	            		{
	            			// Amounts up to 100000000 proceed. Larger ones show the maximum
	            			// message with the customer's currency sign.
	            			if (amount<=100000000)
	    						startDepositProcess();
	    					else
	    					{
	    						NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("maximumDepositAmount")+" "+DataManager.getCustomerCurrencySign()+"100000000");
	    					}
	            		}
	            		else
	            		{
	            			NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("minimumDepositAmount")+" "+DataManager.getCustomerCurrencySign()+String.valueOf(minimumDepositAmount));
	            		}
    					
	            	}
	            	else
	            	{
	            		startDepositProcess();
	            	}
	            }
		});
		
		backToTradeButton=(Button)findViewById(R.id.backToTraidingBt3);
		backToTradeButton.setText(LanguageManager.getLanguageStringValue("backToTrade"));
		backToTradeButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Coming from trade, finishing returns to the caller. Otherwise the main tab
				// activity is brought back with CLEAR_TOP, which removes the activities above it.
				if (isFromTrade)
				{
					finish();
				}
				else
				{
					Intent intent = new Intent(DepositFundsActivity.this ,MainTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}
			}
		});
		
		
		// Bound for every type because loadProperStateList shows or hides this row.
		stateViewLay=(LinearLayout)findViewById(R.id.stateView_Layout);

		//setup based on deposit type
		switch (depositType) 
		{
			case 1:
			{
				imageView.setImageResource(R.drawable.funds_bankwiretransfer_icon);
				
				break;
			}
			case 2:
			{
				// Case 2 is the credit-card flow.
				imageView.setImageResource(R.drawable.funds_creditcard_icon);
				// initCredicardView must run here, before onResume, because the reload there
				// assumes all card views are bound.
				initCredicardView();
				break;
			}
			case 3:
			{
				imageView.setImageResource(R.drawable.funds_cashu_icon);
				break;
			}
			case 4:
			{
				imageView.setImageResource(R.drawable.funds_creditordebit_icon);
				break;
			}
			case 5:
			{
				imageView.setImageResource(R.drawable.funds_moneybookers_icon);
				break;
			}
			case 6:
			{
				imageView.setImageResource(R.drawable.funds_webmoney_icon);
				break;
			}
			case 7:
			{
				imageView.setImageResource(R.drawable.funds_westernunion_icon);
				
				break;
			}
			default:
				break;
		}
		
		//if the minimum amount can't be read from the config, it stays 0.
		//so if the amount is set, it is taken
		if (AppConfigAndVars.configData.minDepositAmmounts!=null && AppConfigAndVars.configData.minDepositAmmounts.size()>0)
		{
			// The map is keyed by the customer's currency code. A currency with no entry leaves
			// the minimum at 0, and the stored text must be numeric for Float.valueOf.
			String amount=AppConfigAndVars.configData.minDepositAmmounts.get(DataManager.getCustomerCurrency());
			if (amount!=null)
			{
				minimumDepositAmount=Float.valueOf(amount);
			}
		}
	}
	
	/**
	 * Sends a delete request for the selected saved card and reloads the list on success. The
	 * reload resets the selection to the first remaining card, or to the new-card form if none
	 * remain.
	 */
	protected void deleteUserCreditCard()
	{
		// Index must be inside the list, and the dummy entry is skipped because it has no server
		// id.
		if (!userSavedCreditCardList.isEmpty() && userSavedCreditCardList.size()>pickedCreditCardIndex)
		{
			if (!userSavedCreditCardList.get(pickedCreditCardIndex).isDumy)
			{
				showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
				depositAPIManager.deleteCreditCard(DataManager.currentCustomer.id, userSavedCreditCardList.get(pickedCreditCardIndex).id, new DoneCallback() 
				{
					@Override
					public void onDone(RestResponse response) 
					{
						// Only dismissing the loading dialog is posted to the UI thread. The
						// notification calls below run on whatever thread delivers the callback.
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run()
							{
								removeLoadingDialog();
							}
						});
						if (response.isValidResponse())
						{
							// A valid response with a null body neither reloads nor shows a
							// message.
							if (response.getResponseString() != null) 
							{
								StatusObj status=BaseParser.parseStatus(response.getResponseString());
								//valid response
								if (status.isConnectionSuccessful)
								{
									if (status.isOperationStatusOK)
									{
										//credit card delete successful
										reloadUserCreditCards();
										
									} 
									else //server status fail
									{
										//credit card delete failed
										NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("unableToDeleteCard"));
										
									}
								} 
								else //invalid connection status
								{
									//credit card delete failed
									NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("unableToDeleteCard"));
								}
							}
						} 
						else //invalid response
						{
							// This generic server error appears when the transport fails. A parsed
							// failure status shows the "unable to delete" text instead.
							NotificationDialog.showServerErrorNotification(DepositFundsActivity.this);
						}
					}
				});
			}	
		}
	}
	
	/**
	 * Builds the credit-card form: picker source lists, card types and field bindings with
	 * localized titles. It registers this activity as click listener for every picker and ends by
	 * filling defaults.
	 */
	private void initCredicardView() 
	{
		//preparing the months and years arrays
		String[] testArray =getResources().getStringArray(R.array.months);
		months=Arrays.asList(testArray);
		// The current year is read in the configured label time zone, so the first year offered
		// follows that zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		int year = calendar.get(Calendar.YEAR);
		years=new ArrayList<String>();
		// Twelve years: a start year Y gives Y, Y+1 ... Y+11, so a past year can never be picked.
		for (int i = 0; i < 12; i++) 
		{
			years.add(String.valueOf(year+i));
		}
		
		//credit card types from the config or the hard coded default
		creditCardtypes=AppConfigAndVars.configData.creditCardsAvailable;
		// Config wins when present, even if it holds a different set of types.
		if (creditCardtypes==null)
		{
			creditCardtypes=new ArrayList<CreditCardType>();
			creditCardtypes.add(new CreditCardType(1,"Diners"));
			creditCardtypes.add(new CreditCardType(2,"Visa"));
			creditCardtypes.add(new CreditCardType(3,"MasterCard"));
			creditCardtypes.add(new CreditCardType(4,"Maestro"));
			creditCardtypes.add(new CreditCardType(5,"CarteBleue"));
			creditCardtypes.add(new CreditCardType(6,"American Express"));
		}
		
		//get the object container fields
		additionalFileds=(LinearLayout)findViewById(R.id.deposit_AdditionalFieldsLay);
		depositScrollView=(ScrollView)findViewById(R.id.deposit_ScrollView);
		
		
		//delete button
		creditCardDeleteButton=(LinearLayout)findViewById(R.id.creditCardsDeleteButton);
		creditCardDeleteButtonInnerText=(TextView)findViewById(R.id.creditCardsDeleteButton_text);
		creditCardDeleteButtonInnerText.setText(LanguageManager.getLanguageStringValue("delete"));
		creditCardDeleteButton.setOnClickListener(this);
		
		//get the string titles in the app from the language manager
		//and set then into their specific UI titles
		TextView textView=(TextView)findViewById(R.id.deposit_creditCardTitle);
		textView.setText(LanguageManager.getLanguageStringValue("creditCard"));
		creditCardName=(AutofitTextView)findViewById(R.id.deposit_creditCardPick);
		creditCardName.setOnClickListener(this);
		creditCardPickBt=(ImageButton)findViewById(R.id.deposit_creditCardBt);
		creditCardPickBt.setOnClickListener(this);
		
		textView=(TextView)findViewById(R.id.deposit_DepositAmountTitle);
		textView.setText(LanguageManager.getLanguageStringValue("depositAmount"));
		depositAmountEditBox=(EditText)findViewById(R.id.deposit_AmountTextBox);
		
		// short CVV
		if (AppConfigAndVars.configData.hasCvvOnSecondDposit)
		{
			shortCvv=(LinearLayout)findViewById(R.id.short_cvv_layout);
			textView=(TextView)findViewById(R.id.deposit_shortCvvTitle);
			textView.setText(LanguageManager.getLanguageStringValue("cvv"));
			shortCvvEditBox=(EditText)findViewById(R.id.deposit_shortCvvTextBox);
		}
		
		
		textView=(TextView)findViewById(R.id.deposit_FirsNameTitle);
		textView.setText(LanguageManager.getLanguageStringValue("firstName"));
		firstNameEditBox=(EditText)findViewById(R.id.deposit_FirstNameBox);
		
		textView=(TextView)findViewById(R.id.deposit_LastNameTitle);
		textView.setText(LanguageManager.getLanguageStringValue("lastName"));
		lastNameEditBox=(EditText)findViewById(R.id.deposit_LastNameBox);
		
		textView=(TextView)findViewById(R.id.deposit_AddressTitle);
		textView.setText(LanguageManager.getLanguageStringValue("address"));
		addressEditBox=(EditText)findViewById(R.id.deposit_AddressBox);
		
		textView=(TextView)findViewById(R.id.deposit_CityTitle);
		textView.setText(LanguageManager.getLanguageStringValue("city"));
		cityEditBox=(EditText)findViewById(R.id.deposit_CityBox);
		
		textView=(TextView)findViewById(R.id.deposit_PostalCodeTitle);
		textView.setText(LanguageManager.getLanguageStringValue("postalCode"));
		postalCodeEditBox=(EditText)findViewById(R.id.deposit_PostalCodeBox);
		
		textView=(TextView)findViewById(R.id.deposit_PhoneTitle);
		textView.setText(LanguageManager.getLanguageStringValue("phoneNumberTitle"));
		phoneEditBox=(EditText)findViewById(R.id.deposit_PhoneBox);
		
		textView=(TextView)findViewById(R.id.deposit_CreditCardTypeTitle);
		textView.setText(LanguageManager.getLanguageStringValue("typeOfCreditCard"));
		phoneEditBox=(EditText)findViewById(R.id.deposit_PhoneBox);
		
		creditCardTypeName=(AutofitTextView)findViewById(R.id.deposit_CreditCardType);
		creditCardTypeName.setOnClickListener(this);
		creditCardTypeBt=(ImageButton)findViewById(R.id.deposit_CreditCardTypeBt);
		creditCardTypeBt.setOnClickListener(this);
		
		textView=(TextView)findViewById(R.id.deposit_CreditCardNumberTitle);
		textView.setText(LanguageManager.getLanguageStringValue("creditCardNumber"));
		creditcardNumEditBox=(EditText)findViewById(R.id.deposit_CreditCardNumBox);
		
		textView=(TextView)findViewById(R.id.deposit_CvvTitle);
		textView.setText(LanguageManager.getLanguageStringValue("cvv"));
		cvvEditBox=(EditText)findViewById(R.id.deposit_CvvBox);
		
		textView=(TextView)findViewById(R.id.deposit_ExpirationDateTitle);
		textView.setText(LanguageManager.getLanguageStringValue("expirationDate"));
		expirationDateMonth=(AutofitTextView)findViewById(R.id.deposit_Month);
		expirationDateMonth.setOnClickListener(this);
		expirationDateMonthBt=(ImageButton)findViewById(R.id.deposit_MonthBt);
		expirationDateMonthBt.setOnClickListener(this);
		expirationDateYear=(AutofitTextView)findViewById(R.id.deposit_Year);
		expirationDateYear.setOnClickListener(this);
		expirationDateYearBt=(ImageButton)findViewById(R.id.deposit_YearBt);
		expirationDateYearBt.setOnClickListener(this);
		
		textView=(TextView)findViewById(R.id.deposit_BillingCountryTitle);
		textView.setText(LanguageManager.getLanguageStringValue("billingCountry"));
		builingCountryName=(AutofitTextView)findViewById(R.id.deposit_BillingCountry);
		builingCountryName.setOnClickListener(this);
		builingCountryBt=(ImageButton)findViewById(R.id.deposit_BillingCountryBt);
		builingCountryBt.setOnClickListener(this);
		
		textView=(TextView)findViewById(R.id.deposit_StateTitle);
		textView.setText(LanguageManager.getLanguageStringValue("billingState"));
		builingStateName=(AutofitTextView)findViewById(R.id.deposit_BillingState);
		builingStateName.setOnClickListener(this);
		builingStateBt=(ImageButton)findViewById(R.id.deposit_BillingStateBt);
		builingStateBt.setOnClickListener(this);

		// Must run last, since it writes into views bound above and reads creditCardtypes, months
		// and years.
		populateCreditCardFileds();
	}
	
	/**
	 * Shared listener for the card form; a label and its arrow button open the same picker.
	 */
	@Override
	public void onClick(View clickView) 
	{
		if (clickView==creditCardName || clickView==creditCardPickBt)
			startUserSavedCreditCardPicker();
		else if (clickView==creditCardTypeName || clickView==creditCardTypeBt)
			startCreditCardTypePicker();
		else if (clickView==expirationDateMonth || clickView==expirationDateMonthBt)
			startMonthPicker();
		else if (clickView==expirationDateYear || clickView==expirationDateYearBt)
			startYearPicker();
		else if (clickView==builingCountryName || clickView==builingCountryBt)
			lounchCountryPicker(true, false);
		else if (clickView==builingStateName || clickView==builingStateBt)
			startStatePicker();
		else if (clickView==creditCardDeleteButton)
			startDeletionConfirmationDialog();
			
	}

	/**
	 * Reloading on every resume means returning to the screen discards a half-made card selection
	 * and shows the first saved card again.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		//facebook tracking SDK initiation
		if (AppConfigAndVars.configData.faceBookAppID!=null && AppConfigAndVars.configData.faceBookAppID.equals(getString(R.string.app_id)))
			FaceBookManager.activateFBAppLogger(this);
		
		//now that everything is inited, we load the user saved credit card into the comboBox
		if (depositType==2)
			reloadUserCreditCards();
	}
	
	/**
	 * Prefills name, city, postal code and phone from the logged-in customer, leaving the address
	 * empty. It then selects the first card type, month and year. creditCardtypes must hold at
	 * least one entry.
	 */
	private void populateCreditCardFileds() 
	{
		if (DataManager.isCurrentActiveUserExist())
		{
			Customer customer=DataManager.currentCustomer;
			firstNameEditBox.setText(customer.FirstName);
			lastNameEditBox.setText(customer.LastName);
			cityEditBox.setText(customer.City);
			postalCodeEditBox.setText(customer.postCode);
			phoneEditBox.setText(customer.phone);
		}

	    creditCardTypeName.setText(creditCardtypes.get(0).cardName);
		typeOfCreditCard=creditCardtypes.get(0).cardTypeId;
	    expirationDateMonth.setText(months.get(0));
	    expirationMonth=months.get(0);
	    expirationDateYear.setText(years.get(0));
	    expirationYear=years.get(0);

	    // Until the reload finishes, index 0 is assumed. The reload replaces it anyway.
	    pickedCreditCardIndex=0;
	}

	protected void startMonthPicker() 
	{
		// Dialog item positions match months indexes one to one.
		CharSequence[] values =months.toArray(new CharSequence[months.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageManager.getLanguageStringValue("pickMonth"));
		builder.setItems(values, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	// Both the label and expirationMonth change together; the label alone is never
		    	// read back.
		    	expirationDateMonth.setText(months.get(item));
		    	expirationMonth=months.get(item);
		    }
		});
		AlertDialog dialog= builder.create();
        dialog.show();
	}
	
	protected void startYearPicker() 
	{
		CharSequence[] values =years.toArray(new CharSequence[years.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageManager.getLanguageStringValue("pickYear"));
		builder.setItems(values, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	expirationDateYear.setText(years.get(item));
		    	expirationYear=years.get(item);
		    }
		});
		AlertDialog dialog= builder.create();
        dialog.show();
	}
	
	protected void startCreditCardTypePicker() 
	{
		if (creditCardTypeDialog==null)
		{
			ArrayList<String> list=new ArrayList<String>();
			// Labels are in creditCardtypes order, so item n maps back to creditCardtypes.get(n).
			for (int i = 0; i < creditCardtypes.size(); i++) 
			{
				list.add(creditCardtypes.get(i).cardName);
			}
			CharSequence[] values =list.toArray(new CharSequence[list.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LanguageManager.getLanguageStringValue("creditCard"));
			builder.setItems(values, new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int item) 
			    {
			    	creditCardTypeName.setText(creditCardtypes.get(item).cardName);
			    	typeOfCreditCard=creditCardtypes.get(item).cardTypeId;
			    }
			});
			creditCardTypeDialog= builder.create();
		}
        // Skips show() when the cached dialog is already open.
        if (creditCardTypeDialog!=null && !creditCardTypeDialog.isShowing())
        	creditCardTypeDialog.show();
	}
	
	protected void startStatePicker() 
	{
		// With an empty statesList the dialog has no items. The row is hidden in that case anyway
		// by loadProperStateList.
		ArrayList<String> list=new ArrayList<String>();
		for (int i = 0; i < statesList.size(); i++) 
		{
			list.add(statesList.get(i).name);
		}
		CharSequence[] values =list.toArray(new CharSequence[list.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LanguageManager.getLanguageStringValue("billingState"));
		builder.setItems(values, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	builingStateName.setText(statesList.get(item).name);
		    	stateCode=statesList.get(item).code;
		    }
		});
		stateDialog= builder.create();
        if (stateDialog!=null && !stateDialog.isShowing())
        	stateDialog.show();
	}
	
	/**
	 * Opens a list of saved cards plus "add new card" only when at least one real card exists,
	 * because size 1 is just the dummy. Choosing an entry switches the form to the new-card or
	 * saved-card view and records the index.
	 */
	protected void startUserSavedCreditCardPicker() 
	{
		if (userSavedCreditCardList.size()>1)
		{
			ArrayList<String> arrayList=new ArrayList<String>();
			// Example: list [A type "2", B type "", dummy] shows two rows, A as "xxxx-... (name of
			// type 2)" and "add new card", with indexes [0, 2].
			final ArrayList<Integer> indexes=new ArrayList<Integer>();
			for (int i = 0; i < userSavedCreditCardList.size(); i++) 
			{
				if (userSavedCreditCardList.get(i).isDumy)
				{
					arrayList.add(LanguageManager.getLanguageStringValue("addNewCreditCard"));
					indexes.add(i);
				}
				else
				{
					// Cards with an empty card type are left out of the list, so each displayed
					// position is mapped back to its index in userSavedCreditCardList. A
					// non-numeric type is shown as "(card)".
					if (!userSavedCreditCardList.get(i).cardType.equals(""))
					{
						try
						{
							//throws if the card type isn't a number
							Integer.parseInt(userSavedCreditCardList.get(i).cardType);
							arrayList.add("xxxx-"+userSavedCreditCardList.get(i).cardNum+" ("+ getCreditCardTypeName(Integer.parseInt(userSavedCreditCardList.get(i).cardType)) +")");
						} catch (NumberFormatException e)
						{
							arrayList.add("xxxx-"+userSavedCreditCardList.get(i).cardNum+" (card)");
						}
						indexes.add(i);
					}
				}
			}
			
			// The row layout's text1 must be an AutofitTextView, because getView casts it before
			// fixing the size at 15sp.
			ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.my_select_dialog_item, android.R.id.text1, arrayList) 
			{
	      		  public View getView(int position, View convertView, ViewGroup parent) 
	      		  {
	      		    View v = super.getView(position, convertView, parent);
	      		  AutofitTextView textView = (AutofitTextView) v.findViewById(android.R.id.text1);
      		      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.0F);
	      		  return v;
	      		  }
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(LanguageManager.getLanguageStringValue("creditCard"));
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int item) 
			    {
			    	// Translate the clicked row back to the list index, since rows for blank-type
			    	// cards were dropped.
			    	int index=indexes.get(item);
			    	pickedCreditCardIndex=index;
			    	if (userSavedCreditCardList.get(index).isDumy)
			    		setNewCredicardFullView();
			    	else
			    		setExistingCredicardView(index);
			    }
			});
			AlertDialog dialog= builder.create();
	        dialog.show();
		}
	}

	/**
	 * Fetches the user's saved cards and rebuilds userSavedCreditCardList. It then shows the first
	 * saved card, or the new-card form when the server returns none or any step fails.
	 */
	private void reloadUserCreditCards()
	{
		showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);
		customerAPIManager.getCreditCardUser(ValuesAndPreferencesManager.getUserLoginID(), new DoneCallback()
		{
			@Override
			public void onDone(final RestResponse response) 
			{
				// When the body is null, neither branch below runs, so the loading dialog is not
				// removed here.
				if (response.isValidResponse())
				{
					if (response.getResponseString() != null) 
					{
						StatusObj status=BaseParser.parseStatus(response.getResponseString());
						//valid response
						if (status.isConnectionSuccessful)
						{
							if (status.isOperationStatusOK)
							{
								
								final Runnable myRunnable = new Runnable()
								{
								public void run() 
								{
									// Calling run() on the Thread runs this runnable on the
									// current thread, so parsing happens inside this callback and
									// only the list update is posted.
									final ArrayList<CreditCardUser> mlist=CustomerParser.parseCreditCardUserResponse(response.getResponseString());
									runOnUiThread(new Runnable()
									{
										@Override
										public void run() 
										{
											removeLoadingDialog();
											// Clear, add the dummy, then insert the server cards
											// at index 0. Two server cards give [c1, c2, dummy],
											// and size 3 selects c1.
											userSavedCreditCardList.clear();
											userSavedCreditCardList.add(new CreditCardUser(true));
											userSavedCreditCardList.addAll(0, mlist);
											// Size 1 means only the dummy is present, so the
											// new-card form is shown instead.
											if (userSavedCreditCardList.size()>1)
										    	setExistingCredicardView(0);
										    else
										    	setNewCredicardFullView();
										}
									}); 
								}
								};
								new Thread(myRunnable).run();
							} 
							else //server status fail
							{
								removeLoadingDialog();
								setNewCredicardFullView();
							}
						} 
						else //invalid connection status
						{
							removeLoadingDialog();
							setNewCredicardFullView();
						}
					}
				} 
				else //invalid response
				{
					removeLoadingDialog();
					setNewCredicardFullView();
					// The form is reset before the error dialog so the user can still enter a new
					// card.
					NotificationDialog.showServerErrorNotification(DepositFundsActivity.this);
				}
			}
		});
	}

	/**
	 * Switches to the full new-card form and hides the delete button, since there is nothing to
	 * delete. It then tries to prefill the billing country, and its states, from stored visitor
	 * data.
	 */
	private void setNewCredicardFullView() 
	{
		// Guards the flag before touching shortCvv, which is null when the flag is off.
		if (AppConfigAndVars.configData.hasCvvOnSecondDposit)
			shortCvv.setVisibility(View.GONE);
		
		additionalFileds.setVisibility(View.VISIBLE);
		// Scrolls to the top so the newly shown fields start in view.
		depositScrollView.fullScroll(ScrollView.FOCUS_UP);
	    creditCardName.setText(LanguageManager.getLanguageStringValue("addNewCreditCard"));
	    newCreditCardMode=true;
	    creditCardDeleteButton.setVisibility(View.INVISIBLE);
	    
	    //try and get the visitor data from the internal storage
	    runOnUiThread(new Runnable() 
	    {
           public void run() 
           {
        	    VisitorData visitorData=DeviceStorageManager.getVisitorDataFromInternalStorage(DepositFundsActivity.this);
        	    if (visitorData!=null)
        	    {
        	    	// The visitor's country is stored as an ISO code and looked up in the local
        	    	// country database. An unknown code leaves the country empty for the user to
        	    	// pick.
        	    	Country country=DataManager.getCountryByISOFromDB(visitorData.getCountry());
        	    	if (country!=null)
        	    	{
        	    		builingCountryName.setText(country.name);
        	    		bilingCountryId=country.id;
        	    		loadProperStateList(bilingCountryId);
        	    	}
        	    }
           }
        });
	    
	}

	/**
	 * Hides the new-card fields, labels the selected saved card and makes it the deposit source.
	 * It also shows the delete button.
	 */
	private void setExistingCredicardView(int index) 
	{
		if (AppConfigAndVars.configData.hasCvvOnSecondDposit)
			shortCvv.setVisibility(View.VISIBLE);
		
		additionalFileds.setVisibility(View.GONE);
		try 
		{
			// With an empty cardType no setText happens, and the label keeps its previous text.
			if (!userSavedCreditCardList.get(index).cardType.isEmpty())
			{
				//throws if the card type isn't a number
				Integer.parseInt(userSavedCreditCardList.get(index).cardType);
			    creditCardName.setText("xxxx-"+userSavedCreditCardList.get(index).cardNum+" ("+ getCreditCardTypeName(Integer.parseInt(userSavedCreditCardList.get(index).cardType)) +")");
			}
		} catch (Exception e) 
		{
			// A non-numeric cardType throws from parseInt and lands here, giving the "(card)"
			// label.
			creditCardName.setText("xxxx-"+userSavedCreditCardList.get(index).cardNum+" (card)");
		}
	    
	    newCreditCardMode=false;
	    pickedCreditCardIndex=index;
	    creditCardDeleteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Callback from BasePickerActivity with a position in its listOfcountries. Out-of-range
	 * positions are ignored, and a valid pick reloads the billing states for that country.
	 */
	@Override
	protected void onCountryPicked(int listIndex) 
	{
		if (!listOfcountries.isEmpty() && listOfcountries.size()>listIndex)
		{
			builingCountryName.setText(listOfcountries.get(listIndex).name);
			bilingCountryId=listOfcountries.get(listIndex).id;
			loadProperStateList(bilingCountryId);
		}
	}
	
	/**
	 * Fills statesList for the country and preselects the first state, or hides the state row and
	 * uses "n/a" when the country has no entry.
	 */
	private void loadProperStateList(String countryId)
	{
		
		// states is filled by a background thread started in onStart and stays null if the file
		// fails to parse or has not been read yet; the country is then treated as having no
		// state list.
		if (states!=null && states.has(countryId))
		{
			JSONObject jsonObject;
			try 
			{
				jsonObject = states.getJSONObject(countryId);
				if (jsonObject!=null)
				{
					statesList.clear();
					Iterator<?> iter = jsonObject.keys();
					while (iter.hasNext()) 
					{
						// Keys are state codes and values are display names, so each State gets
						// (name, code).
						String code=(String)iter.next();
						if (code!=null)
							statesList.add(new State(jsonObject.getString(code), code));
					}
					if (!statesList.isEmpty())
					{
						builingStateName.setText(statesList.get(0).name);
						stateCode=statesList.get(0).code;
					}
					// The row is shown even when the country's object is empty. stateCode then
					// keeps its earlier value.
					stateViewLay.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) 
			{
				// A malformed entry falls back to "n/a" without hiding the row or clearing
				// statesList.
				stateCode="n/a";
			}
		}
		else
		{
			statesList.clear();
			stateViewLay.setVisibility(View.GONE);
			// "n/a" is the code sent for countries without states; checkEmptyFileds accepts it
			// because it only rejects an empty code.
			stateCode="n/a";
		}
	}

	/**
	 * Linear search returning the name of the first type whose id matches, or "" when none
	 * matches. The label then reads "xxxx-... ()".
	 */
	private String getCreditCardTypeName(int cardTypeId)
	{
		String name="";
		for (int i = 0; i < creditCardtypes.size(); i++) 
		{
			if (creditCardtypes.get(i).cardTypeId==cardTypeId)
			{ 
				name=creditCardtypes.get(i).cardName;
				break;
			}
		}
		return name;
	}
	
	/**
	 * Runs the deposit for the current mode. A new card goes through isValidInput and sends every
	 * form field. A saved card needs only the amount, plus the short CVV when configured, and
	 * sends its fund id. Both paths show the result, send analytics on success and refresh the
	 * balance.
	 */
	private void startDepositProcess()
	{
		if (newCreditCardMode)
		{
			if (isValidInput())
			{
				// Read after validation so the analytics and the success callback see the same
				// amount that was sent.
				mDepositAmount=depositAmountEditBox.getEditableText().toString();
				String mFirstName=firstNameEditBox.getEditableText().toString();
				String mLastName=lastNameEditBox.getEditableText().toString();
				String mAddress=addressEditBox.getEditableText().toString();
				String mCity=cityEditBox.getEditableText().toString();
				String mPostal=postalCodeEditBox.getEditableText().toString();
				String mPhone=phoneEditBox.getEditableText().toString();
				String mCreditcardNum=creditcardNumEditBox.getEditableText().toString();
				String mCvv=cvvEditBox.getEditableText().toString();
				showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
				
				// This "first deposit" analytics event is sent before the request, so it fires
				// even if the deposit later fails.
				sendAnalitycsDepositEvent(true);
				
				depositAPIManager.depositWithNewCreditCard(DataManager.currentCustomer.id, typeOfCreditCard, mCreditcardNum, expirationMonth, expirationYear, mCvv, mFirstName, mLastName, mAddress, mCity, mPostal, bilingCountryId, stateCode, mPhone, mDepositAmount, new DoneCallback()
				{
					@Override
					public void onDone(RestResponse response) 
					{
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								removeLoadingDialog();
							}
						});
						
						if (response.isValidResponse())
						{
							if (response.getResponseString() != null) 
							{
								StatusObj status=BaseParser.parseStatus(response.getResponseString());
								//valid response
								if (status.isConnectionSuccessful)
								{
									if (status.isOperationStatusOK)
									{
										//new credit card deposit successful
										NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositSuccessfulTitle"), 
												LanguageManager.getLanguageStringValue("depositSuccessfulMessage"),new OnNotificationCloseCallback() {
													@Override
													public void onClose() {
														reloadUserCreditCards();
													}
													@Override
													public void onOk() { 
													}
										});
										sendMATAnalitycsFirstTimeDepositEvent();
										
										SendFireBaseAnalyticsDepositEvent(true);
										
										sendAppsFlyerAnalitycsOnFirstTimeDepositEvent();
										sendFOXAnalitycsDepositEvent();
										
										sendFlurryAnalitycsFirstTimeDepositEvent();
										
										//track facebook event
										FaceBookManager.sendEventFacebookCreditCard(Double.parseDouble(mDepositAmount));
										
										//update the user balance
										updateUserBalance();
										
									} 
									else //server status fail
									{
										//new credit card deposit failed with error message
										showCreditCardProperError(response.getResponseString());
									}
								} 
								else //invalid connection status
								{
									//new credit card deposit failed
									NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
											LanguageManager.getLanguageStringValue("depositFailedMessage"));
								}
							}
						} 
						else //invalid response
						{
							NotificationDialog.showServerErrorNotification(DepositFundsActivity.this);
						}
					}
				});
			}
		}
		else
		{
			mDepositAmount=depositAmountEditBox.getEditableText().toString();
			// Only emptiness is checked here. The minimum and maximum checks happen in the deposit
			// button listener.
			if (mDepositAmount.equals(""))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("amountFieldEmpty"));
			}
			else
			{
				// With the flag set, an empty short CVV blocks the request. With it unset, an
				// empty string is sent as the CVV.
				if (AppConfigAndVars.configData.hasCvvOnSecondDposit && shortCvvEditBox.getEditableText().toString().equals(""))
				{
					NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("pleaseFillAllTheFields"));
				}
				else
				{
					showLoadingDialog(LanguageManager.getLanguageStringValue("processing"), false);
					// fundId of the entry at pickedCreditCardIndex identifies the saved card on
					// the server. The index was set by setExistingCredicardView.
					depositAPIManager.depositWithExistingCreditCard(DataManager.currentCustomer.id, userSavedCreditCardList.get(pickedCreditCardIndex).fundId, mDepositAmount, (AppConfigAndVars.configData.hasCvvOnSecondDposit?shortCvvEditBox.getEditableText().toString():""), new DoneCallback()
					{
						@Override
						public void onDone(RestResponse response) 
						{
							runOnUiThread(new Runnable() 
							{
								public void run() 
								{
									removeLoadingDialog();
								}
							});
							
							if (response.isValidResponse())
							{
								if (response.getResponseString() != null) 
								{
									StatusObj status=BaseParser.parseStatus(response.getResponseString());
									//valid response
									if (status.isConnectionSuccessful)
									{
										if (status.isOperationStatusOK)
										{
											//existing credit card deposit successful
											NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositSuccessfulTitle"), 
													LanguageManager.getLanguageStringValue("depositSuccessfulMessage"));
											
											// Unlike the new-card path, these analytics events are
											// sent only after the server reports success.
											SendFireBaseAnalyticsDepositEvent(false);
											sendAnalitycsDepositEvent(false);
											sendMATAnalitycsDepositEvent();
											sendAppsFlyerAnalitycsDepositEvent();
											sendFOXAnalitycsDepositEvent();
											
											sendFlurryAnalitycsDepositEvent();
											
											//track facebook event
											FaceBookManager.sendEventFacebookCreditCard(Double.parseDouble(mDepositAmount));
											
											//update the user balance
											updateUserBalance();
											
										} 
										else //server status fail
										{
											//existing credit card deposit failed with error message
											showCreditCardProperError(response.getResponseString());
										}
									} 
									else //invalid connection status
									{
										//existing credit card deposit failed
										NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
												LanguageManager.getLanguageStringValue("depositFailedMessage"));
									}
								}
							} 
							else //invalid response
							{
								NotificationDialog.showServerErrorNotification(DepositFundsActivity.this);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Validates the new-card form in three stages. Each stage shows its own message and stops the
	 * later ones: empty fields, names of at least 2 characters, and an expiry not earlier than the
	 * current month.
	 */
	private boolean isValidInput()
	{
		boolean isOK =checkEmptyFileds();
		if (isOK)
		{
			if (firstNameEditBox.length()>=2 && lastNameEditBox.length()>=2)
			{
				isOK=true;
			}
			else
				isOK=false;
			
			if (!isOK)
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("firstLastAtLeastThreeDigits"));
			}
		}
		
		if (isOK)
		{
			//the expiration date can't be before the current month
			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH is 0-based, hence +1. If the current month is 5 and the chosen year
			// is this year, month "04" fails (5>4) and "05" passes. Later years always pass this
			// test.
			if (calendar.get(Calendar.YEAR)==Integer.valueOf(expirationYear) && (calendar.get(Calendar.MONTH)+1)>Integer.valueOf(expirationMonth))
				isOK=false;
			else
				isOK=true;
			
			if (!isOK)
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("invalidExpirationDate"));
			}
		}
		
		return isOK;
	}
	
	/**
	 * Maps the server's error text to a localized message by substring. The first match in the
	 * order below wins, unknown text is shown as received, and a null or empty error gives the
	 * generic failure message.
	 */
	private void showCreditCardProperError(String response)
	{
		String error=BaseParser.parseApiXmlErrorMessage(response);
		if (error!=null && !error.equals(""))
		{
			if (error.contains("missingAdress"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("missingAdress"));
			}
			else if (error.contains("missingCity"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("missingCity"));
			}
			else if (error.contains("missingPostalCode"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("missingPostalCode"));
			}
			else if (error.contains("missingCreditCardNumber"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("missingCreditCardNumber"));
			}
			else if (error.contains("missingCVV"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("missingCVV"));
			}
			else if (error.contains("missingDepositAmount"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("missingDepositAmount"));
			}
			else if (error.contains("missingCardType"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("missingCardType"));
			}
			else if (error.contains("missingBillingCountry"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("missingBillingCountry"));
			}
			else if (error.contains("missingFields"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("pleaseFillAllTheFields"));
			}
			else if (error.contains("invalidState"))
			{
				NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
						LanguageManager.getLanguageStringValue("invalidState"));
			}
			 else
			 {
				 NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), error);
			 }
		}
		else
			NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, LanguageManager.getLanguageStringValue("depositFailedTitle"), 
            		LanguageManager.getLanguageStringValue("depositFailedMessage"));
	}

	/**
	 * Stops at the first empty field in the order below and shows one shared "fill all fields"
	 * message. Only empty strings fail, so whitespace passes.
	 */
	private boolean checkEmptyFileds() 
	{
		boolean isOK = true;
		if (depositAmountEditBox.getEditableText().toString().equals(""))
			isOK=false;
		else if (firstNameEditBox.getEditableText().toString().equals(""))
			isOK=false;
		else if (lastNameEditBox.getEditableText().toString().equals(""))
			isOK=false;
		else if (addressEditBox.getEditableText().toString().equals(""))
			isOK=false;
		else if (cityEditBox.getEditableText().toString().equals(""))
			isOK=false;
		else if (postalCodeEditBox.getEditableText().toString().equals(""))
			isOK=false;
		else if (phoneEditBox.getEditableText().toString().equals(""))
			isOK=false;
		else if (creditcardNumEditBox.getEditableText().toString().equals(""))
			isOK=false;
		else if (cvvEditBox.getEditableText().toString().equals(""))
			isOK=false;
		else if (bilingCountryId.equals(""))
			isOK=false;
		else if (stateCode.equals(""))
			isOK=false;
		
		if (!isOK)
			NotificationDialog.showNotificationMessageDialog(DepositFundsActivity.this, null, LanguageManager.getLanguageStringValue("pleaseFillAllTheFields"));
			
		return isOK;
	}
	
	/**
	 * Requests fresh customer info and copies only its balance into the current customer, then
	 * persists it asynchronously. A null result, or no logged-in customer, leaves the balance
	 * unchanged.
	 */
	protected void updateUserBalance() 
	{
			customerAPIManager.getCustomeInfo(DataManager.currentCustomer.id,new CustomerResultCallback() 
			{
				@Override
				public void onCustomerInfoResult(final Customer cust) 
				{
					try 
					{
						// Both checks are needed because the user may have logged out while the
						// request was running.
						if (cust!=null && DataManager.currentCustomer!=null)
						{
							DataManager.currentCustomer.accountBalance=cust.accountBalance;
							DataManager.updateAsynchronuslyCustomerBalance(String.valueOf(DataManager.currentCustomer.id),cust.accountBalance);
						}
					} catch (Exception e) 
					{}
				}
			});
	}
	
	/**
	 * Asks for confirmation before deleting the card at pickedCreditCardIndex; cancelling only
	 * dismisses the dialog.
	 */
	private void startDeletionConfirmationDialog()
	{
		final AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(this, LanguageManager.getLanguageStringValue("deleteCreditCardConformationTitle"), 
				LanguageManager.getLanguageStringValue("deleteCreditCardConformationMessage"), -1);
		//the positive button cancels, the negative one confirms the deletion
		alertDialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				alertDialogBuilder.dismiss();
			}
		});
		alertDialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				deleteUserCreditCard();
			}
		});
		alertDialogBuilder.show();
	}
	
	/**
	 * Reads the raw states resource into text and parses it as one JSON object keyed by country
	 * id.
	 */
	private void openStatesDataFile()
	{
		// This runs off the UI thread; states is volatile so the UI thread sees the assignment.
		InputStream is = getResources().openRawResource(R.raw.states); 
		try 
		{
			String stString=GeneralRestClient.readInputToStringUsingStringWriter(is);
			if (stString!=null)
			{
				// Assigned only after a full parse, so readers see either the old value or a
				// complete object.
				states = new JSONObject(stString);
			}
		} catch (JSONException e) 
		{
			// On a parse error, states keeps its previous value, which is null on the first start,
			// and loadProperStateList then hides the state row.
			mLogger.printError(e.getMessage());
		}  
		
	}
	
	/**
	 * Send Flurry deposit analitycs event.
	 *
	 * @param isFirstDeposit if the deposit is made with a new credit card
	 */
	private void sendAnalitycsDepositEvent(boolean isFirstDeposit)
	{
		  // The amount is the raw text from the amount box and the currency is the customer's
		  // currency code.
		  Map<String, String> eventParams = new HashMap<String, String>();
		  eventParams.put("Amount", mDepositAmount);
		  eventParams.put("Currency", DataManager.getCustomerCurrency());
		  
		  if (isFirstDeposit)
			  AnalyticsManager.flurryAnalyticsSendEvent("First Deposit", eventParams, false);
		  else
			  AnalyticsManager.flurryAnalyticsSendEvent("Deposit", eventParams, false);
	}
	
	/**
	 * Sends event name, customer id, amount, account currency and full name joined by a space.
	 */
	private void sendMATAnalitycsDepositEvent()
	{
		AnalyticsManager.sendMATAnalitycsDepositEvent("successfulDeposit", String.valueOf(DataManager.currentCustomer.id), mDepositAmount, DataManager.currentCustomer.currency, DataManager.currentCustomer.FirstName+" "+DataManager.currentCustomer.LastName);
	}
	
	private void sendMATAnalitycsFirstTimeDepositEvent()
	{
		AnalyticsManager.sendMATAnalitycsFirstTimeDepositEvent("FirstTimeDeposit", String.valueOf(DataManager.currentCustomer.id), mDepositAmount, DataManager.currentCustomer.currency, DataManager.currentCustomer.FirstName+" "+DataManager.currentCustomer.LastName);
	}
	
	private void sendAppsFlyerAnalitycsDepositEvent()
	{
		// Passes the activity as context together with the event name, amount and account
		// currency.
		AnalyticsManager.AppsFlyerAnalyticsSendEventDeposit(this, "successfulDeposit", mDepositAmount, DataManager.currentCustomer.currency);
	}
	
	private void sendAppsFlyerAnalitycsOnFirstTimeDepositEvent()
	{
		AnalyticsManager.AppsFlyerAnalyticsSendEventFirstTimeDeposit(this, "FirstTimeDeposit", mDepositAmount, DataManager.currentCustomer.currency);
	}
	
	private void sendFOXAnalitycsDepositEvent()
	{
		// Sends only the customer id and amount, and is used by both the new-card and saved-card
		// success paths.
		AnalyticsManager.FOXDeposit( String.valueOf(DataManager.currentCustomer.id), mDepositAmount);
	}
	
	private void sendFlurryAnalitycsDepositEvent()
	{
		// These events are sent only when an analytics key is configured; otherwise nothing is
		// sent.
		if (AppConfigAndVars.configData.flurryAnalyticsKey!=null)
		{
			  Map<String, String> eventParams = new HashMap<String, String>();
			  eventParams.put("Amount", mDepositAmount);
			  eventParams.put("Currency", DataManager.getCustomerCurrency());
			  
			  AnalyticsManager.flurryAnalyticsSendEvent("successfulDeposit", eventParams, false);
		}
	}
	
	private void sendFlurryAnalitycsFirstTimeDepositEvent()
	{
		if (AppConfigAndVars.configData.flurryAnalyticsKey!=null)
		{
			  Map<String, String> eventParams = new HashMap<String, String>();
			  eventParams.put("Amount", mDepositAmount);
			  eventParams.put("Currency", DataManager.getCustomerCurrency());
			  
			  AnalyticsManager.flurryAnalyticsSendEvent("FirstTimeDeposit", eventParams, false);
		}
	}
	
	/**
	 * Send fire base analytics deposit event.
	 */
	private void SendFireBaseAnalyticsDepositEvent(boolean isFirstTime)
	{
		// The value joins amount and currency with no separator: an amount of 100 with currency
		// USD sends "100USD".
		AnalyticsManager.fireBaseAnalyticsSendEvent(this, isFirstTime?"FirstTimeDeposit":"successfulDeposit", 
				mDepositAmount+DataManager.currentCustomer.currency, String.valueOf(DataManager.currentCustomer.id));
	}
	
	//inner class to store the states
	private class State
	{
		/**
		 * Display name shown in the picker and code sent as stateCode.
		 */
		public String name, code;
		public State(String name, String code)
		{
			this.name=name;
			this.code=code;
		}
	}
}
