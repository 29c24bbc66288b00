/*
 * Base activity that shows searchable pickers for country, nationality and currency, then reports
 * the choice to subclasses through the empty onCountryPicked, onNationalityPicked and
 * onCurrencyPicked hooks. Countries come either from the server or from the local database,
 * depending on ValuesAndPreferencesManager. They are turned into a letter-separated PickerObject
 * list and shown in a ListPickerDialog whose callback is this activity. The dialogType field
 * records which picker is open, so onItemPicked can route the selection to the right hook. The
 * last adapter positions are kept, so a reopened dialog highlights the previous choice.
 */
package com.ellebex.net;

import android.os.Bundle;

import com.ellebex.net.adapters.PickerObject;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.VisitorData;
import com.ellebex.net.connection.CountryAPImanager;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.dialogs.ListPickerDialog;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.util.ArrayList;

public class BasePickerActivity extends BaseLoadingDialogActivity implements ListPickerDialog.PickDialogCallabck {

	protected LoadingCustomDialog customDialog;
	protected CountryAPImanager countryAPImanager;

	protected ListPickerDialog pickerDialog;

	protected ArrayList<Country> listOfcountries = new ArrayList<Country>();
	protected ArrayList<String> listOfcurrencies = new ArrayList<String>();

	/**
	 * Positions in the dialog's adapter list, separators included, not in the source list; -1
	 * means nothing chosen yet.
	 */
	protected int adapterListCountryIndex = -1;
	protected int adapterListCurrencyIndex = -1;

	protected static final int DIALOG_TYPE_COUNTRY_PICKER = 0;
	protected static final int DIALOG_TYPE_CURRENCY_PICKER = 1;
	protected static final int DIALOG_TYPE_NATIONALITY_PICKER = 2;
	/**
	 * Set just before each dialog is created; onItemPicked relies on it being current for the open
	 * dialog.
	 */
	protected int dialogType;

	protected void onCountryPicked(int realIndexInlist) {}

	protected void onNationalityPicked(int realIndexInlist) {}

	protected void onCurrencyPicked(int realIndexInlist) {}

	/**
	 * Override in case part have specific worker to do
	 */
	protected void onCountriesServerDataRequest() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here, so the picker and lookup methods must only be called after onCreate.
		countryAPImanager = new CountryAPImanager(this);

		// Reset countries list
		listOfcountries.clear();

