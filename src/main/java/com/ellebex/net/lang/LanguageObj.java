/*
 * Holds an app's user-interface text as a string-to-string dictionary, keyed by identifiers such
 * as "login" or "depositFailedTitle". Every new instance is filled with built-in English defaults.
 * Callers then add entries or replace defaults with addLanguageMapping. They read text back with
 * getLanguageMapping or isContainsMapping, or through the live map returned by
 * getLanguageDictionary. A locale tag and a TTL number travel with the dictionary, but they are
 * only stored and returned; no code here reads them to choose or expire text. The class is
 * Serializable, and its field types (a HashMap of Strings, a String and a long) are all
 * serializable, so a filled dictionary can be written and read back with standard Java
 * serialization.
 */
package com.ellebex.net.lang;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One instance is one complete dictionary. It starts as the defaults and changes only through
 * addLanguageMapping or through the map from getLanguageDictionary. The only static member is the
 * serialization id, so instances share no state and changing one never affects another. Nothing
 * here is synchronized and HashMap is not thread-safe, so concurrent writers to one instance need
 * outside locking.
 */
public class LanguageObj implements Serializable
{
	/**
	 * Java serialization compares this value with the one recorded in a serialized stream. If it
	 * changes, reading objects written with the old value fails with InvalidClassException, so it
	 * must stay fixed as long as previously stored instances must still load.
	 */
	private static final long	serialVersionUID		= 1289499994848230236L;

	/**
	 * Maps a text identifier to its display string, and keys are matched exactly and
	 * case-sensitively. The map is created in the field initializer, which Java runs before the
	 * constructor body, so initDefaultLanguage always finds it non-null.
	 */
	private HashMap<String, String>	language = new HashMap<String, String>();
	/**
	 * Starts as "en", and the built-in defaults are English text. Setting another tag replaces no
	 * entries, so the dictionary keeps whatever text was loaded until callers overwrite it.
	 */
	private String mLocale = "en";
	/**
	 * Kept only as a number to set and read, starting at 0. Nothing in this class compares it with
	 * a clock or clears entries, and no unit is defined here.
	 */
	private long TTL = 0;

	/**
	 * Builds the dictionary with every default entry already present. A new instance therefore
	 * never reports isDictionaryEmpty as true, unless a caller later empties the map obtained from
	 * getLanguageDictionary.
	 */
	public LanguageObj()
	{
		// Defaults are written before the constructor returns. Any mapping a caller adds
		// afterwards overrides a default with the same key, rather than being overwritten by it.
		initDefaultLanguage();
	}

	/**
	 * Inserts or replaces: an existing key, default or not, takes the new value and the old one is
	 * lost. HashMap accepts null as a key and as a value. A null value gives an entry that
	 * getLanguageMapping cannot tell apart from a missing key, though isContainsMapping still sees
	 * it.
	 */
	public void addLanguageMapping(String key , String val)
	{
		language.put(key,val);
	}

	/**
	 * Returns the stored string, or null when the key was never added. For example,
	 * getLanguageMapping("login") on a new instance gives "Login", while a misspelled or
	 * differently cased key gives null. Callers need their own fallback for that case.
	 */
	public String getLanguageMapping(String key)
	{
		return language.get(key);
	}

	/**
	 * Reports whether the key is present regardless of its value. This is the only way to tell a
	 * key stored with a null value from an absent one.
	 */
	public boolean isContainsMapping(String key)
	{
		return language.containsKey(key);
	}

	/**
	 * Returns the field itself, not a copy. Puts, removes or clear() on the result change this
	 * object directly, including removal of defaults. Those changes are kept if the object is
	 * serialized afterwards.
	 */
	public HashMap<String, String> getLanguageDictionary()
	{
		return language;
	}

	/**
	 * True only when the map has no entries. After construction that happens only if a caller has
	 * emptied the map through getLanguageDictionary.
	 */
	public boolean isDictionaryEmpty()
	{
		return language.isEmpty();
	}
	
	/**
	 * Stores the tag as given, with no format check and no effect on existing entries. A null is
	 * accepted and is then returned by getLanguageLocale.
	 */
	public void setLanguageLocal(String locale)
	{
		this.mLocale = locale;
	}
	
	/**
	 * Returns the last tag set, or "en" if setLanguageLocal was never called.
	 */
	public String getLanguageLocale()
	{
		return mLocale;
	}
	
	/**
	 * Overwrites the stored number with any long, including 0 or negative values; the class
	 * attaches no meaning to it.
	 */
	public void setTTL(long aTTL)
	{
		TTL = aTTL;
	}

