/*
 * Holds the one active translation dictionary for the app and the string keys used to fetch
 * display texts from it. initLanguageManager picks a locale in a fixed order: the saved UI
 * language, then the configured default, then "en". It reads that LanguageObj from device storage,
 * and when nothing usable is found it builds a new LanguageObj and writes it back.
 * getLanguageStringValue then turns a key constant into display text, and setNewLanguage swaps the
 * whole dictionary while the app runs. All state is static and shared by every caller. The locale
 * and key-check methods need a dictionary to be in place first, whether set by loading, by
 * setNewLanguage or by an earlier lookup.
 */
package com.ellebex.net.lang;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

/**
 * Every member is static, so callers use the class name directly and all parts of the app share
 * the same loaded dictionary; no instance state exists to keep in step.
 */
public final class LanguageManager {

	public static long langUpdatedON = 0;
	public static long langTTL = 0;
	/**
	 * The single shared dictionary behind every lookup. It is replaced in three ways: by
	 * loadMainLanguage at start-up, by setNewLanguage at runtime, or by getLanguageStringValue,
	 * which creates an empty LanguageObj when this is still null. isSameLocal,
	 * getCurrentLanguageLocal and isKeyValueExists dereference it without a check, so one of those
	 * paths must have run before they are called.
	 */
	private static LanguageObj languageObj = null; // included all mapping of definite language

	/** Set once the main language has been loaded. */
	public static boolean isLanguageLoaded = false;

	//static fields declaration
	public static final String POSITION_ID							= "positionId";
	/**
	 * Each constant from here on is a dictionary key, not display text. getLanguageStringValue
	 * passes the value unchanged to the LanguageObj, so the exact spelling, case and spacing of
	 * each value must match a key in the loaded dictionary. Renaming a Java constant changes
	 * nothing at runtime. Editing its string value changes which text is fetched.
	 */
	public static final String PRODUCT_NAME_VALUE             		= "productNameValue";
	public static final String PRODUCT_NAME_TITLE           		= "productNameTitle";
	public static final String BUY                                  = "buy";
	public static final String SELL                                 = "sell";
	public static final String STRIKE_RATE						    = "strikeRate";	
	public static final String OPTION_EXPIRES				        = "optionExpires";	
	public static final String UNITS							  	= "units";
	public static final String UNIT								  	= "unit";
	/**
	 * Network and loading messages. They resolve through the same dictionary as every other key,
	 * so before a dictionary is loaded a lookup reaches only the empty LanguageObj that
	 * getLanguageStringValue creates on demand.
	 */
	public static final String ERROR_INTERNET_UNAVAILABLE           = "errorInternetUnavailable";
	public static final String LOADING_LANGUAGE                     = "loadingLanguage";
	public static final String APPROVE								= "approve";
	public static final String ERROR_MSG_REFRESH_FAILED           	= "errorMsgRefreshFailed";
	public static final String ERROR_TITLE_REFRESH_FAILED           = "errorTitleRefreshFailed";
	public static final String PULL_TO_REFRESH             			= "pullToRefresh";
	public static final String RELEASE_TO_REFRESH           		= "releaseToRefresh";
	public static final String AUTO_LOGIN           				= "autoLogin";
	public static final String IS_UNQUALIFIED           			= "isUnqualified";
	public static final String DONE         						= "done";
	public static final String ALL_ASSETS           				= "allAssets";
	public static final String TYPES           						= "types";
	public static final String INDICES           					= "indices";
	public static final String COMMODITIES           				= "commodities";
	/**
	 * Three separate keys that differ only in their trailing digit. Each needs its own entry in
	 * the dictionary, and no code here builds them from a base key plus an index.
	 */
	public static final String CYSECCEPAT_APPROPRIATENESS_WARNING_ACKNOWLEDGEMENT_1 = "cysecCepatAppropriatenessWarning_acknowledgement1";
	public static final String CYSECCEPAT_APPROPRIATENESS_WARNING_ACKNOWLEDGEMENT_2 = "cysecCepatAppropriatenessWarning_acknowledgement2";
	public static final String CYSECCEPAT_APPROPRIATENESS_WARNING_ACKNOWLEDGEMENT_3 = "cysecCepatAppropriatenessWarning_acknowledgement3";
	public static final String STOCKS           					= "stocks";
	public static final String FOREX           						= "forex";
	/**
	 * These values start with a capital letter while most keys are lower camel case. Because the
	 * value is passed as-is, a dictionary entry written as "ask" or "bid" would not match them.
	 */
	public static final String ASK           						= "Ask";
	public static final String BID           						= "Bid";
	public static final String APPROPRIATENESS_NAME_TITLE     		= "appropriatenessNameTitle"; 
	public static final String APPROPRIATENESS_NAME_VALUE     		= "appropriatenessNameValue"; 
	public static final String CANCEL           					= "cancel";
	public static final String OK           						= "ok";
	public static final String PAYOUT           					= "payout";
	public static final String POTENTIAL_PAYOUT           			= "potentialPayout";
	public static final String MAX_PROFIT                           = "maxProfit";
	public static final String PENDING           					= "pending";
	/**
	 * The value "Both" is capitalised like "Ask" and "Bid" above, so only an entry with that exact
	 * case matches.
	 */
	public static final String BOTH           						= "Both";
	public static final String ENTER_YOUR_INFO           			= "enterYourInfo";
	public static final String NEW_PASSWORD           				= "newPassword";
	public static final String CHANGING_PASSWORD           			= "changingPassword";
	public static final String PASSWORD_CHANGED_MESSAGE          	= "passwordChangedMessage";
	public static final String PASSWORD_CHANGED_TITLE     			= "passwordChangedTitle";
	public static final String OPEN_POSITIONS         				= "openPositions";
	public static final String SOLD_OUT         					= "soldOut";
	public static final String UNABLE_TO_DELETE_CARD            	= "unableToDeleteCard";
	/**
	 * This key has a second role inside getLanguageStringValue. Whenever a requested key is
	 * missing, the method checks for this key's mapping. If it is present, its text is logged and
	 * the unknown key is returned. If it is absent, an empty string is returned. Removing this
	 * entry from a dictionary therefore turns every missing-key lookup into "".
	 */
	public static final String ERROR_OPERATION_FAILED           	= "errorOperationFailed";
	public static final String NO_OPTIONS_TITLE           			= "noOptionsTitle";
	public static final String NO_OPTIONS_MESSAGE           		= "noOptionsMessage";
	public static final String EXPIRATION_DATE						= "expirationDate";

