package com.ellebex.net.datamng;

/**
 * Holds two path strings for the proof documents; both stay null until set.
 */
public class Phase3 {
	
	private String mIdentityProofPath;
	private String mResidenceProofPath;

	/**
	 * @return the mIdentityProofPath
	 */
	public String getmIdentityProofPath() {
		return mIdentityProofPath;
	}

	/**
	 * @param mIdentityProofPath the mIdentityProofPath to set
	 */
	public void setmIdentityProofPath(String mIdentityProofPath) {
		this.mIdentityProofPath = mIdentityProofPath;
	}

	/**
	 * @return the mResidenceProofPath
	 */
	public String getmResidenceProofPath() {
		return mResidenceProofPath;
	}

	/**
	 * @param mResidenceProofPath the mResidenceProofPath to set
	 */
	public void setmResidenceProofPath(String mResidenceProofPath) {
		this.mResidenceProofPath = mResidenceProofPath;
	}
	
	

}
