/*
 * Downloads the country list from the site for a given language in a background task and parses
 * it. A non-empty result is saved to the local database and the update time is stored. The parsed
 * list is then given to the caller's CountriesCallback on the UI thread, or an empty list if the
 * download or parsing produced nothing.
 */
package com.ellebex.net.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.util.ArrayList;

public class CountryAPImanager extends BaseConnectionManager{

	public CountryAPImanager(Context ctx) {
		super(ctx);
	}


	public void getCountries(CountriesCallback countriesCallback, String lang){
		String url  = AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.platformAjax + "/CountryData/" + lang+ "/" + AppConfigAndVars.configData.countriesData; 
		new CountriesDataTask(countriesCallback).execute(BaseConnectionManager.prepareUrlForSITErequest(url));
	}

	class CountriesDataTask extends AsyncTask<String, Void, ArrayList<Country>>{
		private CountriesCallback countriesCallback;

		public CountriesDataTask(CountriesCallback countriesCallback){
			this.countriesCallback = countriesCallback;
		}


		@Override
		protected ArrayList<Country> doInBackground(String... params) {
			RestResponse result = null;
			// Up to three GET attempts, stopping at the first response with a non-null string.
			int maxAttempts = 3;
			ArrayList<Country> countries = new ArrayList<Country>();
			for(int connTry = 1; connTry <= maxAttempts; connTry++){
				result = GeneralRestClient.makeGetConnection(params[0]);				
				if(result.getResponseString() != null){
					break;
				}	
			}
			// The database and the update timestamp are changed only for a non-empty parse, so a
			// failed fetch keeps the cached countries.
			if(result.getResponseString() != null){
				countries = GeneralDataParser.parseCountries(result.getResponseString());	
				if(!countries.isEmpty()){
					DataManager.sqlDBmanager.addCountriesListToDB(countries);
					ValuesAndPreferencesManager.setLastCountriesUpdateTime(AppConfigAndVars.getServerRealGMTtime());
				}
			}
			return countries;
		}

		/**
		 * Runs on the UI thread. The list is never null, though it may be empty.
		 */
		@Override
		protected void onPostExecute(ArrayList<Country> countries) {
			countriesCallback.onCountriesRecieve(countries);
		}		
	}

	public interface CountriesCallback{
		void onCountriesRecieve(ArrayList<Country> countries);
	}
}