	/**
	 * Account-opening and regulation-status keys. The value of PLEASE_FINISH_REGULATION_PROCESS is
	 * spelled differently from the constant name, and it is the value that must exist in the
	 * dictionary.
	 */
	public static final String CONNECTION							= "connection";
	public static final String VIRTUAL_DEPOSIT_MESSAGE            	= "virtualDepositMessage";
	public static final String VIRTUAL_DEPOSIT            			= "virtualDeposit";
	public static final String NEW_ACCOUNT            				= "newAccount";
	public static final String CANT_OPEN_ACCOUNT           			= "cantOpenAccount";
	public static final String NOT_REGULATION_APPROVED           	= "notRegulationApproved";
	public static final String PLEASE_FINISH_REGULATION_PROCESS     = "pleaseFinishReguletionProcess";
	public static final String DUPLICATING_TRADE           			= "duplicatingTrade";
	public static final String BACK_TO_TRADE            			= "backToTrade";
	public static final String BELOW           						= "below";
	public static final String ABOVE           						= "above";
	public static final String BALANCE           					= "balance";
	public static final String FAILED_UPDATING_COUNTRIES 			= "failedUpdatingCountries";
	public static final String ERROR_CHECK_INTERNET_CONNECTION 		= "errorCheckInternetConnection";
	public static final String MISSING_FIELDS 						= "missingFields";
	public static final String OPTION_HAS_EXPIRED 					= "optionHasExpired";
	public static final String OPTION_HAS_EXPIRED_MESSAGE 			= "optionHasExpiredMessage";
	public static final String TRADE 								= "trade";
	public static final String PORTFOLIO 							= "portfolio";
	public static final String SETTINGS 							= "settings";
	public static final String CURRENT 								= "current";
	public static final String GENERAL 								= "general";
	public static final String EDIT	 								= "edit";
	public static final String LOADING_PLEASE_WAIT					= "loadingPleaseWait";
	public static final String FAILED_FETCHING_CUSTOMER_INFO		= "failedFetchingCustomerInfo";
	/**
	 * Form-validation keys, one per missing field. Each is looked up on its own, so a dictionary
	 * that lacks one of them falls into the missing-key path of getLanguageStringValue for that
	 * field only.
	 */
	public static final String MISSING_FIRST_NAME					= "missingFirstName";
	public static final String MISSING_LAST_NAME					= "missingLastName";
	public static final String MISSING_BILLING_COUNTRY				= "missingBillingCountry";
	public static final String MISSING_CITY							= "missingCity";
	public static final String MISSING_ADRESS						= "missingAdress";
	public static final String MISSING_POSTAL_CODE					= "missingPostalCode";
	public static final String MISSING_PHONE_AREA_CODE				= "missingPhoneAreaCode";
	public static final String MISSING_PHONE_PREFIX_NUMBER			= "missingPhonePrefixNumber";
	public static final String MISSING_PHONE_NUMBER					= "missingPhoneNumber";
	public static final String INVALID_STATE						= "invalidState";
	public static final String INVALID_STATE_LENGTH					= "invalidStateLength";
	public static final String FILL_FORM_CORRECTLY					= "fillFormCorrectly";
	public static final String COUNTRY_BLOCKED_MESSAGE				= "countryBlockedMessage";
	public static final String COUNTRY_BLOCKED_TITLE				= "countryBlockedTitle";
	public static final String LOGIN 								= "login";
	/**
	 * The key for the word used as the language label. Like every key, it is fetched from
	 * whichever dictionary languageObj holds at the moment of the call.
	 */
	public static final String LANGUAGE 							= "language";
	public static final String OPEN_FREE_ACCOUNT 					= "openAccount";
	public static final String MISSING_CARD_TYPE 					= "missingCardType";
	public static final String MISSING_CREDIT_CARD_NUMBER 			= "missingCreditCardNumber";
	public static final String MISSING_CVV 							= "missingCVV";
	public static final String MISSING_SECURITY_CODE 				= "missingSecurityCode";
	public static final String TIME 								= "time";
	public static final String RATE 								= "rate";
	public static final String REQUIRED_FIELD 						= "requiredField";
	public static final String BILLING_STATE 						= "billingState";
	public static final String EXPIRY 								= "expiry";
	public static final String INVESTMENT 							= "investment";
	public static final String COUNTRY 								= "country";
	public static final String BILLING_COUNTRY 						= "billingCountry";
	/**
	 * The value "Cardtype" uses a different case pattern from TYPE_OF_CREDIT_CARD and CARD_TYPE's
	 * neighbours. These are distinct keys that each need their own dictionary entry.
	 */
	public static final String CARD_TYPE 							= "Cardtype";
	public static final String CVV 									= "cvv";
	public static final String SECURITY_CODE 						= "securityCode";
	public static final String OR 									= "or";
	public static final String CONFIRM 								= "confirm";
	public static final String PERSONAL_DETAILS						= "personalDetails";
	public static final String CREDIT_CARD_NUMBER 					= "creditCardNumber";
	public static final String CONFIRMATION_MAIL_SENT 				= "confirmationMailSent";
	public static final String MESSAGE_SENT 						= "messageSent";
	public static final String SEND_CODE							= "sendCode";
	public static final String CLOSING_IN							= "closingIn";
	public static final String CURRENT_BALANCE 						= "currentBalance";
	/**
	 * Outcome words for positions. The SHORT_ variants further down, such as SHORT_CANCELED and
	 * SHORT_WIN, are separate keys with their own values, not derived from these.
	 */
	public static final String CANCELED 							= "canceled";
	public static final String FLIPPED								= "flipped";
	public static final String EARNED 								= "earned";
	public static final String LOST	 								= "lost";
	public static final String EXPIRED 								= "expired";
	public static final String WON 									= "won";
	public static final String SOLD 								= "sold";
	public static final String LOGOUT								= "logout";
	public static final String CONTUCT_US							= "contuctUs";
	public static final String FAQ									= "faq";
	public static final String MY_ACCOUNT 							= "myAccount";
	public static final String ADD_NEW_CREDIT_CARD					= "addNewCreditCard";
	public static final String APPROVED								= "approved";
	public static final String BANKING_HISTORY						= "bankingHistory";
	/**
	 * Column-style keys that start with a capital letter ("TransactionType", "Date", "Method",
	 * "TransactionId"). Case must match the dictionary, so "date" and "Date" would be two
	 * different lookups.
	 */
	public static final String TRANSACTION_TYPE						= "TransactionType";
	public static final String DATE									= "Date";
	public static final String METHOD								= "Method";
	public static final String TRANSACTION_ID						= "TransactionId";
	public static final String STATUS								= "status";
	/**
	 * This constant holds "withdrawalRequest", the same value as WITHDRAWAL_REQUEST. Both
	 * therefore always fetch the same text, and editing only one of the two values would make them
	 * diverge.
	 */
	public static final String WITHDRAW								= "withdrawalRequest";
	public static final String MY_ASSETS							= "myAssets";
	public static final String BID_ASK_DESCRIPTION_TITLE			= "bidAskDescriptionTitle";
	public static final String BID_ASK_DESCRIPTION_CONTENT			= "bidAskDescriptionContent";
	public static final String WITHDRAWAL_AMOUNT_REQUIRED			= "withdrawalAmountRequired";
	public static final String WITHDRAWAL_AMOUNT_MUST_BE_POSITIVE	= "withdrawalAmountMustBePositive";
	public static final String WITHDRAWAL_AMOUNT_HIGER_THEN_BALANCE	= "withdrawalAmountHigherThanBalance";
	public static final String WITHDRAWAL_SUCCESSFUL				= "withdrawalSuccessful";
	public static final String REPEAT_PASSWORD_MESSAGE				= "repeatPasswordMessage";
	public static final String LOGIN_MISSING_FIELDS_TITLE			= "loginMissingFieldsTitle";
	public static final String RESET_PASSWORD						= "resetPassword";
	public static final String COUNTRY_REGISTRATION_BLOCKED_TITLE	= "countryRegistrationBlockedTitle";
	public static final String COUNTRY_REGISTRATION_BLOCKED_MESSAGE	= "countryRegistrationBlockedMessage";
	public static final String HELP_CLICK_OPEN_POSITIONS			= "helpClickOpenPositions";
	public static final String HELP_CHOOSE_EXPIRY					= "helpChooseExpiry";
	public static final String HELP_CUSTOMER_INFO					= "helpCustomerInfo";
	/**
	 * Payment-method labels and their description keys come in pairs, such as a name key plus a
	 * matching Description key. Each member of a pair is looked up separately.
	 */
	public static final String MONEY_BOOKERS						= "moneyBookers";
	public static final String MONEY_BOOKERS_DESCRIPTION			= "moneyBookersDescription";
	public static final String WEB_MONEY							= "webMoney";
	public static final String WEB_MONEY_DESCRIPTION				= "webMoneyDescription";
	public static final String WESTERN_UNION						= "westernUnion";
	public static final String BANK_WIRE_TRANSFER					= "bankWireTransfer";
	public static final String CASH_U								= "cashU";
	public static final String ENTER_YOUR_EMAIL						= "enterYourEmail";
	public static final String PASSWORD_INSTRUCTIONS				= "passwordInstructions";
	public static final String FORGOT_YOUR_PASSWORD					= "forgotYourPassword";
	public static final String FORGOT_PASSWORD_INSTRUCTIONS			= "forgotPasswordInstructions";
	/**
	 * The values read "Conformation" while the constant names say CONFIRMATION. Lookups use the
	 * value, so the dictionary must carry that spelling.
	 */
	public static final String DELETE_CONFIRMATION_TITLE			= "deleteCreditCardConformationTitle";
	public static final String DELETE_CONFIRMATION_MESSAGE			= "deleteCreditCardConformationMessage";
	public static final String MANAGE_ACCOUNT_FOREX_POSITION		= "manageAccountForexPosition";
	public static final String PIPS_VALUE                           = "PipsValue";
	public static final String FOREX_EXIT_RATE_CHANGE				= "forexExitRatesChange";
	public static final String MANAGE_POSITIONS_DETAIL_TEXT			= "managedPositionsDetailText";
	/**
	 * A key containing spaces and an ampersand. The value is passed through untouched, so the
	 * dictionary key must contain exactly "Contract & Rate".
	 */
	public static final String CONTRACT_AND_RATE_FOREX				= "Contract & Rate";
	public static final String CURRENT_MID_RATE_FOREX				= "currentMidRateForex";
	public static final String ASSET_BUY_SELL_FOREX					= "assetBuySellForex";
	public static final String LOCAL_STORAGE						= "localStorage";
	/**
	 * "Forex" here and "forex" in FOREX are different keys that differ only in the first letter's
	 * case. Each resolves to its own dictionary entry.
	 */
	public static final String FOREX_ASSETS_FILTER             = "Forex";

	
	public static final String SAVE_PASSWORD						= "savePassword";
	public static final String LEVERAGE								= "leverage";
	public static final String ASSET								= "asset";
	public static final String ENTRY_RATE							= "entryRate";
	public static final String STOP_LOSS							= "stopLoss";
	public static final String TAKE_PROFIT							= "takeProfit";
	/**
	 * Keys for the stop-loss and take-profit update dialogs. Each title, field label and button is
	 * fetched by its own key when the text is needed.
	 */
	public static final String FOREX_UPDATE_STOP_LOSS_RATE_POPUP_TITLE = "forexUpdateStopLossRatePopupTitle";
	public static final String NEW_STOP_LOSS_RATE					= "newStopLossRate";
	public static final String STOP_LOSS_RATE						= "stopLossRate";
	public static final String FOREX_UPDATE_TAKE_PROFIT_RATE_POPUP_TITLE = "forexUpdateTakeProfitRatePopupTitle ";
	public static final String NEW_TAKE_PROFIT_RATE					= "newTakeProfitRate";
	public static final String SAVE_CHANGES							= "saveChanges";
	public static final String TAKE_PROFIT_RATE						= "takeProfitRate";
	public static final String SOFTWARE_VERSION						= "softwareVersion";
	public static final String SOLD_FOR								= "soldFor";
	public static final String SYSTEM								= "system";
	public static final String EXPIRATION							= "expiration";
	public static final String STOP_LOSS_SHORT    					= "stopLossShort";
	public static final String TIE									= "tie";
	public static final String SERVER								= "server";
	public static final String CHANGE_PASSWORD						= "changePassword";
	public static final String LOGIN_PLEASE_WAIT					= "loginPleaseWait";
	public static final String ROLLOVER								= "rollover";
	public static final String ASSET_CONTRACT						= "assetContract";
	/**
	 * This value, "optionIsClosed", is shared with SERVER_ERROR_OPTION_IS_CLOSED, so both
	 * constants fetch the same text.
	 */
	public static final String OPTION_IS_CLOSED						= "optionIsClosed";
	public static final String OPTION_IS_CLOSED_MESSAGE				= "optionIsClosedMessage";
	public static final String ENTER_SMS_CODE						= "smsCodeRequired";
	public static final String INVALID_EXPIRATION_DATE				= "invalidExpirationDate";
	public static final String US_REPORTABLE_NOT_ACCEPTED			= "USReportableNotAccepted";
	public static final String US_REPORTABLE_QUESTION				= "USReportableQuestion";
	public static final String ERROR_SERVER_UNREACHABLE				= "errorServerUnreachable";
	public static final String OTHER_OPTIONS						= "otherOptions";
	public static final String ERROR_ILLEGAL_SELECTION				= "errorIllegalSelection";
	public static final String ERROR_SERVER_GENERAL					= "errorServerGeneral";
	public static final String SELECT_COUNTRY						= "selectCountry";
	public static final String DEPOSIT								= "deposit";
	public static final String BINARY_OPTION 						= "binaryOption";
	/**
	 * A key containing spaces and a slash. It is matched literally against the dictionary like any
	 * other value.
	 */
	public static final String FX 									= "FX / CFD";
	public static final String DELETE 								= "delete";
	public static final String PASSWORD 							= "password";
	public static final String USER_NAME 							= "userName";
	public static final String EMAIL 								= "email";
	public static final String FIRST_NAME 							= "firstName";
	public static final String LAST_NAME 							= "lastName";
	public static final String ADDRESS 								= "address";
	public static final String ADDRESS_ONE 							= "addressLine1";
	public static final String ADDRESS_TWO 							= "addressLine2";
	public static final String POSTAL_CODE 							= "postalCode";
	public static final String CITY 								= "city";
	public static final String ZIP 									= "Zip";
	public static final String EMAIL_ALREADY_EXISTS 				= "emailAlreadyExists";
	public static final String NEWSLETTER_CONFIRMATION 				= "promotionalEmails";
	public static final String LOGIN_FAILED_MESSAGE 				= "loginFailedMessage";
	public static final String LOGIN_FAILED_TITLE 					= "loginFailedTitle";
	/**
	 * The value "firstLastAtLeastThreeDigits" is shorter than the constant name. When searching a
	 * dictionary for this text, look for the value.
	 */
	public static final String FIRSTNAME_LASTNAME_MUST_BE_AT_LEAST_THREE_DIGITS = "firstLastAtLeastThreeDigits";
	public static final String SOCIAL_SETTINGS_TITLE 				= "socialSettingsTitle";
	public static final String FACEBOOK_CONNECT_TITLE 				= "facebookConnectTitle";
	public static final String FACEBOOK_TEXT 						= "facebookText";
	public static final String PLEASE_FILL_ALL_THE_FIELDS 			= "pleaseFillAllTheFields";
	public static final String INVALID_PASSWORD 					= "invalidPassword";
	public static final String INVALID_EMAIL 						= "invalidEmail";
	public static final String UPDATE_APP_TITLE             = "UpdateAppTitle";
	public static final String UPDATE_PICTURE						= "updatePicture";
	public static final String UPDATE 								= "update";
	public static final String ERROR_FAILED_FETCHING				= "errorFailedFetching";
	public static final String ERROR_TITLE_UNABLE_TO_RESET			= "errorTitleUnableToReset";
	public static final String ERROR_FORGOT_PASSWORD				= "errorForgotPassword";
	public static final String SEND_REPORT							= "sendReport";
	public static final String WANT_TO_SEND_REPORT					= "wantToSendReport";
	public static final String DEPOSIT_FUNDS						= "depositFunds";
	public static final String WITHDRAWAL_REQUEST					= "withdrawalRequest";
	/**
	 * Success messages for the rate-change dialogs. They are looked up after the operation, so
	 * they come from whichever dictionary is active at that moment, including one swapped in by
	 * setNewLanguage.
	 */
	public static final String CHANGE_TAKE_PROFIT_RATE_SUCCESS 		= "changeTakeProfitRateSuccess";
	public static final String CHANGE_STOP_LOSS_RATE_SUCCESS 		= "changeStopLossRateSuccess";
	/**
	 * Short outcome labels. These are keys of their own, not abbreviations computed from the
	 * full-length outcome keys above.
	 */
	public static final String TAKE_PROFIT_SHORT 					= "takeProfitShort";
	public static final String SHORT_CANCELED 						= "shortCanceled";
	public static final String SHORT_FLIPPED 						= "shortFlipped";
	public static final String SHORT_LOSS 							= "shortLoss";
	public static final String SHORT_TIE 							= "shortTie";
	public static final String SHORT_WIN 							= "shortWin";
	public static final String CURRENCY 							= "currency";
	public static final String EXPIRY_IN 							= "expiryIn";
	public static final String ORGANIZATION_NAME 					= "OrganizationName";
	public static final String ORGANIZATION_ACTIVITIES 				= "OrganizationActivities";
	public static final String PHONE_NUMBER_TITLE 					= "phoneNumberTitle";
	public static final String PHONE_PREFIX_PLACEHOLDER 			= "phonePrefixPlaceholder";
	public static final String PHONE_AREA_PLACEHOLDER 				= "phoneAreaPlaceholder";
	public static final String PHONE_NUMBER_PLACEHOLDER 			= "phoneNumberPlaceholder";
	/**
	 * Personal-profile field keys. Several start with a capital letter ("DateOfBirth",
	 * "Nationality", "EmploymentStatus"), while the employment-status options use lower camel
	 * case, so each needs an exact-case entry.
	 */
	public static final String DATE_OF_BIRTH 						= "DateOfBirth";
	public static final String NATIONALITY 							= "Nationality";
	public static final String EMPLOYMENT_STATUS 					= "EmploymentStatus";
	public static final String EMPLOYMENT_STATUS_EMPLOYED 			= "employmentStatusEmployed";
	public static final String EMPLOYMENT_STATUS_SELF_EMPLOY 		= "employmentStatusSelfEmployed";
	public static final String EMPLOYMENT_STATUS_STUDENT 			= "employmentStatusStudent";
	public static final String EMPLOYMENT_STATUS_RETIRED 			= "employmentStatusRetired";
	public static final String EMPLOYMENT_STATUS_UNEMPLOY 			= "employmentStatusUnemployed";
	public static final String EMPLOYEE_POSITION 					= "EmployeePosition";
	public static final String NATURE_OF_BUSINESS_EMPLOYED 			= "NatureOfBusinessEmployed";
	public static final String FUND_SOURCES_RETIRED 				= "fundSourcesRetired";
	public static final String FUND_SOURCES_STUDENT 				= "fundSourcesStudent";
	/**
	 * These constants are named in lower camel case, unlike their neighbours, but are used the
	 * same way. Their value is the lookup key.
	 */
	public static final String verificationDocuments 				= "verificationDocuments";
	public static final String APPROPRIATE_INFO 					= "appropriateInfo";
	public static final String APPROPRIATE_WARNING_1 				= "appropriateWarning1";
	public static final String APPROPRIATE_WARNING_2 				= "appropriateWarning2";
	/**
	 * Values that read like sentences with spaces are still keys. getLanguageStringValue returns
	 * the mapped text only if the dictionary has exactly this string as a key. When it is missing,
	 * the method returns the same string only while errorOperationFailed is mapped, and otherwise
	 * returns "".
	 */
	public static final String verificationFilesUploaded			= "Verification Files Uploaded";
	/**
	 * This value differs from NO_FILE_SELECTED further down ("noFileSelected"). The two are
	 * separate dictionary keys.
	 */
	public static final String noFileSelected						= "No file selected";
	public static final String uploadSuccessful						= "Upload Successful";
	public static final String SELECT_FILE							= "selectFile";
	public static final String WHICH_WILL_PERFORM_BETTER 			= "whichWillPerformBetter";
	public static final String MY_ASSETS_ERROR_NO_ASSETS_SHOWN_TITLE = "myAssetsErrorNoAssetsShownTitle";
	public static final String MY_ASSETS_ERROR_NO_ASSETS_SHOWN_MESSAGE = "myAssetsErrorNoAssetsShownMessage";
	public static final String SORT_BY 								= "sortBy";
	public static final String OPEN_ACCOUNT_TITLE 					= "openAccountTitle";
	public static final String ASSETS_TYPE 							= "assetsType";
	/**
	 * Trade-direction keys. They are independent of BUY, SELL, ABOVE and BELOW, which are separate
	 * entries.
	 */
	public static final String CALL 								= "call";
	public static final String PUT 									= "put";
	/**
	 * Keys for the rate-the-app prompt. The title, message and three button labels are each looked
	 * up separately.
	 */
	public static final String RATE_LATER 							= "rateLater";
	public static final String DONT_RATE 							= "dontRate";
	public static final String RATE_NOW 							= "rateNow";
	public static final String RATE_APPLICATION_MESSAGE 			= "rateApplicationMessage";
	public static final String RATE_APPLICATION_TITLE  				= "rateApplicationTitle";
	public static final String NO_EXPIRED_POSITIONS  				= "noExpiredPositions";
	public static final String NO_OPEN_POSITIONS 					= "noOpenPositions";
	public static final String ALL_UNITS_TAKEN 						= "allUnitsTaken";
	public static final String SOLD_OUT_UNITS_MESSAGE 				= "soldOutUnitsMessage";
	public static final String REPEAT_NEW_PASSWORD 					= "repeatNewPassword";
	/**
	 * Values containing underscores are matched literally. The dictionary key must keep the
	 * underscores.
	 */
	public static final String NO_RECORDS_POSITIONS_FOREX_EXPIRED 	= "noRecords_positions_forex_expired";
	public static final String NO_RECORDS_POSITIONS_FOREX_OPEN 		= "noRecords_positions_forex_open";
	public static final String EXPIRY_DATE 							= "expiryDate";
	public static final String PROTECTED_AMOUNT 					= "protectedAmount";
	public static final String LONG_TERM                            = "longTerm";

