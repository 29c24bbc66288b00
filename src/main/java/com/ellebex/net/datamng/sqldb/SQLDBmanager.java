/*
 * Caches customers, countries, per-customer favorite assets and expired trading positions in a
 * local SQLite database through Android's SQLiteOpenHelper. onCreate builds the four tables and
 * their indexes the first time the database is opened. onUpgrade drops and rebuilds all of them
 * whenever DATABASE_VERSION rises, so a version bump discards every cached row. Each data method
 * is synchronized on the helper, opens a connection, runs its statements and closes the connection
 * before returning, so no connection or cursor outlives a call. Readers fetch whole rows and map
 * columns by position, which ties every getX(index) call to the column order in the CREATE TABLE
 * strings.
 */
package com.ellebex.net.datamng.sqldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Locking is per instance: methods called on two separate SQLDBmanager objects are not ordered
 * against each other, and each object opens and closes its own connections.
 */
public class SQLDBmanager extends SQLiteOpenHelper{

	 // Database Version
    private static final int DATABASE_VERSION = 5;
 
    // Database Name
    private static final String DATABASE_NAME = "ElleBexDB.db";// .db !!!
    
    
    
 
    /**
     * Passing null as the cursor factory gives the default cursors. Nothing is opened here: the
     * file is created or upgraded lazily by the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public SQLDBmanager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
       
    }

    /**
     * The framework calls this once, when the database file does not yet exist, and records
     * DATABASE_VERSION afterwards; it is also re-run by onUpgrade after the tables are dropped.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
    	mLogger.printInfo("ON CREATE DB !!! ");
		
		// Columns are declared in the exact order getCustomerFromDB reads them: id is index 0 and
		// appRequlationStatus index 57. Inserting a column anywhere but the end shifts every later
		// index. Because id is INTEGER PRIMARY KEY it is the rowid, which is what CONFLICT_REPLACE
		// in addCustomerToDB matches on.
		String CREATE_CUSTOMERS_TABLE = "CREATE TABLE " + "Customer" + "(" +
			     "id INTEGER PRIMARY KEY," +
			     "FirstName TEXT," + 
			     "LastName TEXT," + 
			     "gender TEXT," + 
			     "email TEXT," + 
			     "cellphone TEXT," + 
			     "phone TEXT," + 
			     "fax TEXT," + 
			     "specialAccountNumber TEXT," + 
			     "personalId TEXT," + 
			     "firstDepositDate TEXT," + 
			     "Country TEXT," + 
			     "state TEXT," + 
			     "City TEXT," + 
			     "newCustomer TEXT," + 
			     "street TEXT," + 
			     "houseNumber TEXT," + 
			     "aptNumber TEXT," + 
			     "risk TEXT," + 
			     "verification TEXT," + 
			     "referLink TEXT," + 
			     "siteLanguage TEXT," + 
			     "timezone TEXT," + 
			     "employeeInChargeId TEXT," +
			     "employeeInChargeName TEXT," +
			     "type TEXT," + 
			     "approvesEmailAds TEXT," + 
			     "campaignId TEXT," + 
			     "campaignName TEXT," + 
			     "birthday TEXT," + 
			     "subCampaignId TEXT," + 
			     "subCampaignParam TEXT," + 
			     "regTime TEXT," + 
			     "regTimeFormatted TEXT," + 
			     "lastTimeActive TEXT," + 
			     "lastUpdate TEXT," + 
			     "regStatus TEXT," + 
			     "postCode TEXT," + 
			     "accountBalance TEXT," + 
			     "saleStatus TEXT," + 
			     "leadStatus TEXT," + 
			     "isSuspended TEXT," + 
			     "isBlackList TEXT," + 
			     "pnl TEXT," + 
			     "currencySign TEXT," + 
			     "currency TEXT," + 
			     "isLead TEXT," + 
			     "a_aid TEXT," + 
			     "isDemo TEXT," + 
			     "_group TEXT," + 
			     "potential TEXT," + 
			     "balance TEXT," + 
			     "equity TEXT," + 
			     "margin TEXT," + 
			     "MTId TEXT," + 
			     "MTserverUrl TEXT," + 
			     "VIPGroup TEXT," + 
			     "appRequlationStatus TEXT)";
		
		
		 db.execSQL(CREATE_CUSTOMERS_TABLE);
	     
	     
	     // The column order fixes indexes 0 to 12 used by both single-country readers and the list
	     // reader. id is the rowid, so CONFLICT_IGNORE in addCountriesListToDB keys on it.
	     String CREATE_COUNTRIES_TABLE = "CREATE TABLE " + "Countries" + "("+ 
			     "id INTEGER PRIMARY KEY,"+ 
			     "iso TEXT,"+ 
			     "name TEXT,"+ 
			     "iso3 TEXT,"+ 
			     "numcode TEXT,"+ 
			     "block TEXT,"+ 
			     "allowRegistration TEXT,"+ 
			     "prefix TEXT,"+ 
			     "defaultLang TEXT,"+ 
			     "assetTypes TEXT,"+ 
			     "parentId TEXT,"+ 
			     "isRegulated TEXT,"+ 
			     "nationality TEXT)";
	     
	     
	     db.execSQL(CREATE_COUNTRIES_TABLE);

	     // row_id is the only key; nothing makes an (asset_id, customer_id) pair unique, so adding
	     // the same favorite twice stores two rows. asset_id sits at index 1, which is what
	     // getCustomerFavoriteAssetsList reads.
	     String CREATE_FAVORITES_TABLE = "CREATE TABLE " + "Favorite_assets" + "("+ 
			     "row_id INTEGER PRIMARY KEY"+" AUTOINCREMENT NOT NULL,"+ 
			     "asset_id INTEGER,"+ 
			     "customer_id INTEGER)";
	     
	     
	     db.execSQL(CREATE_FAVORITES_TABLE);
	     
	     // Backs the customer_id filter used when listing and deleting a customer's favorites.
	     String CREATE_CUSTOMER_ID_INDEX = "Create Index customer_id_idx ON Favorite_assets(customer_id);";
			
			db.execSQL(CREATE_CUSTOMER_ID_INDEX);


	     // Indexes 0 to 35 here must match the position readers: isLongTerm at 30 holds 1 or 0,
	     // and investment through contract (31 to 35) are read only by the forex readers. The
	     // millis columns are INTEGER, so dateMillis compares and sorts numerically.
	     String CREATE_EXPIERD_POSITIONS_TABLE = "CREATE TABLE " + "Expierd_positions" + "(" +
	    		 
	    		 "id INTEGER PRIMARY KEY,"+
	    		 "executionDate TEXT,"+
	    		 "optionEndDate TEXT,"+
	    		 "optionEndDateMillis INTEGER,"+
	    		 "executionDateMillis INTEGER,"+
	    		 "position TEXT,"+
	    		 "customerId TEXT,"+
	    		 "optionId TEXT,"+
	    		 "amount TEXT,"+
	    		 "currency TEXT,"+
	    		 "status TEXT,"+
	    		 "payout TEXT,"+
	    		 "isDemo TEXT,"+
	    		 "entryRate TEXT,"+
	    		 "format TEXT,"+
	    		 "date TEXT,"+
	    		 "profit TEXT,"+
	    		 "loss TEXT,"+
	    		 "sixtySeconds TEXT,"+
	    		 "endRate TEXT,"+
	    		 "assetId TEXT,"+
	    		 "name TEXT,"+
	    		 "tailDigits TEXT,"+
	    		 "winSum TEXT,"+
	    		 "loseSum TEXT,"+
	    		 "dateMillis INTEGER,"+
	    		 "endDateMillis INTEGER,"+
	    		 "numberUnits TEXT,"+
	    		 "goalRate TEXT,"+
	    		 "direction TEXT,"+
	    		 "isLongTerm INTEGER,"+
	    		 "investment TEXT,"+
	    		 "takeProfit TEXT,"+
	    		 "takeProfitRate TEXT,"+
	    		 "stopLossRate TEXT,"+
	    		 "contract TEXT)";
	     		
	     db.execSQL(CREATE_EXPIERD_POSITIONS_TABLE);
	     
	     
	     String CREATE_EXECUTIONS_MILLIS_INDEX = "Create Index executionDateMillis_idx ON Expierd_positions(executionDateMillis);";
			
			db.execSQL(CREATE_EXECUTIONS_MILLIS_INDEX);
			
			
			// dateMillis backs both the dateMillis < ? paging filter and the dateMillis DESC
			// ordering used by every position reader.
			String CREATE_MILLIS_INDEX = "Create Index dateMillis_idx ON Expierd_positions(dateMillis);";
			
			db.execSQL(CREATE_MILLIS_INDEX);
			
			
			// customerId and format are the equality filters in every position query.
			String CREATE_CUSTOMERID_INDEX = "Create Index customerId_idx ON Expierd_positions(customerId);";
			
			db.execSQL(CREATE_CUSTOMERID_INDEX);
			
			
			String CREATE_FORMAT_INDEX = "Create Index format_idx ON Expierd_positions(format);";
			
			db.execSQL(CREATE_FORMAT_INDEX);
			
	     
		
	}

	/**
	 * Runs when the stored version is below DATABASE_VERSION, for any pair of versions. There is
	 * no per-version migration: every table is dropped and recreated empty, so all cached
	 * customers, countries, favorites and positions are lost. IF EXISTS keeps a drop from failing
	 * when a table is absent.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		mLogger.printInfo("ON UPGRADE DB !!!");
		
		String drop_customer_table = "DROP TABLE IF EXISTS " + "Customer";
		 db.execSQL(drop_customer_table);
		 
		 String drop_countries_table = "DROP TABLE IF EXISTS " + "Countries";
		 db.execSQL(drop_countries_table);
		 
		 String drop_fav_table = "DROP TABLE IF EXISTS " + "Favorite_assets";
		 db.execSQL(drop_fav_table);
		 
		 String drop_epierd_table = "DROP TABLE IF EXISTS " + "Expierd_positions";
		 db.execSQL(drop_epierd_table);
		 
		 // Dropping a table also drops its indexes, so the plain Create Index statements in
		 // onCreate do not collide with indexes left from the old schema.
		 onCreate(db);
		
	}
	
	/**
	 * Appends a row without checking for an existing pair, so repeated calls store duplicates. The
	 * reader collapses them through a TreeSet, and removeAssetFromFavoritesTable deletes all of
	 * them at once.
	 */
	synchronized public void addAssetToFavoritesTable(int asset_id,int customer_id){
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("asset_id", asset_id);
		values.put("customer_id", customer_id);
		
		// insert row
		int id = (int) db.insert("Favorite_assets", null, values);
		
		mLogger.printInfo("Insertrd FAVORITE ROW ID: " + id);

		db.close();
	}
	
/**
 * Deletes every row matching both ids, so duplicates from repeated adds all go. Matching nothing
 * deletes zero rows and is not an error.
 */
synchronized  public void removeAssetFromFavoritesTable(int asset_id,int customer_id){
		
		SQLiteDatabase db = this.getWritableDatabase(); 
		
		
		// Placeholders bind in order: customer_id first, then asset_id, matching the argument
		// array below.
		String whereClause = "customer_id = ?"+" AND asset_id = ?" ;
		 // the equals sign in the WHERE clause should not be encloosed in single quotes !            
		
		int del_rows_nums = db.delete("Favorite_assets", whereClause, new String[] { String.valueOf(customer_id),String.valueOf(asset_id) });
		mLogger.printInfo("Deleted FAVORITE ROW nums : " + del_rows_nums);

		db.close();// Closing database connection
	
	}
	
	
	/**
	 * Removes only the Customer row; favorites and expired positions stored under the same id
	 * stay.
	 */
	synchronized public void removeCustomerFromCustomersTable(int customer_id) {
		 
		 
		SQLiteDatabase db = this.getWritableDatabase(); 
		
		
		String whereClause = "id = ?" ;
		 // the equals sign in the WHERE clause should not be encloosed in single quotes !            
		
		int del_rows_nums = db.delete("Customer", whereClause, new String[] { String.valueOf(customer_id) });
		mLogger.printInfo("Deleted CUSTOMER ROW nums : " + del_rows_nums);

		db.close();// Closing database connection

	}
	
