/*
 * Holds one banking history row as strings with plain getters and setters, plus a flag for whether
 * its row is shown expanded. Rows sort by confirmTime through compareTo, which parses the value
 * with the pattern yyyy-MM-dd HH:mm:ss and treats a missing or unparseable time as the oldest. A
 * static total item count is shared by all instances and is reached through instance methods.
 */
package com.ellebex.net.datamng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the raw Comparable type, so the compiler does not check the argument type of
 * compareTo; a non-BankingHistoryData argument fails only at run time.
 */
public class BankingHistoryData implements Comparable {

    /**
     * Static and starting at -1, so the whole class holds one value. Setting it through any
     * instance changes what every instance's getTotalItemsHistory returns, and -1 stays until the
     * first set.
     */
    public static int totalItemsHistory = -1;

    private String id;
    private String requestTime;
    private String status;
    private String transactionId;
    private String paymentMethod;
    private String amount;
    private String currencySign;
    private String currency;
    private String type;
    private String cancellationTime;
    private String customPaymentMethod;
    private String amountUSD;
    private String rateUSD;
    private String confirmationCode;
    /**
     * The only field compareTo reads. It is expected in yyyy-MM-dd HH:mm:ss form.
     */
    private String confirmTime;
    private String cancelReason;
    private String clearingUserID;
    private String accountNumber;
    private String bankName;
    private String campaignId;
    private String iban;
    private String bankNumber;
    private String swiftCode;
    private String branchNumber;
    private String machineId;
    private String externalId;
    /**
     * A separate field from transactionId above. Each has its own getter and setter pair, and the
     * two differ only in letter case.
     */
    private String transactionID;
    private String clearedBy;
    private String date;

    /**
     * Public and also exposed through accessors. It carries view state only, and compareTo never
     * reads it.
     */
    public boolean isExpandedRowView = false;

    public boolean isExpandedRowView() {
        return isExpandedRowView;
    }

    public void setIsExpandedRowView(boolean isExpandedRowView) {
        this.isExpandedRowView = isExpandedRowView;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmountUSD() {
        return amountUSD;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public String getBranchNumber() {
        return branchNumber;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCancellationTime() {
        return cancellationTime;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public String getClearedBy() {
        return clearedBy;
    }

    public String getClearingUserID() {
        return clearingUserID;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public String getCustomPaymentMethod() {
        return customPaymentMethod;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getIban() {
        return iban;
    }

    public String getId() {
        return id;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getRateUSD() {
        return rateUSD;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getStatus() {
        return status;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountUSD(String amountUSD) {
        this.amountUSD = amountUSD;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
    }

    public void setBranchNumber(String branchNumber) {
        this.branchNumber = branchNumber;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setCancellationTime(String cancellationTime) {
        this.cancellationTime = cancellationTime;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setClearedBy(String clearedBy) {
        this.clearedBy = clearedBy;
    }

    public void setClearingUserID(String clearingUserID) {
        this.clearingUserID = clearingUserID;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    public void setCustomPaymentMethod(String customPaymentMethod) {
        this.customPaymentMethod = customPaymentMethod;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setRateUSD(String rateUSD) {
        this.rateUSD = rateUSD;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * An instance method that writes the static field, so the instance it is called on does not
     * matter and every other instance sees the new value.
     */
    public void setTotalItemsHistory(int totalItemsHistory) {
        BankingHistoryData.totalItemsHistory = totalItemsHistory;
    }

    public int getTotalItemsHistory() {
        return totalItemsHistory;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Orders rows ascending by confirmTime and returns -1 when this row's time is earlier than the
     * other's. Example: this row at 09:00:00 and the other at 10:30:00 on the same day gives -1,
     * so a sort puts this row first. An argument that is not a BankingHistoryData throws
     * ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object another) {
        BankingHistoryData other = (BankingHistoryData) another;

        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // comparisons.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        Date anotherDate = null;
        Date thisDate = null;

        anotherDate = parseConfirmTime(dateFormat, other.getConfirmTime());
        thisDate = parseConfirmTime(dateFormat, this.getConfirmTime());

        // If a confirmTime is missing or fails to parse, the date stays null and that row
        // counts as the oldest.
        long timeA = anotherDate != null ? anotherDate.getTime() : Long.MIN_VALUE;
        long timeB = thisDate != null ? thisDate.getTime() : Long.MIN_VALUE;

        // Uses explicit comparisons because subtracting the Long.MIN_VALUE placeholder could
        // overflow. Two rows that both lack a time compare as equal (0).
        return timeB < timeA ? -1 : timeB > timeA ? 1 : 0;

    }

    /**
     * A null input returns null without logging, while a ParseException is printed and also yields
     * null, so compareTo handles both cases the same way. SimpleDateFormat.parse reads from the
     * start of the string, so extra text after a valid timestamp does not cause a failure.
     */
    private static Date parseConfirmTime(SimpleDateFormat dateFormat, String value) {
        if (value == null) {
            return null;
        }
        try {
            return dateFormat.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

}