	public static final String GOAL_RATE 							= "goalRate";
	public static final String CURRENT_PASSWORD 					= "currentPassword";
	/**
	 * Banking-history labels, all starting with a capital "B". BANKING_HISTORY at the top of the
	 * file ("bankingHistory") is a different key despite the shared prefix.
	 */
	public static final String BANKING_HISTORY_TYPE 				= "BankingHistoryType";
	public static final String BANKING_HISTORY_TRANSACTION_DETAILS 	= "BankingHistoryTransactionDetails";
	public static final String BANKING_HISTORY_FROM 				= "BankingHistoryFrom";
	public static final String BANKING_HISTORY_TO 					= "BankingHistoryTo";
	public static final String BANKING_HISTORY_TRANSACTION_METHOD 	= "BankingHistoryTransactionMethod";
	public static final String BANKING_HISTORY_DEPOSIT 				= "BankingHistoryDeposit";
	public static final String BANKING_HISTORY_WITHDRAWAL 			= "BankingHistoryWithdrawal";
	public static final String BANKING_HISTORY_DEFAULT_DEPOSIT_METHOD 	= "BankingHistoryDefaultDepositMethod";
	public static final String WRONG_CURRENT_PASSWORD				= "wrongCurrentPassword";
	public static final String SUCCESSFUL_OPERATION					= "successfulOperation";
	public static final String INVESTMENT_AMOUNT					= "investmentAmount";
	public static final String NO_FUTURE_EXPIRY_TIMES				= "noFutureExpiryTimes";
	public static final String ERROR_COMMUNICATION_PROBLEM			= "errorCommunicationProblem";
	public static final String ERROR_MUST_BE_CONNECTED				= "errorMustBeConnected";
	public static final String PLEASE_ENTER_CAPTCHA_CODE			= "pleaseEnterCaptchaCode";
	public static final String START_TRADING						= "startTrading";
	public static final String PASSWORD_CONFIRMATION_SHOULD_BE_THE_SAME = "passwordConfirmationShouldBeTheSame";
	public static final String SUCCESSFULLY_UPDATED 				= "successfullyUpdated";
	public static final String SELECT_CURRENCY 						= "selectCurrency";
	public static final String WIN 									= "win";
	public static final String TYPE_OF_CREDIT_CARD					= "typeOfCreditCard";