	/**
	 * Returns the customer's favorite asset ids as an ascending set, empty if there are none.
	 * Example: rows with asset_id 7, 3 and 7 for customer 5 yield {3, 7}.
	 */
	synchronized public TreeSet<Integer> getCustomerFavoriteAssetsList(int customer_id){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		TreeSet<Integer> assets = new TreeSet<Integer>();
		
		// customer_id has INTEGER affinity, so the id bound as text is converted and compared
		// numerically.
		Cursor cursor = db.query("Favorite_assets", null, "customer_id=?", new String[] { String.valueOf(customer_id) }, null, null, null, null);
		
		if (cursor != null) {
			// moveToFirst returns false on an empty result, and the count check below keeps the
			// do-while from reading a row that does not exist.
			cursor.moveToFirst();
		
			if (cursor.getCount()>0){
			
				do {
				
					// Index 1 is asset_id because a null column list returns all columns in table
					// order: row_id, asset_id, customer_id.
					int a_id = cursor.getInt(1);
					assets.add(a_id);
				
				} while (cursor.moveToNext());
			
				
			}
		}
		
		cursor.close();
		db.close();// Closing database connection
		return assets;
	}
	
	/**
	 * Writes every field, nulls included, and replaces any existing row with the same id, so a
	 * stored value whose field is null here becomes NULL. updateCustomerData is the path that
	 * changes only the non-null fields.
	 */
	synchronized public void  addCustomerToDB(Customer customer){
		 // Gets the data repository in write mode
		 SQLiteDatabase db = this.getWritableDatabase();

		 ContentValues values = new ContentValues();
		 values.put("id", customer.id);
		 values.put("FirstName", customer.FirstName);
		 values.put("LastName", customer.LastName);
		 values.put("gender", customer.gender);
		 values.put("email", customer.email);
		 values.put("cellphone", customer.cellphone);
		 values.put("phone", customer.phone);
		 values.put("fax", customer.fax);
		 values.put("specialAccountNumber", customer.specialAccountNumber);
		 values.put("personalId", customer.personalId);
		 values.put("firstDepositDate", customer.firstDepositDate);
		 values.put("Country", customer.Country);
		 values.put("state", customer.state);
		 values.put("City", customer.City);
		 values.put("newCustomer", customer.newCustomer);
		 values.put("street", customer.street);
		 values.put("houseNumber", customer.houseNumber);
		 values.put("aptNumber", customer.aptNumber);
		 values.put("risk", customer.risk);
		 values.put("verification", customer.verification);
		 values.put("referLink", customer.referLink);
		 values.put("siteLanguage", customer.siteLanguage);
		 values.put("timezone", customer.timezone);
		 values.put("employeeInChargeId", customer.employeeInChargeId);
		 values.put("employeeInChargeName", customer.employeeInChargeName);
		 values.put("type", customer.type);
		 values.put("approvesEmailAds", customer.approvesEmailAds);
		 values.put("campaignId", customer.campaignId);
		 values.put("campaignName", customer.campaignName);
		 values.put("birthday", customer.birthday);
		 values.put("subCampaignId", customer.subCampaignId);
		 values.put("subCampaignParam", customer.subCampaignParam);
		 values.put("regTime", customer.regTime);
		 values.put("regTimeFormatted", customer.regTimeFormatted);
		 values.put("lastTimeActive", customer.lastTimeActive);
		 values.put("lastUpdate", customer.lastUpdate);
		 values.put("regStatus", customer.regStatus);
		 values.put("postCode", customer.postCode);
		 values.put("accountBalance", customer.accountBalance);
		 values.put("saleStatus", customer.saleStatus);
		 values.put("leadStatus", customer.leadStatus);
		 values.put("isSuspended", customer.isSuspended);
		 values.put("isBlackList", customer.isBlackList);
		 values.put("pnl", customer.pnl);
		 values.put("currencySign", customer.currencySign);
		 values.put("currency", customer.currency);
		 values.put("isLead", customer.isLead);
		 values.put("a_aid", customer.a_aid);
		 values.put("isDemo", customer.isDemo);
		 // The field is group but the column is _group; GROUP is a reserved word in SQL.
		 values.put("_group", customer.group);
		 values.put("potential", customer.potential);
		 values.put("balance", customer.balance);
		 values.put("equity", customer.equity);
		 values.put("margin", customer.margin);
		 values.put("MTId", customer.MTId);
		 values.put("MTserverUrl", customer.MTserverUrl);
		 values.put("VIPGroup", customer.VIPGroup);
		 values.put("appRequlationStatus", customer.appRequlationStatus);
		 

		// Insert the new row, returning the primary key value of the new row

		 int id = (int) db.insertWithOnConflict("Customer", null, values,SQLiteDatabase.CONFLICT_REPLACE);
		 
		 mLogger.printInfo("Inserted USER ROW ID: " + id);

		 db.close();
		 
		}
	
