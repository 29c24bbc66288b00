package com.ellebex.net.datamng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds regulation form lookup tables, each mapping a key to the displayed value.
 */
public class RegulationData {
	
	private static RegulationData instance = null;
	/**
	 * Static and shared by all instances, yet replaced by every constructor call, so new
	 * RegulationData() discards phases added through the singleton.
	 */
	private static HashMap<Integer, ArrayList<InnerPhase2Survey>> phases;
	
	private HashMap<String, String> mEmploymentStatuse = new HashMap<String, String>(); 
	private HashMap<String, String> mBusinesNatures = new HashMap<String, String>();
	private HashMap<String, String> mNationalities = new HashMap<String, String>();
	private HashMap<String, String> mFundSources = new HashMap<String, String>();
	/**
	 * Reverse key order, so getPhase2SurveysValues lists entries from the greatest string key
	 * down: "2" before "10" because order is by text, not number.
	 */
	private TreeMap<String, InnerPhase2Survey> mPhase2Survey = new TreeMap<String, InnerPhase2Survey>(Collections.reverseOrder());
	
	
	/**
	 * Lazy creation with no synchronization; creation is expected from a single thread.
	 */
	public static RegulationData getInstance() {
		if(RegulationData.instance == null) {
			RegulationData.instance = new RegulationData();
			
		}
		return RegulationData.instance;
	}
	
	/**
	 * Resets the shared phases map
	 */
	public RegulationData() {
		phases = new HashMap<Integer, ArrayList<InnerPhase2Survey>>();
	}
	/**
	 * @return the phases
	 */
	public static HashMap<Integer, ArrayList<InnerPhase2Survey>> getPhaseses() {
		return phases;
	}
	/**
	 * @param formId the form id
	 * @param phas the phases of the form
	 */
	public void addPhases(int formId, ArrayList<InnerPhase2Survey> phas) {
		phases.put(formId, phas);
	}
	
	
	/**
	 * Get all employment statuses
	 * @return
	 */
	public HashMap<String, String> getAllEmploymentStatuse(){
		// Returns the live map, so changes by the caller change the stored data too.
		return mEmploymentStatuse;
	}
	/**
	 * Add employment status
	 * @param entryKey
	 * @param entryValue
	 */
	public void addEmploymentStatuse(String entryKey, String entryValue) {
		this.mEmploymentStatuse.put(entryKey, entryValue);
	}
	
	/**
	 * Get all buisness natures
	 * @return
	 */
	public HashMap<String, String> getAllBusinesNatures(){
		return mBusinesNatures;
	}
	/**
	 * Add buisness nature
	 * @param entryKey
	 * @param entryValue
	 */
	public void addBusinesNatures(String entryKey, String entryValue) {
		this.mBusinesNatures.put(entryKey, entryValue);
	}
	/**
	 * Get all nationalities
	 * @return
	 */
	public HashMap<String, String> getAllNationalities(){
		return mNationalities;
	}
	/**
	 * Add nationality
	 * @param entryKey
	 * @param entryValue
	 */
	public void addNationalities(String entryKey, String entryValue) {
		this.mNationalities.put(entryKey, entryValue);
	}
	/**
	 * Get all fund sources
	 * @return
	 */
	public HashMap<String, String> getAllFundSources(){
		return mFundSources;
	}
	/**
	 * Add fund source
	 * @param entryKey
	 * @param entryValue
	 */
	public void addFundSources(String entryKey, String entryValue) {
		this.mFundSources.put(entryKey, entryValue);
	}
	/**
	 * Add phase 2 survey
	 * @param entryKey
	 * @param entryValue
	 */
	public void addPhase2Surveys(String entryKey, InnerPhase2Survey entryValue) {
		this.mPhase2Survey.put(entryKey, entryValue);
	}
	/**
	 * Get all phase 2 survey values
	 */
	public ArrayList<InnerPhase2Survey> getPhase2SurveysValues(){
		ArrayList<InnerPhase2Survey> array = new ArrayList<InnerPhase2Survey>();
		for (Map.Entry<String, InnerPhase2Survey> entry : mPhase2Survey.entrySet()) {
			array.add(entry.getValue());
		}
		return array;
	}
	
	/**
	 * Get nationality key by value
	 * @param natonality
	 * @return
	 */
	public String getNationalityKey(String natonality){
		for (Map.Entry<String, String> entry : mNationalities.entrySet()) {
			if(natonality.equals(entry.getValue())){
				return entry.getKey();
			}
		}
		return "";
	}
	/**
	 * Get businesNature key
	 * @param businesNature
	 * @return
	 */
	public String getBusinesNatureKey(String businesNature){
		for (Map.Entry<String, String> entry : mBusinesNatures.entrySet()) {
			if(businesNature.equals(entry.getValue())){
				return entry.getKey();
			}
		}
		return "";
	}
	/**
	 * Get fundSources key
	 * @param fundSource
	 * @return
	 */
	public String getFundSourcesKey(String fundSource){
		for (Map.Entry<String, String> entry : mFundSources.entrySet()) {
			if(fundSource.equals(entry.getValue())){
				return entry.getKey();
			}
		}
		return "";
	}
	
	/**
	 * Get employment statuse key
	 * @param employmentStatuse
	 * @return
	 */
	public String getEmploymentStatuseKey(String employmentStatuse){
		for (Map.Entry<String, String> entry : mEmploymentStatuse.entrySet()) {
			if(employmentStatuse.equals(entry.getValue())){
				return entry.getKey();
			}
		}
		return "";
	}
	
	/**
	 * Return employment statuse values array
	 * @return
	 */
	public ArrayList<String> getEmploymentStatuseArrayValue(){
		ArrayList<String> valuesArray = new ArrayList<String>();
		
		for (Map.Entry<String, String> entry : mEmploymentStatuse.entrySet()) {
			valuesArray.add(entry.getValue());
		}
		return valuesArray;
	}
	/**
	 * Get employment statuse value by key
	 * @param key
	 * @return
	 */
	public String getEmploymentStatuse(String key){
		// Returns null for an unknown key.
		return mEmploymentStatuse.get(key);
	}
	
}