	public static final String TIED 								= "tied";
	public static final String EXIT_APP_TEXT 						= "exitAppText";
	/**
	 * The value "SendNewSms" starts with a capital letter, so a dictionary entry spelled
	 * "sendNewSms" would not match it.
	 */
	public static final String SEND_NEW_SMS 						= "SendNewSms";
	public static final String SMS_PERIOD 							= "smsPeriod";
	public static final String POLICY_USE_CONFIRMATION 				= "policyUseConfirmation";
	public static final String INVALID_WITHDRAWAL_AMOUNT 			= "invalidWithdrawalAmount";
	public static final String ACCOUNT_NUMBER 						= "accountNumber";
	public static final String MT4_ACCOUNT_ID 						= "mt4AccountId";
	/**
	 * The SERVER_ERROR_ prefix is only part of the Java name; the values carry no prefix. For
	 * example, SERVER_ERROR_INSUFFICIENT_FUNDS looks up "insufficientFunds", which is a different
	 * key from SERVER_ERROR_ADD_OPTION_FAILED_INSUFFICIENT_FUNDS
	 * ("addOptionFailed-insufficientFunds").
	 */
	public static final String SERVER_ERROR_POSITION_WINNING 		= "positionWinning";
	public static final String SERVER_ERROR_CUSTOMER_SUSPENSION 	= "customerSuspension";
	public static final String SERVER_ERROR_ASSET_SUSPENSION 		= "assetSuspension";
	public static final String SERVER_ERROR_INSUFFICIENT_FUNDS		= "insufficientFunds";
	public static final String CREDIT_CARD							= "creditCard";
	public static final String MISSING_DEPOSIT_AMOUNT				= "missingDepositAmount";
	public static final String MINIMUM_DEPOSIT_AMOUNT				= "minimumDepositAmount";
	public static final String MAXIMUM_DEPOSIT_AMOUNT 				= "maximumDepositAmount";
	public static final String ACCOUNT_OPENED_SUCCESSFULLY 			= "accountOpenedSuccessfully";
	public static final String WITHDRAWAL_REQUEST_SUCCESSFUL 		= "withdrawalRequestSuccessful";
	public static final String ASSETS 								= "assets";
	public static final String FORGOT_PASSWORD 						= "forgotPassword";
	public static final String DEPOSIT_AMOUNT 						= "depositAmount";
	/**
	 * Two failure messages that share the ERROR_OPERATION_FAILED prefix in their names. Their
	 * values are separate keys, and only ERROR_OPERATION_FAILED itself is consulted by the
	 * missing-key fallback in getLanguageStringValue.
	 */
	public static final String ERROR_OPERATION_FAILED_OPENING_ACCOUNT= "errorOperationFailedOpeningAccount";
	public static final String ERROR_OPERATION_FAILED_TRY_AGAIN		= "errorOperationFailedTryAgain";
	public static final String INIT 								= "init";
	public static final String AMOUNT_FIELD_EMPTY 					= "amountFieldEmpty";
	public static final String SIXTY_SEC 							= "sixtySec";
	/**
	 * Further server-error keys; as above, the value is the key without the SERVER_ERROR_ prefix.
	 */
	public static final String SERVER_ERROR_NO_TRADEABLE_NOW 		= "noTradeableNow";
	public static final String SERVER_ERROR_ALL_UNITS_WASTED 		= "allUnitsWasted";
	public static final String SERVER_ERROR_NUMBER_OF_ROLLOVERS_EXCEEDED = "numberOfRolloversExceeded";
	public static final String SERVER_ERROR_AMOUNT_TOO_LOW 			= "amountTooLow";
	public static final String SERVER_ERROR_CUSTOMER_CLOSED_DECLINE = "customerClosedDecline";
	public static final String SERVER_ERROR_INVALID_EXPIRY 			= "invalidExpiry";
	public static final String SERVER_ERROR_INSUFFICIENT_REAL_FUNDS = "insufficientRealFunds";
	public static final String SERVER_ERROR_FLIP_SUSPENTION 		= "flipSuspention";
	public static final String CAMERA 								= "camera";
	public static final String PHOTO_GALLERY 						= "photoGallery";
	public static final String SELECT_SERVER						= "selectServer";
	public static final String FAILED_UPDATING_PASSWORD				= "failedUpdatingPassword";
	public static final String ID_NUMBER 							= "idNumber";
    public static final String PLEASE_FINISH_REGISTRATION_PROCESS   = "pleaseFinishRegistrationProcess";
    /**
     * The value is unrelated to the constant name: INVITATION_CODE fetches "aaid_titleInForm", and
     * PLEASE_SET_THE_CODE_FIRST fetches "pleaseFillCodeFiled". To trace where a text comes from,
     * search the dictionary by value.
     */
    public static final String INVITATION_CODE 						= "aaid_titleInForm";
    public static final String PLEASE_SET_THE_CODE_FIRST 			= "pleaseFillCodeFiled";
	public static final String PAIRS 								= "pairs";
	public static final String WILL_NOT_CHANGE_PASSWORD             = "willNotChangePassword";
	public static final String FETCHING_SETTINGS 					= "fetchingSettings";
	public static final String REGULATION_TITLE 					= "regulationTitle";
	public static final String TAB_REGULATION 						= "tabRegulation";
	/**
	 * Keys for choosing and loading a language. Like all others, they are answered by the current
	 * languageObj. If one is requested before loadMainLanguage has run, getLanguageStringValue
	 * creates an empty LanguageObj, and the lookup goes through its missing-key path.
	 */
	public static final String CHOOSE_LANGUAGE 						= "chooseLanguage";
	public static final String FAILED_LOADING_LANGUAGE 				= "failedLoadingLanguage";
	public static final String PICK_LANGUAGE 						= "pickLanguage";
	public static final String FAILED_TO_GET_GRAPH_DATA 			= "failedToGetGraphData";
	public static final String CLOSE_APP 							= "closeApp";
	public static final String STARTING 							= "starting";
	public static final String CURRENT_LANGUAGE 					= "currentLanguage";
	public static final String PICK_MONTH 							= "pickMonth";
	public static final String NEW 									= "new";
	public static final String OPTION_PRICE 						= "optionPrice";
	public static final String REGULATION_WIZARD_COMPLETED_SUCCESSFULY = "regulationWizardCompletedSuccessfuly";
	public static final String LOGIN_FAILED_MUST_UPDATE_ANDROID_APP_MESSAGE = "loginFailedMustUpdateAndroidAppMessage";
	public static final String INDICATOR 							= "indicator";
	public static final String INDICATORS 							= "indicators";
	/**
	 * Chart-indicator keys. The EMA and SMA entries each have a separate _SHORT key, so a full
	 * name and its short label can differ per dictionary.
	 */
	public static final String INDICATORS_MACD 						= "indicatorMacd";
	public static final String INDICATORS_BOLLINGER_BANDS 			= "indicatorBollingerBands";
	public static final String SMS_CODE 							= "smsCode";
	public static final String INDICATORS_EMA 						= "indicatorExponentialMovingAverage";
	public static final String INDICATORS_EMA_SHORT 				= "indicatorExponentialMovingAverageShort";
	public static final String INDICATORS_SMA 						= "indicatorMovingAverage";
	public static final String INDICATORS_SMA_SHORT 				= "indicatorMovingAverageShort";
	public static final String INDICATORS_ATR 						= "indicatorAtr";
	public static final String INDICATORS_RSI 						= "indicatorRsi";
	public static final String SMS_TITLE 							= "smsTitle";
	public static final String SMS_SUB_TITLE_CONTENT 				= "smsSubTitleContent";
	public static final String SERVER_ERROR_COUNTRY_BLOCKED 		= "countryBlocked";
	public static final String PRODUCT_TYPE 						= "productType";
	public static final String CHOOSE_PRODUCT 						= "chooseProduct";
	public static final String EXPIRY_TIME 							= "expiryTime";
	public static final String EXPIRED_POSITIONS					= "expiredPositions";
	public static final String CONFIRMATION 						= "confirmation";
	public static final String RETRY 								= "retry";
	public static final String DIRECTION 							= "direction";
	public static final String EXPIRED_POSITION 					= "expiredPosition";
	public static final String LOSS 								= "loss";
	public static final String CHOOSE_PRODUCT_TYPE 					= "chooseProductType";
	public static final String NUM_CONTRACTS 						= "numContracts";
	public static final String CHOOSE_ASSET_TYPE 					= "chooseAssetType";
	public static final String CHOOSE_SOURCE 						= "chooseSource";
	public static final String NO_TRADING_FOREX_MESSAGE				= "noTradingForexMessage";
	public static final String PARTIAL_NO_TRADING_FOREX_MESSAGE		= "partialNoTradingForexMessage";
	public static final String OPTION_SALE_END 						= "optionSaleEnd";
	public static final String ERROR_NETWORK_ERROR 					= "errorNetworkError";
	public static final String ONE_TOUCH            				= "oneTouch";
	public static final String WILL_NOT_SAVE_CHANGES 				= "willNotSaveChanges";
	public static final String SERVER_ERROR_OPTION_IS_NOT_ACTIVE	= "optionIsNotActive";
	public static final String OPTION_EXPIRES_AT 					= "optionExpiresAt";

