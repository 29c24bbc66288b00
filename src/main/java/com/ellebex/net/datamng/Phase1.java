/*
 * Holds one applicant's personal and employment answers as strings behind plain getters and
 * setters. Nothing is validated or converted: each getter returns exactly what the matching setter
 * last stored, or null if it was never called, and no field depends on another.
 */
package com.ellebex.net.datamng;

public class Phase1 {
    /**
     * Birth date is kept as three separate strings; nothing checks that they form a real date,
     * such as rejecting day 31 in a 30-day month.
     */
    private String dayOfBirth;
    private String monthOfBirth;
    private String yearOfBirth;
    private String nationality;
    /**
     * Address is split over two lines plus town and postcode; the second line simply stays null if
     * never set.
     */
    private String addressLineOne;
    private String addressLineTwo;
    private String townOrCity;
    private String postcode;
    /**
     * Employment status and the fields after it are independent here; nothing ties which
     * nature-of-business, organisation or fund-source field is filled to the status value.
     */
    private String employmentStatus;
    private String natureOfBusinessEmp;
    private String natureOfBusinessSelf;
    private String organizationName;
    private String organizationActivities;
    private String employeePosition;
    private String fundSourcesRetired;
    private String fundSourcesStudent;
    private String fundSourcesUnEmployed;

    /**
     * Getters return the stored reference unchanged, so a field never set reads as null, not as an
     * empty string.
     */
    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public String getMonthOfBirth() {
        return monthOfBirth;
    }

    public String getYearOfBirth() {
        return yearOfBirth;
    }

    public String getNationality() {
        return nationality;
    }

    public String getAddressLineOne() {
        return addressLineOne;
    }

    public String getAddressLineTwo() {
        return addressLineTwo;
    }

    public String getTownOrCity() {
        return townOrCity;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getEmploymentStatus() {
        return employmentStatus;
    }

    public String getNatureOfBusinessEmp() {
        return natureOfBusinessEmp;
    }

    public String getNatureOfBusinessSelf() {
        return natureOfBusinessSelf;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getOrganizationActivities() {
        return organizationActivities;
    }

    public String getEmployeePosition() {
        return employeePosition;
    }

    public String getFundSourcesRetired() {
        return fundSourcesRetired;
    }

    public String getFundSourcesStudent() {
        return fundSourcesStudent;
    }

    public String getFundSourcesUnEmployed() {
        return fundSourcesUnEmployed;
    }

    /**
     * Setters store the argument as given, accepting null or blank input without trimming or
     * format checks.
     */
    public void setDayOfBirth(String dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public void setMonthOfBirth(String monthOfBirth) {
        this.monthOfBirth = monthOfBirth;
    }

    public void setYearOfBirth(String yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setAddressLineOne(String addressLineOne) {
        this.addressLineOne = addressLineOne;
    }

    public void setAddressLineTwo(String addressLineTwo) {
        this.addressLineTwo = addressLineTwo;
    }

    public void setTownOrCity(String townOrCity) {
        this.townOrCity = townOrCity;
    }

    /**
     * The postcode is stored verbatim; no format or country check is applied.
     */
    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setEmploymentStatus(String employmentStatus) {
        this.employmentStatus = employmentStatus;
    }

    public void setNatureOfBusinessEmp(String natureOfBusinessEmp) {
        this.natureOfBusinessEmp = natureOfBusinessEmp;
    }

    public void setNatureOfBusinessSelf(String natureOfBusinessSelf) {
        this.natureOfBusinessSelf = natureOfBusinessSelf;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setOrganizationActivities(String organizationActivities) {
        this.organizationActivities = organizationActivities;
    }

    public void setEmployeePosition(String employeePosition) {
        this.employeePosition = employeePosition;
    }

    /**
     * The three fund-source setters write separate fields, so setting one leaves values already
     * stored in the others in place.
     */
    public void setFundSourcesRetired(String fundSourcesRetired) {
        this.fundSourcesRetired = fundSourcesRetired;
    }

    public void setFundSourcesStudent(String fundSourcesStudent) {
        this.fundSourcesStudent = fundSourcesStudent;
    }

    public void setFundSourcesUnEmployed(String fundSourcesUnEmployed) {
        this.fundSourcesUnEmployed = fundSourcesUnEmployed;
    }
}