	/**
	 * Returns null when no row has this id; otherwise a new Customer filled from indexes 0 to 57,
	 * which rely on the column order of CREATE_CUSTOMERS_TABLE. The bound text id is compared
	 * numerically against the INTEGER PRIMARY KEY, so "42" matches id 42.
	 */
	synchronized public Customer getCustomerFromDB(int customer_id) {

		Customer customer= null;
		
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query("Customer",  null , "id=?",   new String[] { String.valueOf(customer_id) }, null, null, null, null);
		
		if (cursor != null) {
			
			cursor.moveToFirst();
			
			if(cursor.getCount()>0){
				customer = new Customer();
				customer.id = cursor.getInt(0);
				customer.FirstName = cursor.getString(1);
				customer.LastName= cursor.getString(2);
				customer.gender = cursor.getString(3);
				customer.email = cursor.getString(4);
				customer.cellphone =cursor.getString(5);
				customer.phone = cursor.getString(6);
				customer.fax = cursor.getString(7);
				customer.specialAccountNumber = cursor.getString(8);
				customer.personalId = cursor.getString(9);
				customer.firstDepositDate = cursor.getString(10);
				customer.Country = cursor.getString(11);
				customer.state = cursor.getString(12);
				customer.City = cursor.getString(13);
				customer.newCustomer = cursor.getString(14);
				customer.street = cursor.getString(15);
				customer.houseNumber = cursor.getString(16);
				customer.aptNumber = cursor.getString(17); 
				customer.risk = cursor.getString(18); 
				customer.verification = cursor.getString(19);
				customer.referLink = cursor.getString(20);
				customer.siteLanguage = cursor.getString(21);
				customer.timezone = cursor.getString(22); 
				customer.employeeInChargeId = cursor.getString(23);
				customer.employeeInChargeName = cursor.getString(24);
				customer.type = cursor.getString(25);
				customer.approvesEmailAds = cursor.getString(26);
				customer.campaignId = cursor.getString(27);
				customer.campaignName = cursor.getString(28);
				customer.birthday = cursor.getString(29);
				customer.subCampaignId = cursor.getString(30);
				customer.subCampaignParam = cursor.getString(31);
				customer.regTime = cursor.getString(32);
				customer.regTimeFormatted = cursor.getString(33);
				customer.lastTimeActive = cursor.getString(34); 
				customer.lastUpdate = cursor.getString(35); 
				customer.regStatus = cursor.getString(36); 
				customer.postCode = cursor.getString(37);
				customer.accountBalance = cursor.getString(38);
				customer.saleStatus = cursor.getString(39);
				customer.leadStatus = cursor.getString(40);
				customer.isSuspended = cursor.getString(41);
				customer.isBlackList = cursor.getString(42);
				customer.pnl = cursor.getString(43);
				customer.currencySign = cursor.getString(44); 
				customer.currency = cursor.getString(45); 
				customer.isLead = cursor.getString(46); 
				customer.a_aid = cursor.getString(47); 
				customer.isDemo = cursor.getString(48); 
				customer.group= cursor.getString(49); 
				customer.potential = cursor.getString(50); 
				customer.balance = cursor.getString(51);
				customer.equity = cursor.getString(52);
				customer.margin = cursor.getString(53);
				customer.MTId = cursor.getString(54);
				customer.MTserverUrl = cursor.getString(55);
				customer.VIPGroup = cursor.getString(56);
				customer.appRequlationStatus = cursor.getString(57);

			}

		}
		
			cursor.close();
			db.close();
			
			return customer;
	}
	
