package com.ellebex.stub;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.ellebex.net.lang.LanguageObj;

/**
 * Part of the stand-in back-end (see StubServer): the texts dictionary the real site serves as
 * terms/{locale}/terms.json, whose texts replace the app's own built-in English ones (LanguageObj).
 * Keys are those the app and this stand-in use; the English text of each is the app's own where
 * it has one, else made from the key (camel case to words), with a few German texts for "de".
 */
final class Texts {

	/** Every key, '|'-separated. */
	private static final String KEYS =
			"Amount|Ask|BankingHistoryDefaultDepositMethod|BankingHistoryDeposit|BankingHistoryFrom|"
			+ "BankingHistoryTo|BankingHistoryTransactionDetails|BankingHistoryTransactionMethod|"
			+ "BankingHistoryType|BankingHistoryWithdrawal|Bid|Both|Cardtype|Contract & Rate|CysecCepatPhaseSubmit|"
			+ "Date|DateOfBirth|EmployeePosition|EmploymentStatus|EndDate|FX / CFD|Forex|History|Method|"
			+ "MyAccountWithdrawalRequest|Nationality|NatureOfBusinessEmployed|No file selected|"
			+ "OrganizationActivities|OrganizationName|PipsValue|SafeCharge|SendNewSms|StrartDate|"
			+ "Too much phases...|TransactionId|TransactionType|USReportableNotAccepted|USReportableQuestion|"
			+ "UpdateAppTitle|Upload Successful|Verification Files Uploaded|You finish reguation|Zip|"
			+ "aaid_titleInForm|above|acceptTermsError|accountNumber|accountOpenedSuccessfully|addNewCreditCard|"
			+ "addOptionFailed-customerSuspended|addOptionFailed-insufficientFunds|address|addressLine1|"
			+ "addressLine2|allAssets|allUnitsTaken|allUnitsWasted|amountFieldEmpty|amountTooHigh|amountTooLow|"
			+ "apply|appropriateInfo|appropriateWarning1|appropriateWarning2|appropriatenessNameTitle|"
			+ "appropriatenessNameValue|approve|approved|asset|assetBuySellForex|assetContract|assetSuspension|"
			+ "assets|assetsType|autoLogin|backToTrade|balance|bankWireTransfer|bankingHistory|below|"
			+ "bidAskDescriptionContent|bidAskDescriptionTitle|billingCountry|billingState|binaryOption|buy|call|"
			+ "camera|cancel|cancelTimeExpired|canceled|cantOpenAccount|cantUseRollover|cashU|changePassword|"
			+ "changeStopLossRateSuccess|changeTakeProfitRateSuccess|changingPassword|chinaUnionPay|"
			+ "chooseAssetType|chooseLanguage|chooseProduct|chooseProductType|chooseSource|city|clearCache|"
			+ "closeApp|closingIn|commodities|confirm|confirmPassword|confirmation|confirmationMailSent|connection|"
			+ "contract|contractSize|contractValue|contracts|contuctUs|country|countryBlocked|"
			+ "countryBlockedMessage|countryBlockedTitle|countryRegistrationBlockedMessage|"
			+ "countryRegistrationBlockedTitle|creditAndDebit|creditAndDebitDescription|creditCard|"
			+ "creditCardNotFound|creditCardNumber|currencies|currency|current|currentBalance|currentLanguage|"
			+ "currentMidRateForex|currentPassword|customerClosedDecline|customerInactive|customerNotFound|"
			+ "customerSuspension|cvv|cysecCepatAppropriatenessWarning_acknowledgement1|"
			+ "cysecCepatAppropriatenessWarning_acknowledgement2|cysecCepatAppropriatenessWarning_acknowledgement3|"
			+ "delete|deleteCreditCardConformationMessage|deleteCreditCardConformationTitle|"
			+ "demoAccountNotificationRow11|demoAccountNotificationRow12|demoAccountNotificationRow13|"
			+ "demoAccountNotificationRow2|demoAccountNotificationRow3|demoDepositNotAllowed|deposit|depositAmount|"
			+ "depositFailedMessage|depositFailedTitle|depositFunds|depositSuccessfulMessage|"
			+ "depositSuccessfulTitle|direction|done|dontRate|doubleup|duplicatingTrade|earned|edit|email|"
			+ "emailAlreadyExists|emailExists|emailNotFound|employmentStatusEmployed|employmentStatusRetired|"
			+ "employmentStatusSelfEmployed|employmentStatusStudent|employmentStatusUnemployed|enterYourEmail|"
			+ "enterYourInfo|entryRate|errorCheckInternetConnection|errorCommunicationProblem|errorFailedFetching|"
			+ "errorForgotPassword|errorIllegalSelection|errorInternetUnavailable|errorLoginExpired|"
			+ "errorMsgRefreshFailed|errorMustBeConnected|errorNetworkError|errorOperationFailed|"
			+ "errorOperationFailedOpeningAccount|errorOperationFailedTryAgain|errorServerGeneral|"
			+ "errorServerUnreachable|errorTitleRefreshFailed|errorTitleUnableToReset|exitAppText|expiration|"
			+ "expirationDate|expired|expiredPosition|expiredPositions|expiry|expiryDate|expiryIn|expiryRate|"
			+ "expiryTime|facebookConnectTitle|facebookText|failedCancelingPosition|failedFetchingCustomerInfo|"
			+ "failedLoadingLanguage|failedToGetGraphData|failedUpdatingCountries|failedUpdatingPassword|faq|"
			+ "feedSource|fetchingSettings|fillFormCorrectly|firstLastAtLeastThreeDigits|firstName|flipSuspention|"
			+ "flipped|forex|forexExitRatesChange|forexUpdateStopLossRatePopupTitle|"
			+ "forexUpdateTakeProfitRatePopupTitle |forgotPassword|forgotPasswordInstructions|forgotYourPassword|"
			+ "fundSourcesRetired|fundSourcesSelectDefaultText|fundSourcesStudent|general|goalRate|"
			+ "helpChooseExpiry|helpClickOpenPositions|helpClickPutOrCall|helpClickToIncrease|helpCustomerInfo|"
			+ "helpSwipeBanner|idNumber|inTheMoneyOrExpiring|indicator|indicatorAtr|indicatorBollingerBands|"
			+ "indicatorExponentialMovingAverage|indicatorExponentialMovingAverageShort|indicatorMacd|"
			+ "indicatorMovingAverage|indicatorMovingAverageShort|indicatorRsi|indicators|indices|init|"
			+ "insufficientFunds|insufficientRealFunds|invalidAmount|invalidCreditCardNumber|invalidDirection|"
			+ "invalidEmail|invalidExpirationDate|invalidExpiry|invalidLeverage|invalidNumberOfUnits|invalidOption|"
			+ "invalidPassword|invalidPayout|invalidPosition|invalidRate|invalidSocialToken|invalidState|"
			+ "invalidStateLength|invalidStopLoss|invalidTakeProfit|invalidWithdrawalAmount|investment|"
			+ "investmentAmount|isUnqualified|language|lastName|leverage|loading|loadingLanguage|loadingPleaseWait|"
			+ "localStorage|login|loginFailedMessage|loginFailedMustUpdateAndroidAppMessage|"
			+ "loginFailedMustUpdateiPhoneAppMessage|loginFailedTitle|loginMissingFieldsMessage|"
			+ "loginMissingFieldsTitle|loginPleaseWait|loginRequiredTitle|loginType|logout|longTerm|loss|lost|"
			+ "manageAccountForexPosition|managedPositionsDetailText|maxProfit|maximumDepositAmount|messageSent|"
			+ "minDepositAmount|minimumDepositAmount|missingAdress|missingBillingCountry|missingCVV|"
			+ "missingCardType|missingCity|missingCreditCardNumber|missingDepositAmount|missingFields|"
			+ "missingFirstName|missingLastName|missingName|missingPhoneAreaCode|missingPhoneNumber|"
			+ "missingPhonePrefixNumber|missingPostalCode|missingSecurityCode|moneyBookers|moneyBookersDescription|"
			+ "mt4AccountId|myAccount|myAssets|myAssetsErrorNoAssetsShownMessage|myAssetsErrorNoAssetsShownTitle|"
			+ "nationalitySelectDefaultText|natureOfBusinessSelectDefaultText|navAccount|navAssets|navPortfolio|"
			+ "navProducts|navTrade|new|newAccount|newPassword|newStopLossRate|newTakeProfitRate|next|"
			+ "noExpiredPositions|noFileSelected|noFutureExpiryTimes|noOpenPositions|noOptionsMessage|"
			+ "noOptionsTitle|noRecords_positions_forex_expired|noRecords_positions_forex_open|noTradeableNow|"
			+ "noTradingForexMessage|notLoggedIn|notRegistered|notRegulationApproved|noteOptionClosed|numContracts|"
			+ "numberOfRolloversExceeded|ok|oneTouch|openAccount|openAccountTitle|openPositions|optionExpires|"
			+ "optionExpiresAt|optionHasExpired|optionHasExpiredMessage|optionIsClosed|optionIsClosedMessage|"
			+ "optionIsNotActive|optionNotAvailable|optionPrice|optionSaleEnd|optionSuspended|or|otherOptions|"
			+ "pairs|partialNoTradingForexMessage|password|passwordChangedMessage|passwordChangedTitle|"
			+ "passwordConfirmationShouldBeTheSame|passwordInstructions|payout|payoutExpired|pending|"
			+ "personalDetails|phoneAreaPlaceholder|phoneNumberPlaceholder|phoneNumberTitle|phonePrefixPlaceholder|"
			+ "photoGallery|pickLanguage|pickMonth|pickYear|pleaseEnterCaptchaCode|pleaseFillAllTheFields|"
			+ "pleaseFillCodeFiled|pleaseFinishRegistrationProcess|pleaseFinishReguletionProcess|pleaseWait|"
			+ "policyUseConfirmation|portfolio|positionClosed|positionId|positionNotFound|positionWinning|"
			+ "postalCode|potentialPayout|previouslyCrashed|processing|productNameTitle|productNameValue|"
			+ "productType|promotionalEmails|protectedAmount|pullToRefresh|put|rate|rateApplicationMessage|"
			+ "rateApplicationTitle|rateFormula|rateLater|rateNow|reconnectingToLiveTrading|"
			+ "regulationCysecIdentityProof|regulationCysecPhase1|regulationCysecPhase2|regulationCysecPhase3|"
			+ "regulationCysecResidenceProof|regulationTitle|regulationWizardCompletedSuccessfuly|releaseToRefresh|"
			+ "remove|repeatNewPassword|repeatPasswordMessage|requiredField|resetPassword|retake|retry|rollover|"
			+ "rolloverTimeExpired|ruleNotAvailable|saleEndsIn|saveChanges|savePassword|seconds|securityCode|"
			+ "selectCountry|selectCurrency|selectFile|selectServer|sell|sendCode|sendReport|server|"
			+ "serverErrorPersonalId|settings|shortCanceled|shortFlipped|shortLoss|shortTie|shortWin|sixtySec|"
			+ "smsBlocked|smsCode|smsCodeRequired|smsPeriod|smsSubTitleContent|smsTitle|socialSettingsTitle|"
			+ "softwareVersion|sold|soldFor|soldOut|soldOutUnitsMessage|sortBy|startTrading|starting|status|stocks|"
			+ "stopLoss|stopLossRate|stopLossShort|strikeRate|successfulOperation|successfullyUpdated|suspended|"
			+ "system|tabRegulation|takeProfit|takeProfitRate|takeProfitShort|tapToReconnect|tie|tied|time|"
			+ "timeZone|timesLeft|today|trade|transactionNotFound|typeOfCreditCard|types|unableToDeleteCard|unit|"
			+ "units|unknownCommand|unqualified|update|updatePicture|userName|verificationDocuments|virtualDeposit|"
			+ "virtualDepositMessage|wantToSendReport|webMoney|webMoneyDescription|westernUnion|"
			+ "whichWillPerformBetter|willNotChangePassword|willNotSaveChanges|win|"
			+ "withdrawalAmountHigherThanBalance|withdrawalAmountMustBePositive|withdrawalAmountRequired|"
			+ "withdrawalCannotBeCanceled|withdrawalRequest|withdrawalRequestSuccessful|withdrawalSuccessful|won|"
			+ "wrongCurrentPassword|wrongEmailOrPassword|wrongPhase|wrongSmsCode|youMustAnswerTheQuestions|";