    /*New CySec regulation wiz phases names*/
    public static final String REGULATION_CYSEC_PHASE_ONE           = "regulationCysecPhase1";
    /**
     * The regulation phase keys differ only in their trailing digit, and each needs its own
     * dictionary entry.
     */
    public static final String REGULATION_CYSEC_PHASE_TWO           = "regulationCysecPhase2";
    public static final String REGULATION_CYSEC_PHASE_THREE         = "regulationCysecPhase3";
    /*End - New CySec regulation wiz phases names*/

	public static final String ACCEPT_TERMS_ERROR					= "acceptTermsError";
	public static final String APPLY								= "apply";
	public static final String CANT_USE_ROLLOVER					= "cantUseRollover";
	public static final String CHINA_UNION_PAY						= "chinaUnionPay";
	public static final String CLEAR_CACHE							= "clearCache";
	public static final String CONFIRM_PASSWORD						= "confirmPassword";
	public static final String CONTRACT								= "contract";
	public static final String CONTRACTS							= "contracts";
	public static final String CONTRACT_SIZE						= "contractSize";
	public static final String CONTRACT_VALUE						= "contractValue";
	public static final String CREDIT_AND_DEBIT						= "creditAndDebit";
	public static final String CREDIT_AND_DEBIT_DESCRIPTION			= "creditAndDebitDescription";
	public static final String CURRENCIES							= "currencies";
	public static final String CYSECCEPAT_PHASE_SUBMIT				= "CysecCepatPhaseSubmit";
	/**
	 * Row keys numbered 11, 12, 13, 2 and 3 are independent strings. No code here builds them from
	 * a row index, so adding a row means adding a constant and a dictionary entry.
	 */
	public static final String DEMO_ACCOUNT_NOTIFICATION_ROW_11		= "demoAccountNotificationRow11";
	public static final String DEMO_ACCOUNT_NOTIFICATION_ROW_12		= "demoAccountNotificationRow12";
	public static final String DEMO_ACCOUNT_NOTIFICATION_ROW_13		= "demoAccountNotificationRow13";
	public static final String DEMO_ACCOUNT_NOTIFICATION_ROW_2		= "demoAccountNotificationRow2";
	public static final String DEMO_ACCOUNT_NOTIFICATION_ROW_3		= "demoAccountNotificationRow3";
	public static final String DEPOSIT_FAILED_MESSAGE				= "depositFailedMessage";
	public static final String DEPOSIT_FAILED_TITLE					= "depositFailedTitle";
	public static final String DEPOSIT_SUCCESSFUL_MESSAGE			= "depositSuccessfulMessage";
	public static final String DEPOSIT_SUCCESSFUL_TITLE				= "depositSuccessfulTitle";
	public static final String DOUBLEUP								= "doubleup";
	public static final String END_DATE								= "EndDate";
	public static final String ERROR_LOGIN_EXPIRED					= "errorLoginExpired";
	public static final String EXPIRY_RATE							= "expiryRate";
	public static final String FAILED_CANCELING_POSITION			= "failedCancelingPosition";
	public static final String FEED_SOURCE							= "feedSource";
	public static final String FUND_SOURCES_SELECT_DEFAULT_TEXT		= "fundSourcesSelectDefaultText";
	public static final String HELP_CLICK_PUT_OR_CALL				= "helpClickPutOrCall";
	public static final String HELP_CLICK_TO_INCREASE				= "helpClickToIncrease";
	public static final String HELP_SWIPE_BANNER					= "helpSwipeBanner";
	public static final String HISTORY								= "History";
	public static final String IN_THE_MONEY_OR_EXPIRING				= "inTheMoneyOrExpiring";
	public static final String LOADING								= "loading";
	public static final String LOGIN_FAILED_MUST_UPDATE_IPHONE_APP_MESSAGE = "loginFailedMustUpdateiPhoneAppMessage";
	public static final String LOGIN_MISSING_FIELDS_MESSAGE			= "loginMissingFieldsMessage";
	public static final String LOGIN_REQUIRED_TITLE					= "loginRequiredTitle";
	public static final String LOGIN_TYPE							= "loginType";
	public static final String MY_ACCOUNT_WITHDRAWAL_REQUEST		= "MyAccountWithdrawalRequest";
	public static final String NATIONALITY_SELECT_DEFAULT_TEXT		= "nationalitySelectDefaultText";
	public static final String NATURE_OF_BUSINESS_SELECT_DEFAULT_TEXT = "natureOfBusinessSelectDefaultText";
	public static final String NAV_ACCOUNT							= "navAccount";
	public static final String NAV_ASSETS							= "navAssets";
	public static final String NAV_PORTFOLIO						= "navPortfolio";
	public static final String NAV_PRODUCTS							= "navProducts";
	public static final String NAV_TRADE							= "navTrade";
	public static final String NEXT									= "next";
	public static final String NOTE_OPTION_CLOSED					= "noteOptionClosed";
	public static final String NO_FILE_SELECTED						= "noFileSelected";
	public static final String PICK_YEAR							= "pickYear";
	public static final String PLEASE_WAIT							= "pleaseWait";
	public static final String PREVIOUSLY_CRASHED					= "previouslyCrashed";
	public static final String PROCESSING							= "processing";
	public static final String RATE_FORMULA							= "rateFormula";
	public static final String RECONNECTING_TO_LIVE_TRADING			= "reconnectingToLiveTrading";
	public static final String REGULATION_CYSEC_IDENTITY_PROOF		= "regulationCysecIdentityProof";
	public static final String REGULATION_CYSEC_RESIDENCE_PROOF		= "regulationCysecResidenceProof";
	/**
	 * Like the other spaced values, this sentence is used verbatim as a key.
	 */
	public static final String REGULATION_ERROR_PHASE				= "Too much phases...";
	public static final String REMOVE								= "remove";
	public static final String RETAKE_TEST							= "retake";
	public static final String SAFE_CHARGE							= "SafeCharge";
	public static final String SALES_ENDS_IN						= "saleEndsIn";
	public static final String SECONDS								= "seconds";
	/**
	 * Hyphenated values are matched literally, hyphen included.
	 */
	public static final String SERVER_ERROR_ADD_OPTION_FAILED_CUSTOMER_SUSPENDED = "addOptionFailed-customerSuspended";
	public static final String SERVER_ERROR_ADD_OPTION_FAILED_INSUFFICIENT_FUNDS = "addOptionFailed-insufficientFunds";
	public static final String SERVER_ERROR_CUSTOMER_INACTIVE		= "customerInactive";
	/**
	 * Same value as OPTION_IS_CLOSED, so both constants always fetch identical text.
	 */
	public static final String SERVER_ERROR_OPTION_IS_CLOSED		= "optionIsClosed";
	public static final String SERVER_ERROR_OPTION_SUSPENDED		= "optionSuspended";
	public static final String SERVER_ERROR_PERSONAL_ID				= "serverErrorPersonalId";
	public static final String SERVER_ERROR_SUSPENDED				= "suspended";
	public static final String START_DATE							= "StrartDate";
	public static final String TAP_TO_RECONNECT						= "tapToReconnect";
	public static final String TIMES_LEFT							= "timesLeft";
	public static final String TIME_ZONE							= "timeZone";
	public static final String TODAY								= "today";
	/**
	 * Another sentence-like value that serves only as a literal dictionary key.
	 */
	public static final String YOU_FINISH_REGULATION				= "You finish reguation";
	public static final String YOU_MUST_ANSWER_THE_QUESTIONS		= "youMustAnswerTheQuestions";