	/**
	 * Only non-null fields are written, so a field left null keeps its stored value. Example: a
	 * Customer holding only id 42 and accountBalance "100" changes just that column of row 42. If
	 * every field is null, args is empty and SQLiteDatabase rejects the update with an
	 * IllegalArgumentException. An id with no row updates nothing and inserts nothing.
	 */
	synchronized public void updateCustomerData(Customer customer){
		SQLiteDatabase db = this.getWritableDatabase(); 
		
		ContentValues args = new ContentValues();
		 
		
		if(customer.FirstName!=null)
		 args.put("FirstName", customer.FirstName);
		if(customer.LastName!=null)
		 args.put("LastName", customer.LastName);
		if(customer.gender!=null)
		 args.put("gender", customer.gender);
		if(customer.email!=null)
		 args.put("email", customer.email);
		if(customer.cellphone!=null)
		 args.put("cellphone", customer.cellphone);
		if(customer.phone!=null)
		 args.put("phone", customer.phone);
		if(customer.fax!=null)
		 args.put("fax", customer.fax);
		if(customer.specialAccountNumber!=null)
		 args.put("specialAccountNumber", customer.specialAccountNumber);
		if(customer.personalId!=null)
		 args.put("personalId", customer.personalId);
		if(customer.firstDepositDate!=null)
		 args.put("firstDepositDate", customer.firstDepositDate);
		if(customer.Country!=null)
		 args.put("Country", customer.Country);
		if(customer.state!=null)
		 args.put("state", customer.state);
		if(customer.City!=null)
		 args.put("City", customer.City);
		if(customer.newCustomer!=null)
		 args.put("newCustomer", customer.newCustomer);
		if(customer.street!=null)
		 args.put("street", customer.street);
		if(customer.houseNumber!=null)
		 args.put("houseNumber", customer.houseNumber);
		if(customer.aptNumber!=null)
		 args.put("aptNumber", customer.aptNumber);
		if(customer.risk!=null)
		 args.put("risk", customer.risk);
		if(customer.verification!=null)
		 args.put("verification", customer.verification);
		if(customer.referLink!=null)
		 args.put("referLink", customer.referLink);
		if(customer.siteLanguage!=null)
		 args.put("siteLanguage", customer.siteLanguage);
		if(customer.timezone!=null)
		 args.put("timezone", customer.timezone);
		if(customer.employeeInChargeId!=null)
		 args.put("employeeInChargeId", customer.employeeInChargeId);
		if(customer.employeeInChargeName!=null)
		 args.put("employeeInChargeName", customer.employeeInChargeName);
		if(customer.type !=null)
		 args.put("type", customer.type);
		if(customer.approvesEmailAds!=null)
		 args.put("approvesEmailAds", customer.approvesEmailAds);
		if(customer.campaignId!=null)
		 args.put("campaignId", customer.campaignId);
		if(customer.campaignName!=null)
		 args.put("campaignName", customer.campaignName);
		if(customer.birthday!=null)
		 args.put("birthday", customer.birthday);
		if(customer.subCampaignId!=null)
		 args.put("subCampaignId", customer.subCampaignId);
		if(customer.subCampaignParam!=null)
		 args.put("subCampaignParam", customer.subCampaignParam);
		if(customer.regTime!=null)
		 args.put("regTime", customer.regTime);
		if(customer.regTimeFormatted!=null)
		 args.put("regTimeFormatted", customer.regTimeFormatted);
		if(customer.lastTimeActive!=null)
		 args.put("lastTimeActive", customer.lastTimeActive);
		if(customer.lastUpdate!=null)
		 args.put("lastUpdate", customer.lastUpdate);
		if(customer.regStatus!=null)
		 args.put("regStatus", customer.regStatus);
		if(customer.postCode!=null)
		 args.put("postCode", customer.postCode);
		if(customer.accountBalance!=null)
		 args.put("accountBalance", customer.accountBalance);
		if(customer.saleStatus!=null)
		 args.put("saleStatus", customer.saleStatus);
		if(customer.leadStatus!=null)
		 args.put("leadStatus", customer.leadStatus);
		if(customer.isSuspended!=null)
		 args.put("isSuspended", customer.isSuspended);
		if(customer.isBlackList!=null)
		 args.put("isBlackList", customer.isBlackList);
		if(customer.pnl!=null)
		 args.put("pnl", customer.pnl);
		if(customer.currencySign!=null)
		 args.put("currencySign", customer.currencySign);
		if(customer.currency!=null)
		 args.put("currency", customer.currency);
		if(customer.isLead!=null)
		 args.put("isLead", customer.isLead);
		if(customer.a_aid!=null)
		 args.put("a_aid", customer.a_aid);
		if(customer.isDemo!=null)
		 args.put("isDemo", customer.isDemo);
		if(customer.group!=null)
		 args.put("_group", customer.group);
		if(customer.potential!=null)
		 args.put("potential", customer.potential);
		if(customer.balance!=null)
		 args.put("balance", customer.balance);
		if(customer.equity!=null)
		 args.put("equity", customer.equity);
		if(customer.margin!=null)
		 args.put("margin", customer.margin);
		if(customer.MTId!=null)
		 args.put("MTId", customer.MTId);
		if(customer.MTserverUrl!=null)
		 args.put("MTserverUrl", customer.MTserverUrl);
		if(customer.VIPGroup!=null)
		 args.put("VIPGroup", customer.VIPGroup);
		if(customer.appRequlationStatus!=null)
		 args.put("appRequlationStatus", customer.appRequlationStatus);

		// The whereArgs are null because the id is already part of the where string.
		db.updateWithOnConflict("Customer", args,"id="+String.valueOf(customer.id), null,SQLiteDatabase.CONFLICT_REPLACE);
		db.close();

	}
	