	private static final String[][] GERMAN = { { "login", "Anmelden" }, { "logout", "Abmelden" }, { "password", "Passwort" },
			{ "email", "E-Mail" }, { "deposit", "Einzahlung" }, { "withdrawal", "Auszahlung" }, { "settings", "Einstellungen" },
			{ "won", "Gewonnen" }, { "lost", "Verloren" }, { "tie", "Unentschieden" }, { "sold", "Verkauft" }, { "cancel", "Abbrechen" },
			{ "currencies", "W\u00e4hrungen" }, { "stocks", "Aktien" }, { "commodities", "Rohstoffe" }, { "indices", "Indizes" } };

	private Texts() {
	}

	static JSONObject dictionary(String locale) throws JSONException {
		JSONObject texts = new JSONObject();
		LanguageObj app = new LanguageObj();
		for (String key : KEYS.split("\\|"))
			texts.put(key, app.isContainsMapping(key) ? app.getLanguageMapping(key) : words(key));
		if (locale.equals("de"))
			for (String[] g : GERMAN)
				texts.put(g[0], g[1]);
		return new JSONObject().put("mobileApps", texts);
	}

	/** "accountOpenedSuccessfully" gives "Account opened successfully"; keys that already read as text stay. */
	static String words(String key) {
		if (!key.matches("[A-Za-z0-9_]+"))
			return key;
		String s = key.replace('_', ' ').replaceAll("([a-z0-9])([A-Z])", "$1 $2").replaceAll("([A-Z]+)([A-Z][a-z])", "$1 $2").trim();
		StringBuilder b = new StringBuilder();
		for (String w : s.split(" +"))
			b.append(b.length() == 0 ? Character.toUpperCase(w.charAt(0)) + w.substring(1)
					: " " + (w.length() > 1 && w.equals(w.toUpperCase()) ? w : w.toLowerCase()));
		return b.toString();
	}
}