	/**
	 * Loads the main application language.
	 */
	public static void initLanguageManager(Context appContext)
	{
		// All loading happens in loadMainLanguage. When it returns normally, languageObj is
		// non-null and isLanguageLoaded is true, which the locale and key-check methods below
		// depend on.
		loadMainLanguage(appContext);

	}

	//loading basic dictionary
	private static void loadMainLanguage(Context context)
	{
		// The saved UI-language preference comes first, so a language the user picked earlier wins
		// over the configured default.
		String languageLocale = ValuesAndPreferencesManager.getUILanguage();
		//Try init default language if ULI return null. check it from configuration file stored in memory.
		if(languageLocale == null)
		{
			// This branch reads AppConfigAndVars.configData, so the configuration must already be
			// populated when no UI language has been saved. Example: with no saved preference and
			// a configured default of "de", the locale becomes "de". With a configured default of
			// "" or null, the next check replaces it with "en".
			languageLocale = AppConfigAndVars.configData.defaultLanguage;
		}

		//Check if you reach this place still without language. if yes put default language = ENGLISH.
		if( (languageLocale == null) || languageLocale.equals("") )
			languageLocale = "en";


		// Reads the dictionary for the chosen locale from internal storage. A null result or an
		// empty dictionary both count as "nothing usable" in the check that follows.
		languageObj = DeviceStorageManager.getLanguageFromInternalStorage(context, languageLocale);


		// Both cases lead to the same fallback, so a stored file with no entries is treated the
		// same as no file at all.
		if( (languageObj == null)||(languageObj.isDictionaryEmpty()) )
		{
			// The constructor is given no locale, so the fallback's locale is whatever LanguageObj
			// sets by default, not languageLocale. The fallback is then saved to internal storage,
			// replacing the unusable result for later loads.
			languageObj = new LanguageObj();
			DeviceStorageManager.saveLanguageToInternalStorage(context, languageObj);
		}

		// Set on both paths, including the fallback. It signals that a dictionary object is in
		// place, not that the dictionary has any entries.
		isLanguageLoaded = true;
	}