	/**
	 * Writes only accountBalance, not the separate balance column. With a null newBalance, args
	 * stays empty and the update is rejected with an IllegalArgumentException.
	 */
	synchronized public void updateCustomerBalance(String customer_id, String newBalance){
		
		SQLiteDatabase db = this.getWritableDatabase(); 
		
		
		ContentValues args = new ContentValues();
		 
		if(newBalance!=null)
		 args.put("accountBalance", newBalance);
		
		db.update("Customer", args,"id=?", new String[] { String.valueOf(customer_id) });
		
		db.close();
	}
	
	/**
	 * Pass -1 to count all customers; any other value counts the rows with that id, which is 0 or
	 * 1 because id is the primary key. Example: with customers 3 and 8 stored, -1 gives 2, 8 gives
	 * 1 and 5 gives 0.
	 */
	synchronized public int getCustomersCount(int id){
		 
	    String countQuery;
	    
		SQLiteDatabase db = this.getWritableDatabase(); 

	    if(id!=-1){
	    	
	    	countQuery = "select count(*) from Customer where id="+id;
	    }
	    
	    else
	    	countQuery = "select count(*) from Customer";
	    
	    SQLiteStatement s = db.compileStatement(countQuery);
        // simpleQueryForLong returns the single value in the first row, here the count(*);
        // narrowing it to int is exact for any count below 2^31.
        long count = s.simpleQueryForLong();
    	int sometotal = (int) count;
    	
	    db.close();
		
		return sometotal;

	}
	
