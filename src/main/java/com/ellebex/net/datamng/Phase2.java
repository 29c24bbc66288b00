package com.ellebex.net.datamng;

import java.util.ArrayList;

/**
 * Holds the answers of a survey step as plain strings, plus two index-addressed lists of answers
 * and input names.
 */
public class Phase2 {
	
	private String annualIncome;
	private String netWorth;
	private String sourceOfFunds;
	private String tradedBinary;
	private String attendToSeminar;
	private String experinceIn;
	private String frequencyOfTrans;
	private String avgVolOfTrans;
	
	/**
	 * Answers and input names are separate lists; nothing here keeps their sizes or order in step,
	 * so callers pair them by index themselves.
	 */
	private ArrayList<String> mAnswers = new ArrayList<String>();
	private ArrayList<String> mInputName = new ArrayList<String>();
	
	
	
	/**
	 * @return the annualIncome
	 */
	public String getAnnualIncome() {
		return annualIncome;
	}
	/**
	 * @param annualIncome the annualIncome to set
	 */
	public void setAnnualIncome(String annualIncome) {
		this.annualIncome = annualIncome;
	}
	/**
	 * @return the netWorth
	 */
	public String getNetWorth() {
		return netWorth;
	}
	/**
	 * @param netWorth the netWorth to set
	 */
	public void setNetWorth(String netWorth) {
		this.netWorth = netWorth;
	}
	/**
	 * @return the sourceOfFunds
	 */
	public String getSourceOfFunds() {
		return sourceOfFunds;
	}
	/**
	 * @param sourceOfFunds the sourceOfFunds to set
	 */
	public void setSourceOfFunds(String sourceOfFunds) {
		this.sourceOfFunds = sourceOfFunds;
	}
	/**
	 * @return the tradedBinary
	 */
	public String getTradedBinary() {
		return tradedBinary;
	}
	/**
	 * @param tradedBinary the tradedBinary to set
	 */
	public void setTradedBinary(String tradedBinary) {
		this.tradedBinary = tradedBinary;
	}
	/**
	 * @return the attendToSeminar
	 */
	public String getAttendToSeminar() {
		return attendToSeminar;
	}
	/**
	 * @param attendToSeminar the attendToSeminar to set
	 */
	public void setAttendToSeminar(String attendToSeminar) {
		this.attendToSeminar = attendToSeminar;
	}
	/**
	 * @return the experinceIn
	 */
	public String getExperinceIn() {
		return experinceIn;
	}
	/**
	 * @param experinceIn the experinceIn to set
	 */
	public void setExperinceIn(String experinceIn) {
		this.experinceIn = experinceIn;
	}
	/**
	 * @return the frequencyOfTrans
	 */
	public String getFrequencyOfTrans() {
		return frequencyOfTrans;
	}
	/**
	 * @param frequencyOfTrans the frequencyOfTrans to set
	 */
	public void setFrequencyOfTrans(String frequencyOfTrans) {
		this.frequencyOfTrans = frequencyOfTrans;
	}
	/**
	 * @return the avgVolOfTrans
	 */
	public String getAvgVolOfTrans() {
		return avgVolOfTrans;
	}
	/**
	 * @param avgVolOfTrans the avgVolOfTrans to set
	 */
	public void setAvgVolOfTrans(String avgVolOfTrans) {
		this.avgVolOfTrans = avgVolOfTrans;
	}
	/**
	 * @return the answer at the given index
	 */
	public String getmAnswers(Integer index) {
		// Throws IndexOutOfBoundsException when index is outside 0..size-1; a null index fails on
		// unboxing.
		return mAnswers.get(index);
	}	
	
	
	/**
	 * @param answers the answer to add
	 */
	public void setmAnswers(String answers) {
		this.mAnswers.add(answers);
	}
	
	
	
	
	
	
	
	/**
	 * @return the number of input names
	 */
	public int getInputNameLength() {
		return mInputName.size();
	}

	/**
	 * @return the input name at the given index
	 */
	public String getmInputName(Integer index) {
		return mInputName.get(index);
	}
	
	
	/**
	 * @param inputName the input name to add
	 */
	public void setmInputName(String inputName) {
		this.mInputName.add(inputName);
	}
	
	
	/**
	 * Empties only the input names; the answers list is left as it is.
	 */
	public void clearInputName(){
		mInputName.clear();
	}
	
	public void clearAnswers(){
		mAnswers.clear();
	}
	
	

}