	/**
	 * Returns the mapped value for the given key. For a missing key the error text is logged
	 * and the key itself is returned; without that error text an empty string is returned.
	 * **/
	public static String getLanguageStringValue(String key) {

		// Lazy creation lets lookups run before initLanguageManager without a
		// NullPointerException. The object created here stays in languageObj until
		// loadMainLanguage or setNewLanguage replaces it.
		if(languageObj == null)
			languageObj = new LanguageObj();

		// The parameter is reused to hold the result. On a hit it is overwritten with the mapped
		// text, and that text is returned instead of the key.
		if( languageObj.isContainsMapping(key) )
			key = languageObj.getLanguageMapping(key);
		else
		{
			// A missing key is resolved by whether the errorOperationFailed entry exists. When it
			// exists, its text is logged and key is left unchanged. When it does not, key is
			// cleared to "".
			if( languageObj.isContainsMapping(LanguageManager.ERROR_OPERATION_FAILED) )
			{
				// The logged message is the dictionary's errorOperationFailed text, not the
				// missing key itself, so the log line does not name which key was missing.
				mLogger.printError( languageObj.getLanguageMapping(LanguageManager.ERROR_OPERATION_FAILED) );
			}
			else
				key ="";
		}

		// Worked cases: if the dictionary maps "buy" to "Buy", the call for BUY returns "Buy". If
		// "buy" is missing but "errorOperationFailed" is mapped, that text is logged and "buy" is
		// returned. If both are missing, "" is returned. Callers therefore cannot tell a missing
		// key from a real mapping by the result alone; isKeyValueExists answers that.
		return key;
	}//end method