	/**
	 * Inserts all countries in one transaction, so they become visible together and an exception
	 * partway through rolls back every insert of this call. CONFLICT_IGNORE skips a country whose
	 * id is already stored, so an existing row keeps its old values unless clearCountriesTable
	 * runs first. An empty list commits an empty transaction.
	 */
	synchronized public void addCountriesListToDB(ArrayList<Country> countries) {
		
		
			// Gets the data repository in write mode
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		try {
			for (int i = 0; i < countries.size(); i++) {

				 
				ContentValues values = new ContentValues();
				values.put("id", countries.get(i).id);
				values.put("iso", countries.get(i).iso);
				values.put("name", countries.get(i).name);
				values.put("iso3", countries.get(i).iso3);
				values.put("numcode", countries.get(i).numcode);
				values.put("block", countries.get(i).block);
				values.put("allowRegistration", countries.get(i).allowRegistration);
				values.put("prefix", countries.get(i).prefix);
				values.put("defaultLang", countries.get(i).defaultLang);
				values.put("assetTypes", countries.get(i).assetTypes);
				values.put("parentId", countries.get(i).parentId);
				values.put("isRegulated", countries.get(i).isRegulated);
				values.put("nationality", countries.get(i).nationality);

				int id = (int) db.insertWithOnConflict("Countries", null, values,SQLiteDatabase.CONFLICT_IGNORE);
				mLogger.printInfo("COUNTRY INSERTED ROW ID: " + id);

			}
			// Without this mark, endTransaction in the finally block rolls the whole batch back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		 
		
		   
		   // Closed only after endTransaction, since the transaction belongs to this connection.
		   db.close();
		   
		}
	
	/**
	 * Returns every stored country mapped from indexes 0 to 12, or an empty list. The order is not
	 * specified because the query has no ORDER BY.
	 */
	synchronized public ArrayList<Country> getCountriesListFromDB() {
		 

		 SQLiteDatabase db = this.getReadableDatabase();

		 ArrayList<Country> countriesList = new ArrayList<Country>();

		 String selectQuery = "SELECT  * FROM Countries";

		 Cursor cursor = db.rawQuery(selectQuery, null);

		 if (cursor != null) {
		  cursor.moveToFirst();
		 
		  if(cursor.getCount()>0){
		  
		  
		   do{

			   Country country = new Country();
			   country.id = cursor.getString(0);
			   country.iso = cursor.getString(1);
			   country.name = cursor.getString(2);
			   country.iso3 = cursor.getString(3);
			   country.numcode = cursor.getString(4);
			   country.block = cursor.getString(5);
			   country.allowRegistration = cursor.getString(6);
			   country.prefix = cursor.getString(7);
			   country.defaultLang = cursor.getString(8);
			   country.assetTypes = cursor.getString(9);
			   country.parentId = cursor.getString(10);
			   country.isRegulated = cursor.getString(11);
			   country.nationality = cursor.getString(12); 
			  
			   countriesList.add(country);
		 
		   }while (cursor.moveToNext());
		   
		  }
		 }
		 
		 cursor.close();
		 db.close();
		 
		 return countriesList;

		}
	
	/**
	 * Returns null if no row has this id. country_id is bound as text and compared numerically
	 * against the INTEGER PRIMARY KEY.
	 */
	synchronized public Country getSingleCountryByIdFromDB(String country_id) {
		 
		 Country country= null;

		 SQLiteDatabase db = this.getReadableDatabase();

		 Cursor cursor = db.query("Countries", null , "id=?",   new String[] { country_id }, null, null, null, null);
		 
		 if (cursor != null){
		  
		  cursor.moveToFirst();
		  
		  if(cursor.getCount()>0){
		   
		   
			   country = new Country();
			   country.id = cursor.getString(0);
			   country.iso = cursor.getString(1);
			   country.name = cursor.getString(2);
			   country.iso3 = cursor.getString(3);
			   country.numcode = cursor.getString(4);
			   country.block = cursor.getString(5);
			   country.allowRegistration = cursor.getString(6);
			   country.prefix = cursor.getString(7);
			   country.defaultLang = cursor.getString(8);
			   country.assetTypes = cursor.getString(9);
			   country.parentId = cursor.getString(10);
			   country.isRegulated = cursor.getString(11);
			   country.nationality = cursor.getString(12); 
		   
		   
		  }
		  
		 }
		 
		 cursor.close();
		 db.close();
		 
		 return country;

		}
	
	/**
	 * iso has no unique constraint, so if several rows share it the cursor's first row is
	 * returned; null when none match.
	 */
	public synchronized Country getSingleCountryByISOFromDB(String iso) {
		 
		 Country country= null;

		 SQLiteDatabase db = this.getReadableDatabase();

		 Cursor cursor = db.query("Countries", null , "iso=?",   new String[] { iso }, null, null, null, null);
		 
		 if (cursor != null){
		  
		  cursor.moveToFirst();
		  
		  if(cursor.getCount()>0){
		   
		   
			   country = new Country();
			   country.id = cursor.getString(0);
			   country.iso = cursor.getString(1);
			   country.name = cursor.getString(2);
			   country.iso3 = cursor.getString(3);
			   country.numcode = cursor.getString(4);
			   country.block = cursor.getString(5);
			   country.allowRegistration = cursor.getString(6);
			   country.prefix = cursor.getString(7);
			   country.defaultLang = cursor.getString(8);
			   country.assetTypes = cursor.getString(9);
			   country.parentId = cursor.getString(10);
			   country.isRegulated = cursor.getString(11);
			   country.nationality = cursor.getString(12); 
		   
		   
		  }
		  
		 }
		 
		 cursor.close();
		 db.close();
		 
		 return country;

		}
	
	/**
	 * Uses the same single-transaction pattern as addCountriesListToDB: a failure rolls back the
	 * whole batch. CONFLICT_IGNORE keeps a position already stored under the same id unchanged, so
	 * re-sending overlapping lists adds only positions whose ids are new.
	 */
	synchronized public void addExpiredPositionListToDB(ArrayList<Position> positions) {
		
		
		// Gets the data repository in write mode
		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();
		
		try {
			
				for (int i = 0; i < positions.size(); i++) {
					

					ContentValues values = new ContentValues();
					values.put("id", positions.get(i).id);
					values.put("executionDate", positions.get(i).executionDate);
					values.put("optionEndDate", positions.get(i).optionEndDate);
					values.put("optionEndDateMillis", positions.get(i).optionEndDateMillis);
					values.put("executionDateMillis", positions.get(i).executionDateMillis);
					values.put("position", positions.get(i).position);
					values.put("customerId", positions.get(i).customerId);
					values.put("optionId", positions.get(i).optionId);
					values.put("amount", positions.get(i).amount);
					values.put("currency", positions.get(i).currency);
					values.put("status", positions.get(i).status);
					values.put("payout", positions.get(i).payout);
					values.put("isDemo", positions.get(i).isDemo);
					values.put("entryRate", positions.get(i).entryRate);
					values.put("format", positions.get(i).format);
					values.put("date", positions.get(i).date);
					values.put("profit", positions.get(i).profit);
					values.put("loss", positions.get(i).loss);
					values.put("sixtySeconds", positions.get(i).sixtySeconds);
					values.put("endRate", positions.get(i).endRate);
					values.put("assetId", positions.get(i).assetId);
					values.put("name", positions.get(i).name);
					values.put("tailDigits", positions.get(i).tailDigits);
					values.put("winSum", positions.get(i).winSum);
					values.put("loseSum", positions.get(i).loseSum);
					values.put("dateMillis", positions.get(i).dateMillis);
					values.put("endDateMillis", positions.get(i).endDateMillis);
					values.put("numberUnits", positions.get(i).numberUnits);
					values.put("goalRate", positions.get(i).goalRate);
					values.put("direction", positions.get(i).direction);
					
					// SQLite has no boolean type, so isLongTerm is stored as 1 or 0, and the
					// readers treat only 1 as true.
					if(positions.get(i).isLongTerm)
						values.put("isLongTerm", 1);
					else
						values.put("isLongTerm", 0);
					
					values.put("investment", positions.get(i).investment);
					values.put("takeProfit", positions.get(i).takeProfit);
					values.put("takeProfitRate", positions.get(i).takeProfitRate);
					values.put("stopLossRate", positions.get(i).stopLossRate);
					values.put("contract", positions.get(i).contract);

					int id = (int) db.insertWithOnConflict("Expierd_positions",
							null, values, SQLiteDatabase.CONFLICT_IGNORE);
					mLogger.printInfo("EXPIRY POSITION INSERTED ROW ID: " + id);

				}
				
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			

		db.close();

	}
	
	/**
	 * Returns up to limit positions of this user with format "B" or "60" whose dateMillis is
	 * strictly below date, newest first. Passing the smallest dateMillis of one page as date
	 * fetches the next older page. Example: a page ending at 1000 followed by a call with date
	 * 1000 returns rows from 999 downward. A null limit returns every match.
	 */
	public synchronized ArrayList<Position> getSixtybinaryExpiredPositions(long date, int currentUserID, String limit) {
		 
		 
		 SQLiteDatabase db = this.getReadableDatabase();
		 ArrayList<Position> positions = new ArrayList<Position>();
		 
		
		 // date is bound as text, but since dateMillis has INTEGER affinity SQLite converts the
		 // argument to a number, so the comparison is numeric rather than lexical.
		 Cursor cursor = db.query("Expierd_positions",null , "customerId=? "+" AND dateMillis<?" + " AND (format=?"+" OR format=?)",  new String[] { String.valueOf(currentUserID), String.valueOf(date),"B","60" }, null, null, "dateMillis DESC", limit);

		
		 if (cursor != null){
		  cursor.moveToFirst();
		  
		  if(cursor.getCount()>0){
			  
		  do{
			  
		    Position position = new Position();
			position.id = cursor.getString(0);
			position.executionDate = cursor.getString(1);
			position.optionEndDate = cursor.getString(2);
			position.optionEndDateMillis = cursor.getLong(3);
			position.executionDateMillis = cursor.getLong(4);
			position.position = cursor.getString(5);
			position.customerId = cursor.getString(6);
			position.optionId = cursor.getString(7);
			position.amount = cursor.getString(8);
			position.currency = cursor.getString(9);
			position.status = cursor.getString(10);
			position.payout = cursor.getString(11);
			position.isDemo = cursor.getString(12);
			position.entryRate = cursor.getString(13);
			position.format = cursor.getString(14);
			position.date = cursor.getString(15);
			position.profit = cursor.getString(16);
			position.loss = cursor.getString(17);
			position.sixtySeconds = cursor.getString(18);
			position.endRate = cursor.getString(19);
			position.assetId = cursor.getString(20);
			position.name = cursor.getString(21);
			// tailDigits and numberUnits are TEXT columns read with getInt, so the stored text is
			// converted to an integer.
			position.tailDigits = cursor.getInt(22);
			position.winSum = cursor.getString(23);
			position.loseSum = cursor.getString(24);
			position.dateMillis = cursor.getLong(25);
			position.endDateMillis = cursor.getLong(26);
			position.numberUnits = cursor.getInt(27);
			position.goalRate = cursor.getString(28);
			position.direction = cursor.getString(29);
			
			// Only 1 maps to true; 0, or NULL which getInt reads as 0, gives false.
			int val = cursor.getInt(30);
			if(val==1){
				 position.isLongTerm = true;
			 }
			else
				 position.isLongTerm = false;
		 
		    // investment through contract (indexes 31 to 35) are not read here and keep the values
		    // a new Position starts with.
		    positions.add(position);
		  }while(cursor.moveToNext());
			  
		  }
		 
		 }
		 
		 cursor.close();
		 db.close();
		 return positions;

		}
	
	/**
	 * Returns the single newest position of format "B" or "60" for this user, regardless of date,
	 * or null if there is none. LIMIT "1" combined with dateMillis DESC picks the row with the
	 * highest dateMillis.
	 */
	public synchronized Position getSixtyBinaryRecentExpiredPosition(int currentUserID){
		 
		 Position position = null;
		 
		 SQLiteDatabase db = this.getReadableDatabase();
		 
		 Cursor cursor = db.query("Expierd_positions",null , "customerId=? "+" AND (format=?"+" OR format=?)",  new String[] { String.valueOf(currentUserID),"B","60" }, null, null, "dateMillis DESC", "1");

		
		 if (cursor != null){
		  cursor.moveToFirst();
		  
		  if(cursor.getCount()>0){
			  
		    position = new Position();
			position.id = cursor.getString(0);
			position.executionDate = cursor.getString(1);
			position.optionEndDate = cursor.getString(2);
			position.optionEndDateMillis = cursor.getLong(3);
			position.executionDateMillis = cursor.getLong(4);
			position.position = cursor.getString(5);
			position.customerId = cursor.getString(6);
			position.optionId = cursor.getString(7);
			position.amount = cursor.getString(8);
			position.currency = cursor.getString(9);
			position.status = cursor.getString(10);
			position.payout = cursor.getString(11);
			position.isDemo = cursor.getString(12);
			position.entryRate = cursor.getString(13);
			position.format = cursor.getString(14);
			position.date = cursor.getString(15);
			position.profit = cursor.getString(16);
			position.loss = cursor.getString(17);
			position.sixtySeconds = cursor.getString(18);
			position.endRate = cursor.getString(19);
			position.assetId = cursor.getString(20);
			position.name = cursor.getString(21);
			position.tailDigits = cursor.getInt(22);
			position.winSum = cursor.getString(23);
			position.loseSum = cursor.getString(24);
			position.dateMillis = cursor.getLong(25);
			position.endDateMillis = cursor.getLong(26);
			position.numberUnits = cursor.getInt(27);
			position.goalRate = cursor.getString(28);
			position.direction = cursor.getString(29);
			
			int val = cursor.getInt(30);
			if(val==1){
				 position.isLongTerm = true;
			 }
			else
				 position.isLongTerm = false;
		   
		  }
		 
		 }
		 
		 cursor.close();
		 db.close();
		 return position;

		}
	
	/**
	 * Uses the same paging rule as getSixtybinaryExpiredPositions but matches the single format
	 * "OT". limit becomes the SQL LIMIT, and null means no limit.
	 */
	public synchronized ArrayList<Position> getOneTouchExpiredPositions(long date, int currentUserID, String limit) {
		 
		 
		 SQLiteDatabase db = this.getReadableDatabase();
		 ArrayList<Position> positions = new ArrayList<Position>();
		 
		
		 Cursor cursor = db.query("Expierd_positions",null , "customerId=? "+" AND dateMillis <?" + " AND format=?",  new String[] { String.valueOf(currentUserID), String.valueOf(date),"OT" }, null, null, "dateMillis DESC", limit);

		
		 if (cursor != null){
		  cursor.moveToFirst();
		  
		  if(cursor.getCount()>0){
			  
		  do{
			  
		    Position position = new Position();
			position.id = cursor.getString(0);
			position.executionDate = cursor.getString(1);
			position.optionEndDate = cursor.getString(2);
			position.optionEndDateMillis = cursor.getLong(3);
			position.executionDateMillis = cursor.getLong(4);
			position.position = cursor.getString(5);
			position.customerId = cursor.getString(6);
			position.optionId = cursor.getString(7);
			position.amount = cursor.getString(8);
			position.currency = cursor.getString(9);
			position.status = cursor.getString(10);
			position.payout = cursor.getString(11);
			position.isDemo = cursor.getString(12);
			position.entryRate = cursor.getString(13);
			position.format = cursor.getString(14);
			position.date = cursor.getString(15);
			position.profit = cursor.getString(16);
			position.loss = cursor.getString(17);
			position.sixtySeconds = cursor.getString(18);
			position.endRate = cursor.getString(19);
			position.assetId = cursor.getString(20);
			position.name = cursor.getString(21);
			position.tailDigits = cursor.getInt(22);
			position.winSum = cursor.getString(23);
			position.loseSum = cursor.getString(24);
			position.dateMillis = cursor.getLong(25);
			position.endDateMillis = cursor.getLong(26);
			position.numberUnits = cursor.getInt(27);
			position.goalRate = cursor.getString(28);
			position.direction = cursor.getString(29);
			
			int val = cursor.getInt(30);
			if(val==1){
				 position.isLongTerm = true;
			 }
			else
				 position.isLongTerm = false;

		 
		    positions.add(position);
		  }while(cursor.moveToNext());
			  
		  }
		 
		 }
		 
		 cursor.close();
		 db.close();
		 return positions;

		}
	
	/**
	 * Returns the newest "OT" position for the user, or null. LIMIT "1" with dateMillis DESC picks
	 * the highest dateMillis.
	 */
	public synchronized Position getOneTouchRecentExpiredPosition(int currentUserID){
		 
		 Position position = null;
		 
		 SQLiteDatabase db = this.getReadableDatabase();
		 
		 Cursor cursor = db.query("Expierd_positions",null , "customerId=?"+" AND format=?",  new String[] { String.valueOf(currentUserID),"OT" }, null, null, "dateMillis DESC", "1");

		
		 if (cursor != null){
		  cursor.moveToFirst();
		  
		  if(cursor.getCount()>0){
			  
		    position = new Position();
			position.id = cursor.getString(0);
			position.executionDate = cursor.getString(1);
			position.optionEndDate = cursor.getString(2);
			position.optionEndDateMillis = cursor.getLong(3);
			position.executionDateMillis = cursor.getLong(4);
			position.position = cursor.getString(5);
			position.customerId = cursor.getString(6);
			position.optionId = cursor.getString(7);
			position.amount = cursor.getString(8);
			position.currency = cursor.getString(9);
			position.status = cursor.getString(10);
			position.payout = cursor.getString(11);
			position.isDemo = cursor.getString(12);
			position.entryRate = cursor.getString(13);
			position.format = cursor.getString(14);
			position.date = cursor.getString(15);
			position.profit = cursor.getString(16);
			position.loss = cursor.getString(17);
			position.sixtySeconds = cursor.getString(18);
			position.endRate = cursor.getString(19);
			position.assetId = cursor.getString(20);
			position.name = cursor.getString(21);
			position.tailDigits = cursor.getInt(22);
			position.winSum = cursor.getString(23);
			position.loseSum = cursor.getString(24);
			position.dateMillis = cursor.getLong(25);
			position.endDateMillis = cursor.getLong(26);
			position.numberUnits = cursor.getInt(27);
			position.goalRate = cursor.getString(28);
			position.direction = cursor.getString(29);
			
			int val = cursor.getInt(30);
			if(val==1){
				 position.isLongTerm = true;
			 }
			else
				 position.isLongTerm = false;
		   
		  }
		 
		 }
		 
		 cursor.close();
		 db.close();
		 return position;

		}
	
	/**
	 * Uses the same paging rule for format "forex". Unlike the binary and one-touch readers, it
	 * also fills investment, takeProfit, takeProfitRate, stopLossRate and contract from indexes 31
	 * to 35.
	 */
	public synchronized ArrayList<Position> getForexExpiredPositions(long date, int currentUserID, String limit) {
		 
		 
		 SQLiteDatabase db = this.getReadableDatabase();
		 ArrayList<Position> positions = new ArrayList<Position>();
		 
		
		 Cursor cursor = db.query("Expierd_positions",null , "customerId=? "+" AND dateMillis <?" + " AND format=?",  new String[] { String.valueOf(currentUserID), String.valueOf(date),"forex" }, null, null, "dateMillis DESC", limit);

		
		 if (cursor != null){
		  cursor.moveToFirst();
		  
		  if(cursor.getCount()>0){
			  
		  do{
			  
		    Position position = new Position();
			position.id = cursor.getString(0);
			position.executionDate = cursor.getString(1);
			position.optionEndDate = cursor.getString(2);
			position.optionEndDateMillis = cursor.getLong(3);
			position.executionDateMillis = cursor.getLong(4);
			position.position = cursor.getString(5);
			position.customerId = cursor.getString(6);
			position.optionId = cursor.getString(7);
			position.amount = cursor.getString(8);
			position.currency = cursor.getString(9);
			position.status = cursor.getString(10);
			position.payout = cursor.getString(11);
			position.isDemo = cursor.getString(12);
			position.entryRate = cursor.getString(13);
			position.format = cursor.getString(14);
			position.date = cursor.getString(15);
			position.profit = cursor.getString(16);
			position.loss = cursor.getString(17);
			position.sixtySeconds = cursor.getString(18);
			position.endRate = cursor.getString(19);
			position.assetId = cursor.getString(20);
			position.name = cursor.getString(21);
			position.tailDigits = cursor.getInt(22);
			position.winSum = cursor.getString(23);
			position.loseSum = cursor.getString(24);
			position.dateMillis = cursor.getLong(25);
			position.endDateMillis = cursor.getLong(26);
			position.numberUnits = cursor.getInt(27);
			position.goalRate = cursor.getString(28);
			position.direction = cursor.getString(29);
			
			int val = cursor.getInt(30);
			if(val==1){
				 position.isLongTerm = true;
			 }
			else
				 position.isLongTerm = false;
			
			// Indexes 31 to 35 follow isLongTerm in CREATE_EXPIERD_POSITIONS_TABLE; all five are
			// TEXT and read as strings.
			position.investment = cursor.getString(31);
			position.takeProfit = cursor.getString(32);
			position.takeProfitRate = cursor.getString(33);
			position.stopLossRate = cursor.getString(34);
			position.contract = cursor.getString(35);

		 
		    positions.add(position);
		  }while(cursor.moveToNext());
			  
		  }
		 
		 }
		 
		 cursor.close();
		 db.close();
		 return positions;

		}
	
	/**
	 * Returns the newest "forex" position for the user with all 36 columns mapped, or null when
	 * the user has none.
	 */
	public synchronized Position getForexRecentExpiredPosition(int currentUserID){
		 
		 Position position = null;
		 
		 SQLiteDatabase db = this.getReadableDatabase();
		 
		 Cursor cursor = db.query("Expierd_positions",null , "customerId=?"+" AND format=?",  new String[] { String.valueOf(currentUserID),"forex" }, null, null, "dateMillis DESC", "1");

		
		 if (cursor != null){
		  cursor.moveToFirst();
		  
		  if(cursor.getCount()>0){
			  
		    position = new Position();
			position.id = cursor.getString(0);
			position.executionDate = cursor.getString(1);
			position.optionEndDate = cursor.getString(2);
			position.optionEndDateMillis = cursor.getLong(3);
			position.executionDateMillis = cursor.getLong(4);
			position.position = cursor.getString(5);
			position.customerId = cursor.getString(6);
			position.optionId = cursor.getString(7);
			position.amount = cursor.getString(8);
			position.currency = cursor.getString(9);
			position.status = cursor.getString(10);
			position.payout = cursor.getString(11);
			position.isDemo = cursor.getString(12);
			position.entryRate = cursor.getString(13);
			position.format = cursor.getString(14);
			position.date = cursor.getString(15);
			position.profit = cursor.getString(16);
			position.loss = cursor.getString(17);
			position.sixtySeconds = cursor.getString(18);
			position.endRate = cursor.getString(19);
			position.assetId = cursor.getString(20);
			position.name = cursor.getString(21);
			position.tailDigits = cursor.getInt(22);
			position.winSum = cursor.getString(23);
			position.loseSum = cursor.getString(24);
			position.dateMillis = cursor.getLong(25);
			position.endDateMillis = cursor.getLong(26);
			position.numberUnits = cursor.getInt(27);
			position.goalRate = cursor.getString(28);
			position.direction = cursor.getString(29);
			
			int val = cursor.getInt(30);
			if(val==1){
				 position.isLongTerm = true;
			 }
			else
				 position.isLongTerm = false;
			
			position.investment = cursor.getString(31);
			position.takeProfit = cursor.getString(32);
			position.takeProfitRate = cursor.getString(33);
			position.stopLossRate = cursor.getString(34);
			position.contract = cursor.getString(35);

		   
		  }
		 
		 }
		 
		 cursor.close();
		 db.close();
		 return position;

		}
	
	
	/**
	 * Deletes every row but keeps the table and its indexes, unlike onUpgrade, which drops and
	 * recreates them. Customers, countries and favorites are untouched.
	 */
	synchronized public void clearEpierdPositionsTable(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("Expierd_positions", null , null);
		db.close();
		

	}
	
	/**
	 * Empties Customer only; favorites and positions stored under the same customer ids stay.
	 */
	synchronized public void clearCustomerTable(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("Customer", null , null);
		db.close();
		

	}
	
	/**
	 * After this, getSingleCountryByIdFromDB and getSingleCountryByISOFromDB return null and the
	 * list reader returns an empty list until addCountriesListToDB runs again.
	 */
	synchronized public void clearCountriesTable(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("Countries", null , null);
		db.close();
		

	}
	
/**
 * Removes the favorites of every customer at once; removeAssetFromFavoritesTable is the
 * per-customer, per-asset path.
 */
synchronized public void clearFavoritesTable(){
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("Favorite_assets", null , null);
		db.close();
		

	}
	
}