		// Reset currencies lists
		listOfcurrencies.clear();
	}

	protected void lounchCountryPicker( final boolean isToMarkCurrentCountry,
										final boolean inNationalityMode) {
		// The loading dialog is removed later by prepareListAndStart, or by the empty-result
		// branch below, on the UI thread.
		showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);

		// Check if there is need to refresh countries list
		boolean langChange = !ValuesAndPreferencesManager.isSameLang();

		// Passing langChange lets a UI language switch force a server reload, so country names
		// match the new language.
		if ( ValuesAndPreferencesManager.isToRefreshCountriesTable( langChange ) ) {
			countryAPImanager.getCountries( new CountryAPImanager.CountriesCallback() {

				@Override
				public void onCountriesRecieve( final ArrayList<Country> countries ) {
					MyRunnable r = new MyRunnable() {
						@Override
						public void run() {
							// Replaces the list with the server result, so later getCountryByID
							// calls can search it without reloading.
							listOfcountries = countries;

							if ( !listOfcountries.isEmpty() )
								prepareListAndStart( listOfcountries, isToMarkCurrentCountry, inNationalityMode);
							else
								runOnUiThread( new Runnable() {
									@Override
									public void run() {
										removeLoadingDialog();
										ToastMessageManager.printShortToastMessage( BasePickerActivity.this,
												LanguageManager.getLanguageStringValue( "failedUpdatingCountries") );
									}
								} );

							// Called after both the success and the empty branch, so subclasses
							// can react to any server reply.
							onCountriesServerDataRequest();
						}

					};

					// run() executes r on the thread that delivered the callback rather than
					// starting a new one, which is why dialog changes are posted with
					// runOnUiThread.
					Thread t = new Thread( r );
					t.run();
				}
			}, ValuesAndPreferencesManager.getUILanguage() == null ? AppConfigAndVars.configData.defaultLanguage :
					ValuesAndPreferencesManager.getUILanguage() );
		}
		else {
			// No refresh needed, so the database copy is used and the dialog is built on the
			// current thread.
			listOfcountries = DataManager.getCountriesListFromDB();

			prepareListAndStart( listOfcountries, isToMarkCurrentCountry, inNationalityMode );
		}
	}

	private abstract class MyRunnable implements Runnable {
		@Override
		abstract public void run();
	}

	/**
	 * Builds the dialog list by inserting a separator whenever a name's first character changes.
	 * For example, Albania, Algeria, Brazil become A, Albania, Algeria, B, Brazil. Grouping only
	 * works if countries arrive sorted by name, and substring(0, 1) needs a non-empty name.
	 */
	protected void prepareListAndStart(
			final ArrayList<Country> countries,
			boolean isGetCurrentCountry,
			boolean inNationalityMode ) {

		VisitorData visitorData = DeviceStorageManager.getVisitorDataFromInternalStorage( this );

		ArrayList<PickerObject> finalList = new ArrayList<PickerObject>();

		String currentSeparator = "";

		for ( int i = 0; i < countries.size(); i++ ) {
			PickerObject pickerObject = new PickerObject();

			pickerObject.isPicked = false;
			pickerObject.objectName = countries.get(i).name;
			// realIndex keeps the position in countries, so the hooks receive an index into
			// listOfcountries whatever separators come before it.
			pickerObject.realIndex = i;

			// Get first character of country name to know the current char
			String currentIndexChar = pickerObject.objectName.substring(0, 1);

			// If has new current char, we need to add new separator with the current char to
			// seperate the countries
			if (!currentIndexChar.equals(currentSeparator)) {
				// add separator in new current char
				PickerObject seperatorObject = new PickerObject();

				seperatorObject.objectName = currentIndexChar;
				seperatorObject.isSeparator = true;
				finalList.add(seperatorObject);

				// Update current char to its new state
				currentSeparator = currentIndexChar;
			}

			finalList.add( pickerObject );

			// Do this check only when opening for the first time to look for the current country.
			if ( visitorData != null && isGetCurrentCountry && adapterListCountryIndex == -1 ) {
				String countryIso = visitorData.getCountry();

				if (countryIso != null && !countryIso.equals("") && countries.get(i).iso.equals(countryIso)) {
					pickerObject.isPicked = true;

					// Adapter position includes separators. In the example above, Brazil gets 4
					// here while its realIndex is 2.
					adapterListCountryIndex = finalList.size() - 1;

					if ( inNationalityMode )
						onNationalityPicked( i );
					else
						onCountryPicked( i );
				}
			}
		}

		// An empty source list yields an empty finalList, so no dialog is built and only the
		// loading dialog is cleared.
		if ( !finalList.isEmpty() ) {
			// Remember which kind of picker is shown
			if ( inNationalityMode )
				dialogType = DIALOG_TYPE_NATIONALITY_PICKER;
			else
				dialogType = DIALOG_TYPE_COUNTRY_PICKER;

			pickerDialog = new ListPickerDialog( this,
					finalList, false,
					adapterListCountryIndex, this );

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeLoadingDialog();

					pickerDialog.show();
				}
			});
		}
		else
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					removeLoadingDialog();
				}
			} );
	}

	/**
	 * The currency list is built once and then reused while it is non-empty.
	 */
	protected void lounchCurrencyPicker() {
		if ( listOfcurrencies.isEmpty() )
			prepareValidCurrenciesList();

		dialogType = DIALOG_TYPE_CURRENCY_PICKER;

		pickerDialog = new ListPickerDialog( this,
				prepareCurrencyListForView(), false, adapterListCurrencyIndex, this );

		pickerDialog.show();
	}

	/**
	 * Fills listOfcurrencies by priority. Allowed currencies are intersected with configured ones
	 * in the allowed list's order; if only one list is non-empty, that list is used; otherwise a
	 * single default currency. For example, allowed [USD, EUR, GBP] and configured [EUR, USD] give
	 * [USD, EUR].
	 */
	protected void prepareValidCurrenciesList() {
		// if empty - let it be allowed
		if ( !AppConfigAndVars.configData.allowedCurrencies.isEmpty() ) {
			// Assignment makes the field refer to the config list object itself.
			if ( AppConfigAndVars.configData.currencys.isEmpty() )
				listOfcurrencies = AppConfigAndVars.configData.allowedCurrencies;
			else {
				for ( int i = 0; i < AppConfigAndVars.configData.allowedCurrencies.size(); i++ )
					if ( AppConfigAndVars.configData.currencys.contains( AppConfigAndVars.configData.allowedCurrencies.get( i ) ) )
						listOfcurrencies.add( AppConfigAndVars.configData.allowedCurrencies.get( i ) );
			}
		}
		else if ( !AppConfigAndVars.configData.currencys.isEmpty() )
			listOfcurrencies = AppConfigAndVars.configData.currencys;

		else {
			// The literal "null" counts as unset, like null and the empty string.
			if ( AppConfigAndVars.configData.newAccountDefaultCurrency != null &&
					!AppConfigAndVars.configData.newAccountDefaultCurrency.equals( "" ) &&
					!AppConfigAndVars.configData.newAccountDefaultCurrency.equals( "null" ) )
				listOfcurrencies.add( AppConfigAndVars.configData.newAccountDefaultCurrency );

			else
				listOfcurrencies.add( AppConfigAndVars.configData.platfromDefaultCurrency );
		}
	}

	/***
	 * Set default currency, should be used after preparing the list
	 * See the method prepareValidCurrenciesList();
	 */
	protected void setCurrencyDefaultValue() {
		// Setting dialogType here keeps later onItemPicked routing consistent with the currency
		// list.
		dialogType = DIALOG_TYPE_CURRENCY_PICKER;

		// There is a list, pick the configured default currency if it is in it
		if ( !listOfcurrencies.isEmpty() ) {
			if ( AppConfigAndVars.configData.newAccountDefaultCurrency != null &&
					!AppConfigAndVars.configData.newAccountDefaultCurrency.equals( "" ) &&
					!AppConfigAndVars.configData.newAccountDefaultCurrency.equals( "null" ) ) {
				// If the account default is set but not in the list, nothing is picked and the
				// platform default is not tried.
				if ( listOfcurrencies.contains( AppConfigAndVars.configData.newAccountDefaultCurrency ) ) {
					adapterListCurrencyIndex = listOfcurrencies.indexOf( AppConfigAndVars.configData.newAccountDefaultCurrency );
					onCurrencyPicked( adapterListCurrencyIndex );
				}
			}
			else if ( AppConfigAndVars.configData.platfromDefaultCurrency != null &&
					!AppConfigAndVars.configData.platfromDefaultCurrency.equals( "" ) &&
					!AppConfigAndVars.configData.platfromDefaultCurrency.equals( "null" ) ) {
				if ( listOfcurrencies.contains( AppConfigAndVars.configData.platfromDefaultCurrency ) ) {
					adapterListCurrencyIndex = listOfcurrencies.indexOf( AppConfigAndVars.configData.platfromDefaultCurrency );
					onCurrencyPicked( adapterListCurrencyIndex );
				}
			}
		}
		else {
			// The currency list has no separators, so adapter and real indexes coincide and 0 is
			// passed to the hook as is.
			adapterListCurrencyIndex = 0;
			onCurrencyPicked( adapterListCurrencyIndex );
		}
	}

	/**
	 * Maps each currency code to a PickerObject; objectChar comes from currencySigns keyed by the
	 * code.
	 */
	private ArrayList<PickerObject> prepareCurrencyListForView() {
		ArrayList<PickerObject> finalList = new ArrayList<PickerObject>();

		for ( int i = 0; i < listOfcurrencies.size(); i++ ) {
			PickerObject pickerObject = new PickerObject();

			pickerObject.isPicked = false;
			pickerObject.objectName = listOfcurrencies.get( i );
			pickerObject.objectChar = AppConfigAndVars.configData.currencySigns.get( pickerObject.objectName );
			pickerObject.realIndex = i;
			finalList.add( pickerObject );
		}

		return finalList;
	}

	/**
	 * Stores the adapter position for re-highlighting and passes the real index to the matching
	 * hook.
	 */
	@Override
	public void onItemPicked( int realIndex, int adapterListIndex ) {
		if ( dialogType == DIALOG_TYPE_COUNTRY_PICKER ) {
			adapterListCountryIndex = adapterListIndex;

			onCountryPicked( realIndex );
		}
		else if ( dialogType == DIALOG_TYPE_CURRENCY_PICKER ) {
			adapterListCurrencyIndex = adapterListIndex;

			onCurrencyPicked( realIndex );
		}
		else if ( dialogType == DIALOG_TYPE_NATIONALITY_PICKER ) {
			// Country and nationality share one stored position, so a pick in either mode becomes
			// the highlight for both.
			adapterListCountryIndex = adapterListIndex;

			onNationalityPicked( realIndex );
		}
	}


	public interface OnGetCountrieResultCallBack {
		void onGetCountry( Country country );
	}


	/**
	 * The country is delivered only through callabck, possibly after a server round trip; the
	 * return value is null on every path. Loading follows the same refresh rule as
	 * lounchCountryPicker. It is skipped when listOfcountries already holds data.
	 */
	protected Country getCountryByID( final String id, final OnGetCountrieResultCallBack callabck ) {
		if ( listOfcountries.isEmpty() ) {
			// Check if there is need to refresh countries list
			if ( ValuesAndPreferencesManager.isToRefreshCountriesTable( !ValuesAndPreferencesManager.isSameLang() )) {
				showLoadingDialog(LanguageManager.getLanguageStringValue("loadingPleaseWait"), false);

				countryAPImanager.getCountries(
						new CountryAPImanager.CountriesCallback() {

							@Override
							public void onCountriesRecieve( final ArrayList<Country> countries ) {
								MyRunnable r = new MyRunnable() {

									@Override
									public void run() {
										listOfcountries = countries;

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												removeLoadingDialog();

												// Failed getting data
												if (listOfcountries.isEmpty())
													ToastMessageManager.printShortToastMessage(BasePickerActivity.this,
															LanguageManager.getLanguageStringValue("failedUpdatingCountries"));
											}
										});

										onCountriesServerDataRequest();

										// Runs after the UI update is posted; with an empty list
										// it finds nothing and the callback is not called.
										retrieveCountry( id, callabck );
									}

								};

								Thread t = new Thread( r );
								t.run();
							}
						},
						ValuesAndPreferencesManager.getUILanguage() == null ? AppConfigAndVars.configData.defaultLanguage :
								ValuesAndPreferencesManager.getUILanguage());
			}
			else {
				listOfcountries = DataManager.getCountriesListFromDB();

				retrieveCountry( id, callabck );
			}
		}
		else
			retrieveCountry( id, callabck );

		return null;
	}

	/**
	 * Linear search by id; the first match wins, and the callback is skipped when there is no
	 * match or callabck is null.
	 */
	private void retrieveCountry( String id, OnGetCountrieResultCallBack callabck ) {
		Country country = null;

		for ( int i = 0; i < listOfcountries.size(); i++ ) {
			if ( listOfcountries.get( i ).id.equals( id ) ) {
				country = listOfcountries.get( i );

				break;
			}
		}

		if ( country != null ) {
			if ( callabck != null )
				callabck.onGetCountry( country );
		}
	}

	/**
	 * No texts to localise here; subclasses with views are expected to override this.
	 */
	@Override
	void initiateViewsWithProperTextLanguage() {}

}