	/**
	 * Compares the active dictionary's locale with the argument using String.equals, so the
	 * comparison is case-sensitive and a null argument gives false. languageObj must already be
	 * set, because it is dereferenced without a check.
	 */
	public static boolean isSameLocal(String locale)
	{
		return languageObj.getLanguageLocale().equals(locale);
	}

	public static String getCurrentLanguageLocal()
	{
		// Returns the locale reported by the active dictionary. After the fallback in
		// loadMainLanguage, this is LanguageObj's own default rather than the locale that was
		// requested.
		return languageObj.getLanguageLocale();
	}


	public static void setNewLanguage(LanguageObj mLanguageObj )
	{
		// Only the in-memory reference is replaced. Nothing is written to storage and
		// isLanguageLoaded is not touched. Every later lookup, from any caller, uses the new
		// dictionary at once, because they all read this shared field.
		languageObj = mLanguageObj;
		// System.gc only requests a collection. The previous dictionary can be reclaimed only once
		// nothing else still references it.
		System.gc();
	}

	public static boolean isKeyValueExists(String key)
	{
		// Checks only whether the key is present in the active dictionary, without the logging or
		// "" fallback of getLanguageStringValue. That lets a caller tell a missing key apart from
		// a mapped one. languageObj must be non-null here.
		return languageObj.isContainsMapping(key);
	}
}