	/**
	 * Returns the last value passed to setTTL, or 0 on a new instance.
	 */
	public long getTTL()
	{
		return TTL;
	}

	
	/**
	 * Creates a new object on every call rather than returning a shared one, so two calls give two
	 * independent dictionaries whose later changes do not affect each other.
	 */
	public static LanguageObj getLanguageObjectInstance()
	{
		LanguageObj singletonObject = new LanguageObj();
		// The constructor has already written the defaults, so this second pass puts the same keys
		// with the same values again. The result has exactly the entries of an object built with
		// new LanguageObj().
		singletonObject.initDefaultLanguage();
		return singletonObject;		
	}
	
	/**
	 * Writes the built-in English text with plain put calls in source order. When a key appears
	 * twice in this method, the later put wins, so the position of each line matters. Being
	 * private, it runs only from the constructor and the factory, both before any caller holds the
	 * instance. If it were run again later, it would restore defaults over caller overrides of the
	 * same keys and leave caller-only keys in place.
	 */
	private void initDefaultLanguage()
	{
		language.put("asset", "Asset");
		language.put("assets", "Assets");
		language.put("trade", "Trade");
		language.put("investment", "Investment");
		language.put("expiry", "Expiry");
		language.put("seconds", "Seconds");
		language.put("payout", "Payout");
		language.put("potentialPayout", "Potential Payout");
		language.put("deposit", "Deposit");
		language.put("contuctUs", "contact us");
		language.put("unit", "Unit");
		language.put("units", "Units");
		
		language.put("goalRate", "Goal Rate");
		language.put("rate", "Rate");
		language.put("today", "Today");
		language.put("expiryRate", "Expiry Rate");
		language.put("expiration", "Expiration");
		language.put("earned", "Earned");
		language.put("positionId", "Position Id");
		language.put("strikeRate", "Strike Rate");
		language.put("time", "Time");
		language.put("soldOut", "Sold out");
		language.put("entryRate", "Entry Rate");
		
		language.put("expiredPosition", "Expired Position");
		language.put("expired", "Expired");
		language.put("soldFor", "Sold for");
		language.put("rollover", "Rollover");
		
		language.put("doubleup", "Doubleup");
		language.put("apply", "Apply");
		
		language.put("put", "Put");
		language.put("call", "Call");
		
		language.put("status", "Status");
		language.put("sell", "Sell");
		language.put("buy", "Buy");
		
		language.put("sold", "Sold");
		language.put("ok", "OK");
		language.put("confirm", "Confirm");
		language.put("cancel", "Cancel");
		language.put("edit", "Edit");
		language.put("remove", "Remove");
		language.put("delete", "Delete");
		language.put("done", "Done");
		language.put("or", "or");
		language.put("retry", "Retry");
		language.put("types", "Types");
		language.put("loadingPleaseWait", "Loading, please wait.");
		language.put("approve", "Approve");
		language.put("camera", "Camera");
		
		language.put("update", "Update");
		language.put("updatePicture", "Update picture");
		language.put("chooseSource", "Choose source");
		language.put("backToTrade", "Back to trade");
		language.put("willNotSaveChanges", "Will not save changes");
		language.put("connection", "Connection");
		language.put("pleaseWait", "Please wait");
		language.put("successfullyUpdated", "Successfully updated");
		language.put("photoGallery", "Photo Gallery");
		
		
		language.put("next", "Next");
		
		
		
		language.put("closeApp", "Close App");
		language.put("exitAppText", "Do you want to exit?");
		language.put("pickLanguage", "Pick Language");
		
		
		language.put("loadingLanguage", "Loading language");
		language.put("failedLoadingLanguage", "Failed loading language");
		
		language.put("previouslyCrashed", "Your application has previously crashed!");
		language.put("wantToSendReport", "Do you want to send a crash report?");
		language.put("sendReport", "Send");
		
		language.put("bidAskDescriptionTitle", "Bid/Ask rates");
		// The two literals are joined with + into one value stored under a single key. The text,
		// including the asterisk note, is kept verbatim, and no formatting is applied here.
		language.put("bidAskDescriptionContent", "Underlying asset market Bid/ASK rates as accepted by the " +
				"platform provider.  * Assets that do not have Bid/Ask rates will show the “last” rate");
		
		// These two keys start with a capital letter, unlike most keys here. Because lookups are
		// case-sensitive, getLanguageMapping("ask") returns null while getLanguageMapping("Ask")
		// returns "Ask".
		language.put("Ask", "Ask");
		language.put("Bid", "Bid");
		
		language.put("feedSource", "Feed source");
		
		language.put("rateFormula" , "Expiry Formula");
		
		language.put("demoAccountNotificationRow11" , "This is a" );//“This is a”: Text prefix
		language.put("demoAccountNotificationRow12" , "DEMO");// “DEMO”: Text 
		language.put("demoAccountNotificationRow13" , "account");//“account”: Text suffix 
		// The first notice row is stored as three separate entries whose keys end in 11, 12 and
		// 13, each without leading or trailing spaces. Any code that shows them on one line has to
		// add its own separators.
		language.put("demoAccountNotificationRow2" , "To open a new real account click");
		language.put("demoAccountNotificationRow3" , "Make sure you use a different e-mail");
		

		language.put("navProducts", "Products");	
		language.put("navAssets", "Assets");
		language.put("navTrade", "Trade");
		language.put("navAccount", "Account");
		language.put("navPortfolio","Portfolio");
		
		
		language.put("loginPleaseWait", "Login, please wait.");
		language.put("login", "Login");
		language.put("logout", "Logout");
		language.put("startTrading", "Start trading");
		language.put("newAccount", "New Account");
		language.put("mt4AccountId", "MT4 Account ID");
		language.put("server", "Server");
		language.put("openAccount","Open Free Account");
		language.put("email", "Email");
		language.put("userName", "User Name");
		language.put("password","Password");
		language.put("forgotYourPassword","Forgot your password?");
		language.put("loginMissingFieldsTitle" , "Missing Fields");
		language.put("loginMissingFieldsMessage" , "Please enter your email and password.");
		
		language.put("loginFailedTitle" , "Login failed");
		language.put("loginRequiredTitle" , "Login required");
		
		//message we pass to the user when the login is failed
		language.put("loginFailedMessage" , "Wrong username or password");
		
		//update application title
		language.put("UpdateAppTitle" , "Application Update !");
		// The update message exists as two entries, one per mobile platform. The caller picks the
		// key; nothing in this class chooses between them.
		language.put("loginFailedMustUpdateiPhoneAppMessage" , "Please update your application to the latest version available on the app store.");
		language.put("loginFailedMustUpdateAndroidAppMessage" , "Please update your application to the latest version available on Google Play.");
		
		//new account
		language.put("openAccountTitle", "Open Account");
		language.put("accountNumber","Account No.");
		language.put("currentBalance", "Current Balance");
		language.put("enterYourInfo", "Enter Your Information");
		language.put("firstName", "First Name");
		language.put("lastName", "Last Name");
		language.put("country", "Country");
		language.put("currency","Currency");
		language.put("selectCurrency","Select currency");
		language.put("selectCountry", "Select country");
		language.put("phoneNumberTitle", "Phone Number");
		language.put("phonePrefixPlaceholder", "Prefix");
		language.put("phoneAreaPlaceholder", "Area");
		language.put("phoneNumberPlaceholder", "Number");
		language.put("idNumber", "ID Number");
		language.put("securityCode", "Security Code");
		language.put("confirmPassword", "Confirm Password");
		
		// Display text only: this class enforces no password rule. If the rule elsewhere changes,
		// this value has to be edited by hand to keep the two in agreement.
		language.put("passwordInstructions", "Password should include 6 alphanumeric characters or more.");
		language.put("cantOpenAccount", "Can't open account");
		language.put("emailAlreadyExists", "Email already exists.");
		
		language.put("accountOpenedSuccessfully", "You successfully opened a new account.");
		language.put("confirmationMailSent", "Confirmation mail sent to your email");
		language.put("messageSent", "Message sent");
		
		
		//forgot password
		language.put("forgotPassword", "Forgot password");
		language.put("forgotPasswordInstructions","Forgot your password? Enter your login email below. We will send you an email with a link to reset your password.");
		language.put("enterYourEmail", "Enter your email");
		language.put("pleaseEnterCaptchaCode", "Please enter the code below");
		language.put("resetPassword", "Reset Password");
		
		//repeat password
		language.put("repeatPasswordMessage", "Repeat the new password in the confirmation field.");
		language.put("invalidPassword", "Invalid password");
		language.put("invalidEmail", "Invalid email");
		language.put("wrongCurrentPassword", "Wrong password entered in current password field.");
		
	
		language.put("missingFirstName", "Missing first name");
		language.put("missingLastName", "Missing last name");
		language.put("missingSecurityCode", "Missing security code");
		language.put("missingPhoneNumber", "Missing phone number");
		language.put("missingPhoneAreaCode", "Missing phone area code");
		language.put("missingPhonePrefixNumber", "Missing phone prefix number");
		
		language.put("serverErrorPersonalId", "Invalid personal ID number");
		
		language.put("missingAdress", "Missing adress");
		language.put("missingCity", "Missing city");
		language.put("missingPostalCode", "Missing postal code");
		
		language.put("missingCreditCardNumber", "Missing Ccredit card number");
		language.put("missingCVV", "missing cvv");
		language.put("missingDepositAmount", "missing deposit amount");
		language.put("missingCardType", "missing card type");
		language.put("missingBillingCountry", "missing billing country");
		
		language.put("missingFields", "misiing fields");
		
		language.put("invalidState", "Invalid state");
		// The 1-to-3 character limit exists only in this message; no length check is made in this
		// class.
		language.put("invalidStateLength", "State must be 1 to 3 characters");
		//changed password
		language.put("saveChanges", "Save changes");
		language.put("changePassword", "Change password");
		language.put("changingPassword", "Changing Password");
		language.put("current", "Current");
		language.put("currentPassword", "Current password");
		language.put("new", "New");
		language.put("newPassword", "New password");
		language.put("repeatNewPassword", "Repeat new password");
		language.put("passwordConfirmationShouldBeTheSame", "Password confirmation field should be the same as the password.");
		language.put("fillFormCorrectly","Please fill the form correctly");
		
		
		language.put("countryBlockedMessage" , "Sorry, we do not support customers from your region.");
		language.put("countryBlockedTitle"  , "Country Blocked");
		
		language.put("countryRegistrationBlockedMessage" , "Sorry, you may not register from your current region.");
		// Same title text as countryBlockedTitle but under its own key, so either can be
		// overridden without affecting the other.
		language.put("countryRegistrationBlockedTitle", "Country Blocked");
		
		
		language.put("pleaseFinishRegistrationProcess", "Please finish the registration process in the website.");
		language.put("pleaseFinishReguletionProcess", "Please finish the regulation process");
		
		language.put("acceptTermsError", "Must accept out terms to open an account");
		
		// A different key from withdrawalRequest, and it holds different text ("Withdrawal" rather
		// than "Withdrawal Request"), so the two cannot be used interchangeably.
		language.put("MyAccountWithdrawalRequest", "Withdrawal");
		
		
		
		
		
		language.put("selectServer", "Select Server");
		
		//account
		language.put("myAccount","My Account");
		language.put("portfolio","Portfolio");
		language.put("personalDetails","Personal Details");
		language.put("faq", "faq");
		language.put("settings", "Settings");
		
		language.put("failedFetchingCustomerInfo", "Failed fetching customer info");
		
		language.put("general","General");
		language.put("language", "Language");
		language.put("timeZone", "Time Zone");
		
		language.put("localStorage", "Local Storage");
		language.put("clearCache", "Clear Cache");
		
		language.put("chooseLanguage", "Choose Language");
		
		
		language.put("verificationDocuments", "Files Verification");
		
		
		//changed password
		language.put("willNotChangePassword", "Will not change password");
		language.put("failedUpdatingPassword", "Failed updating password");
		language.put("passwordChangedTitle", "Password Changed");
		language.put("passwordChangedMessage", "The password was changed successfully.");
		
		

		
		//choose product type
		language.put("chooseProductType", "Choose Product Type");
		language.put("chooseProduct", "Choose Product");
		language.put("productType", "Product Type");
		language.put("sixtySec", "60 Sec");
		language.put("binaryOption", "Binary Options");
		language.put("longTerm", "Long Term");
		language.put("oneTouch", "One Touch");
		
		
		//assets
		language.put("chooseAssetType", "Choose Assets Type");
		language.put("assetsType", "Assets Type");
		language.put("allAssets", "All Assets");
		language.put("commodities", "Commodities");
		language.put("currencies", "Currencies");
		language.put("indices", "Indices");
		language.put("stocks", "Stocks");
		language.put("pairs", "Pairs");
		language.put("myAssets", "My Assets");
		
		//portfolio
		language.put("openPositions", "Open Positions");
		language.put("expiredPositions", "Expired Positions");
		
		language.put("noOpenPositions", "No open positions");
		language.put("noExpiredPositions", "No expired positions");
		
		//add option
		language.put("optionPrice", "Option Price");
		language.put("below", "Below");
		language.put("above", "Above");
		language.put("direction", "Direction");
		language.put("pullToRefresh", "Pull to refresh");
		language.put("releaseToRefresh", "Release to refresh");
		language.put("loading", "Loading");
		
		language.put("optionSaleEnd", "Option Sale End");
		language.put("expiryIn", "Expiry In");
		language.put("expiryTime", "Expiry Time");
		language.put("expiryDate", "Expiry Date");
		language.put("protectedAmount", "Protected Amount");
		language.put("investmentAmount","Investment amount");
		language.put("optionExpires","Option Expires");
		language.put("optionExpiresAt", "Option Expires At:");
		
		
		language.put("whichWillPerformBetter","Which will perform better?");
		language.put("closingIn","Closing in");
		language.put("noteOptionClosed", "NOTE: Option Closed. Waiting To Expire.");
		
		
		
		//deposit
		language.put("depositSuccessfulTitle", "Deposit successful");
		language.put("depositSuccessfulMessage", "Requested amount added to your account");
		language.put("depositFailedTitle", "Deposit failed");
		language.put("depositFailedMessage", "Unable to execute deposit");
		language.put("unableToDeleteCard", "Unable to delete");
		language.put("amountFieldEmpty", "Amount filed is empty");
		language.put("pleaseFillAllTheFields", "Please fill all the fields");
		language.put("firstLastAtLeastThreeDigits", "First name and last name must be at least 3 digits");
		language.put("invalidExpirationDate", "Invalid expiration date");
		
		//invest
		language.put("virtualDepositMessage", "Add upto %@1000 and experience trading!");
		language.put("soldOutUnitsMessage", "SOLD OUT: No available units left.");
		language.put("optionHasExpired", "Option has expired");
		language.put("optionHasExpiredMessage", "This option has already expired.");
		language.put("otherOptions", "Other options");
		
		language.put("optionIsClosed", "Option is closed");
		language.put("optionIsClosedMessage", "The option has closed and is waiting to expire.");
		
		language.put("allUnitsTaken", "All units already taken");
		language.put("failedToGetGraphData", "Failed to get graph data");
		
		language.put("cantUseRollover", "Can't use rollover");
		language.put("noFutureExpiryTimes", "No future expiry times");
		language.put("inTheMoneyOrExpiring", "The option is either in the money or too close to expiration");
		
		language.put("duplicatingTrade", "Duplicating trade");
		language.put("failedCancelingPosition", "Failed cancelling position");
		
		//bank
		language.put("depositFunds", "Deposit Funds");
		language.put("bankingHistory", "Banking History");
		language.put("withdrawalRequest", "Withdrawal Request");
		
		//deposit methods
		language.put("balance", "Balance");
		language.put("cashU", "CashU");
		language.put("creditCard", "Credit Card");
		
		
		language.put("chinaUnionPay", "chinaUnionPay");
		language.put("SafeCharge", "SafeCharge");
		language.put("creditAndDebit", "Credit & Debit");
		language.put("creditAndDebitDescription", "By MoneyBookers");
		language.put("moneyBookers", "Moneybookers");
		language.put("moneyBookersDescription", "By MoneyBookers");
		language.put("webMoney", "Webmoney");
		language.put("webMoneyDescription", "By All Charge");
		language.put("westernUnion", "Western Union");
		language.put("bankWireTransfer", "cashU");
		language.put("virtualDeposit", "Virtual deposit");
		
		language.put("depositAmount","Deposit Amount");
		language.put("address", "Address");
		language.put("addressLine1","Address 1");
		language.put("addressLine2","Address 2");
		
		language.put("city","City");
		language.put("postalCode","Postal Code");
		language.put("typeOfCreditCard", "Type of Credit Card");
		language.put("creditCardNumber", "Credit Card Number");
		language.put("cvv", "CVV");
		language.put("expirationDate", "Expiration Date");
		
		language.put("billingCountry", "Billing Country");
		language.put("billingState", "State");
		
		language.put("pickMonth", "Pick Month");
		language.put("pickYear", "Pick Year");
		language.put("addNewCreditCard", "Add New Credit Card");
		
		
		// Both deposit-limit messages end at the colon; the amount itself is not part of the
		// stored text.
		language.put("minimumDepositAmount", "Minimum deposit amount is:");
		language.put("maximumDepositAmount", "Maximum deposit amount is:");

		//checkout
		language.put("invalidWithdrawalAmount" , "Invalid withdrawal amount");
		language.put("withdrawalAmountHigherThanBalance" , "Withdrawal amount is higher than the account balance");
		language.put("withdrawalAmountMustBePositive" , "Withdrawal amount must be positive");
		language.put("withdrawalAmountRequired" , "Enter withdrawal amount");
		// withdrawalRequest was already put earlier with this same value, so this put changes
		// nothing. If one of the two lines is edited, this later put decides the stored text.
		language.put("withdrawalRequest" , "Withdrawal Request");
		language.put("withdrawalRequestSuccessful" , "Withdrawal Successful");
		language.put("withdrawalSuccessful" , "Withdrawal Successful");
		
		//bankingHistory
		language.put("BankingHistoryDefaultDepositMethod", "Default deposit method");
		language.put("BankingHistoryDeposit", "Deposit");
		language.put("BankingHistoryFrom", "From");
		language.put("BankingHistoryTo", "To");
		language.put("BankingHistoryTransactionDetails", "Transaction Details");
		language.put("BankingHistoryTransactionMethod", "Transaction Method");
		language.put("BankingHistoryType", "Type");
		language.put("BankingHistoryWithdrawal", "Withdrawal");
		language.put("TransactionId", "Transaction Id");
		
		
		//Sort options
		language.put("sortBy", "sort by");
		
		//review order
		language.put("win", "Win");
		language.put("won", "Won");
		language.put("loss", "Loss");
		language.put("lost", "Lost");
		language.put("tie", "Tie");
		language.put("tied", "Tied");
		
		language.put("flipped", "Flipped");
		language.put("canceled", "Canceled");
		language.put("pending", "Pending");
		language.put("approved", "Approved");
		// Single-letter forms stored as keys separate from the full words above. Overriding "win"
		// therefore leaves "shortWin" unchanged.
		language.put("shortWin", "W");
		language.put("shortLoss", "L");
		language.put("shortTie", "T");
		language.put("shortFlipped", "F");
		language.put("shortCanceled", "C");
		
		//confirm
		language.put("confirmation", "Confirmation");
		language.put("processing", "Processing");
		language.put("successfulOperation", "Order opened successfully");
		
		//register
		language.put("policyUseConfirmation","I Accept The Terms Of Use");
		
		language.put("promotionalEmails","I would like to receive newsletter");
		
		language.put("USReportableQuestion","Are you a US reportable person for tax purposes?");
		language.put("USReportableNotAccepted","As per your declaration, you are a US reportable person. Please be advised that the Company does not accept U.S. reportable persons and we are therefore not in a position to provide you with our services. Thank you for your interest in our Company.");
		
		//help gestures
		language.put("helpClickToIncrease","Click to increase your investment");
		language.put("helpChooseExpiry","Choose expiry time");
		language.put("helpClickPutOrCall","Click PUT or CALL");
		language.put("helpSwipeBanner","Swipe banner to change chosen asset");

		language.put("helpCustomerInfo","Click to view your user info");
		language.put("helpClickOpenPositions","Click to view your open positions tables");
		
		
		//No options, to user
		language.put("noOptionsTitle", "No Options Available");
		language.put("noOptionsMessage", "Please come back during market trading hours");
		
		
		//main activity
		language.put("starting", "Starting...");
		language.put("init", "Initializing...");
		language.put("fetchingSettings", "Fetching application settings...");
		
		language.put("myAssetsErrorNoAssetsShownTitle", "No tradeable assets.");
		language.put("myAssetsErrorNoAssetsShownMessage", "Add more assets to your list.");
		
		language.put("failedUpdatingCountries", "Failed updating countries");
		
		
		//connecting status
		language.put("tapToReconnect", "tap to reconnect to live trading");
		language.put("reconnectingToLiveTrading", "reconnecting to live trading");
		
		//rate app
		language.put("rateApplicationTitle","Please Rate Us !");
		// The value is stored exactly as written, including its "@" character; nothing in this
		// class substitutes anything into it.
		language.put("rateApplicationMessage","If you enjoy using @ ,please take a moment to rate the app. Thank you for your support!");
		
		language.put("rateNow" , "Rate Now");
		language.put("rateLater" , "Later");
		language.put("dontRate" , "No, Thanks");
		
		
		
		//delete credit card
		language.put("deleteCreditCardConformationTitle", "Delete Credit Card");
		language.put("deleteCreditCardConformationMessage", "Are you sure you want to delete this card?");
	
		
		
		//error messages
		language.put("errorInternetUnavailable", "Internet unavailable");	
		language.put("errorMustBeConnected", "You must be connected to the internet to trade.");
		
		
		language.put("errorNetworkError", "Network error");
		language.put("errorOperationFailed", "Operation Failed");
		language.put("errorOperationFailedOpeningAccount", "Operation Failed"); // same as errorOperationFailed
		language.put("errorOperationFailedTryAgain", "Operation failed. Please try again later.");
		
		language.put("errorTitleRefreshFailed", "Refresh failed");
		language.put("errorTitleUnableToReset", "Unable to reset");
		
		language.put("errorForgotPassword", "Ensure you enter the security code and email correctly.");
		
		language.put("errorCheckInternetConnection", "Please check your internet connection.");
		language.put("errorServerUnreachable", "Server unreachable");
		language.put("errorServerGeneral", "Server error");
		language.put("errorFailedFetching", "Failed fetching info. Check connectivity and try again.");
		language.put("errorCommunicationProblem",  "Problems in communicating with the server.");
		
		language.put("errorIllegalSelection", "Illegal selection");
		
		language.put("errorMsgRefreshFailed", "Failed refreshing info. Recheck your internet connectivity");
		language.put("errorLoginExpired", "Login expired");
		
		
		//Invest option failed
		language.put("amountTooLow", "Investment amount too low.");
		language.put("countryBlocked", "Selected Country is blocked");
		language.put("noTradeableNow", "The asset is not tradable.");
		language.put("customerSuspension", "Customer is suspended from trade.");
		// The hyphen is part of this key, so lookups must include it. Its text equals that of
		// customerSuspension, but the two are independent entries.
		language.put("addOptionFailed-customerSuspended", "Customer is suspended from trade.");
		
		// These three keys all hold the same message; each can be overridden separately through
		// addLanguageMapping.
		language.put("addOptionFailed-insufficientFunds", "Insufficient funds to place trade.");
		language.put("insufficientFunds", "Insufficient funds to place trade.");
		language.put("insufficientRealFunds", "Insufficient funds to place trade.");
		
		language.put("suspended", "Option is suspended.");
		language.put("optionSuspended", "Option is suspended.");
		language.put("assetSuspension",  "Asset is suspended.");
		
		// optionIsClosed was already put earlier in this method with "Option is closed". This
		// later put replaces it, so a new instance returns "Option is already closed." for that
		// key. Moving either line changes which text wins.
		language.put("optionIsClosed", "Option is already closed.");
		language.put("optionIsNotActive", "Option is not active.");
		
		language.put("numberOfRolloversExceeded"  , "Rollovers count exceeded limit.");
		language.put("positionWinning", "Option is either in the money or too close to expiration.");
		language.put("allUnitsWasted", "Not enough units available.");
		language.put("invalidExpiry", "Invalid expiry time used.");
		
		language.put("flipSuspention", "Due to liquidity issues the option is temporary unavailable.");
		
		
		
		language.put("saleEndsIn", "Sale ends in");
		
		
	
		//social settings
		language.put("socialSettingsTitle" , "Social Settings");
		language.put("facebookConnectTitle" , "FaceBook Connect");
		language.put("facebookText", "Login to share your winning positions!");
		
		
		//Regulation
		language.put("tabRegulation", "Regulation");
		language.put("NatureOfBusinessEmployed", "Employed");
		language.put("regulationTitle", "Regulation");
		language.put("fundSourcesStudent", "Student");
		language.put("fundSourcesRetired", "Retired");
		language.put("Zip", "Zip");
		language.put("Nationality", "Nationality");
		
		language.put("regulationCysecPhase1", "Step 1");
		language.put("regulationCysecPhase2", "Step 2");
		language.put("regulationCysecPhase3", "Step 3");
		
		
		language.put("regulationCysecIdentityProof", "Identity Proof");
		language.put("regulationCysecResidenceProof", "Residence Proof");
		language.put("noFileSelected", "No File Selected");
		
		language.put("employmentStatusEmployed", "Employed");
		language.put("employmentStatusRetired", "Retired");
		language.put("employmentStatusStudent", "Student");
		language.put("employmentStatusSelfEmployed", "Self Employed");
		language.put("employmentStatusUnemployed", "Unemployed");
		
		language.put("requiredField", "Required Field");
		
		language.put("DateOfBirth", "Date of birth");
		language.put("EmploymentStatus", "Employment status");
		language.put("OrganizationActivities", "Organization activities");
		
		language.put("OrganizationName", "Organization name");
		
		language.put("fundSourcesSelectDefaultText", "Select funds sources");
		language.put("nationalitySelectDefaultText", "Select Nationality");
		language.put("natureOfBusinessSelectDefaultText", "Nature Of Business");
		language.put("notRegulationApproved", "Not Regulation Approved");
		
		language.put("regulationWizardCompletedSuccessfuly","Regulation proccess Completed Successfuly");
		
		language.put("EmployeePosition","Employee Position");
		language.put("selectFile", "selectFile");
		
		language.put("aaid_titleInForm","Invitation code");
		// These keys contain spaces and equal their values, so a lookup must pass the full phrase,
		// with spaces and capitals exactly as written.
		language.put("Upload Successful","Upload Successful");
		language.put("No file selected","No file selected");
		language.put("Verification Files Uploaded","Verification Files Uploaded");
		
		
		// Each value in this group equals its own key. A lookup returns the identifier text itself
		// until a caller overrides it with addLanguageMapping.
		language.put("appropriateInfo","appropriateInfo");
		language.put("productNameTitle","productNameTitle");
		language.put("appropriatenessNameTitle","appropriatenessNameTitle");
		language.put("productNameValue","productNameValue");
		language.put("appropriatenessNameValue","appropriatenessNameValue");
		language.put("appropriateWarning1","appropriateWarning1");
		language.put("appropriateWarning2","appropriateWarning2");
		language.put("retake","Retake");
		language.put("isUnqualified","isUnqualified");
		
		language.put("cysecCepatAppropriatenessWarning_acknowledgement1", "cysecCepatAppropriatenessWarning_acknowledgement1");
		language.put("cysecCepatAppropriatenessWarning_acknowledgement2", "cysecCepatAppropriatenessWarning_acknowledgement2");
		language.put("cysecCepatAppropriatenessWarning_acknowledgement3", "cysecCepatAppropriatenessWarning_acknowledgement3");
		
		language.put("CysecCepatPhaseSubmit", "CysecCepatPhaseSubmit");
		
		
		//settings
		language.put("currentLanguage", "Current language");
		language.put("loginType", "Login type");
		language.put("autoLogin", "Auto login");
		language.put("savePassword", "Save password");
		language.put("system", "System");
		language.put("softwareVersion", "Software version");
		
		
		language.put("assetBuySellForex", "Asset Buy/Sell");
		language.put("changeStopLossRateSuccess", "Stop Loss rate changed successfully ");
		language.put("changeTakeProfitRateSuccess", "Take Profit rate updated successfully");
		// Keys may contain spaces, ampersands and slashes. HashMap treats them as ordinary
		// strings, so a lookup needs exactly the same characters.
		language.put("Contract & Rate", "Contract & Rate");
		language.put("currentMidRateForex", "Current Mid Rate");
		language.put("FX / CFD", "FX / CFD");
		language.put("Forex", "Forex");
		language.put("forexExitRatesChange", "Change Exit Rates");
		language.put("forexUpdateStopLossRatePopupTitle", "Update Stop Loss rate");
		// This key ends with a space, and so does its value.
		// getLanguageMapping("forexUpdateTakeProfitRatePopupTitle") without the trailing space
		// returns null.
		language.put("forexUpdateTakeProfitRatePopupTitle ", "Update Take Profit rate ");
		language.put("manageAccountForexPosition", "Manage Position");
		language.put("managedPositionsDetailText", "Here you can manage your positions by updating Stop Loss and Take Profit amount");
		language.put("newStopLossRate", "New Stop Loss rate");
		language.put("newTakeProfitRate", "New Take Profit Rate");
		language.put("noRecords_positions_forex_expired", "No Forex positions found");
		language.put("noRecords_positions_forex_open", "No open positions in Forex");
		language.put("noTradingForexMessage", "No trading in Forex right now");
		language.put("partialNoTradingForexMessage", "FOREX trading is not available right now");
		language.put("stopLoss", "Stop loss");
		language.put("stopLossRate", "Stop Loss rate");
		language.put("stopLossShort", "S/L");
		language.put("takeProfit", "Take Profit");
		language.put("takeProfitRate", "Take Profit rate");
		language.put("takeProfitShort", "T/P");
		language.put("contract", "Contract");
		language.put("contracts", "Contracts");
		language.put("contractSize", "Contract size");
		language.put("contractValue", "Contract Value");
		language.put("leverage", "leverage");
		language.put("maxProfit", "Max profit");
		language.put("numContracts", "Contracts");
		language.put("PipsValue", "Pips Value");
		language.put("assetContract", "Asset Contract");
		
	
		language.put("smsTitle", "verify your identity");
		language.put("smsSubTitleContent" , "we take care of our customer’s privacy, therefore we request you to validate your account via SMS.");
		language.put("smsCode","SMS Code");
		language.put("sendCode", "Send SMS");
		// The 15-minute period appears only in this text; no timer or check in this class depends
		// on it.
		language.put("smsPeriod", "Period of SMS validation 15 minutes");
		language.put("SendNewSms", "Send New SMS");
		language.put("timesLeft" , "times left");
		language.put("pleaseFillCodeFiled", "please set the code first!!!");
		language.put("smsCodeRequired", "Enter SMS Code");
		
		
		//Indicators
		language.put("indicator","indicator");
		language.put("indicators","indicators");
		language.put("indicatorAtr","ATR");
		language.put("indicatorRsi","RSI");
		language.put("indicatorBollingerBands","Bollinger Bands");
		language.put("indicatorExponentialMovingAverage","EMA (50)");
		language.put("indicatorMovingAverage","SMA (50)");
		language.put("indicatorExponentialMovingAverageShort","EMA (20)");
		language.put("indicatorMovingAverageShort","SMA (20)");
		// Last default; after it the method returns. The map then holds one entry per distinct key
		// written above, and each duplicated key keeps its later value.
		language.put("indicatorMacd","MACD");
		
		
		
	}
	
	
}
