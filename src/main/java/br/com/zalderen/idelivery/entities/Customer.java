/*
 * Gson-mapped model of a store's public profile: identity, logo, institutional content, address,
 * message, specialty, minimum order and open state. Each JSON-backed field names its key with
 * @SerializedName, so fields can be renamed in Java without changing the wire format. The getters
 * and setters only read and assign, with no conversion or validation.
 */
package br.com.zalderen.idelivery.entities;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class Customer {

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("customerName")
    private String customerName;

    /**
     * The JSON key customerImage is bound to a field holding the image URL. Its getter and setter
     * use the Url name, not the JSON key.
     */
    @SerializedName("customerImage")
    private String customerImageUrl;
    private Bitmap customerImageBitmap;

    @SerializedName("customerInstitutionalImage")
    private String customerInstitutionalImage;

    @SerializedName("customerInstitutionalText")
    private String customerInstitutionalText;

    /**
     * Kept as a String, so any formatting in the JSON value is preserved as received.
     */
    @SerializedName("customerCNPJ")
    private String customerCNPJ;

    @SerializedName("customerStreet")
    private String customerStreet;

    @SerializedName("customerNumber")
    private String customerNumber;

    @SerializedName("customerCity")
    private String customerCity;

    @SerializedName("customerDistrict")
    private String customerDistrict;

    @SerializedName("customerMessage")
    private String customerMessage;

    @SerializedName("customerSpecialty")
    private String customerSpecialty;

    /**
     * A primitive int, so a missing key leaves it at 0.
     */
    @SerializedName("customerMinOrderValue")
    private int customerMinOrderValue;

    /**
     * A boxed Boolean, so a missing key leaves it null. Unboxing getCustomerIsOpen() without a
     * null check then throws NullPointerException.
     */
    @SerializedName("customerIsOpen")
    private Boolean customerIsOpen;

    /**
     * Branch-level institutional image and text, kept separate from the customer-level pair above.
     * Each has its own JSON key and accessors.
     */
    @SerializedName("branchInstitutionalImage")
    private String branchInstitutionalImage;

    @SerializedName("branchInstitutionalText")
    private String branchInstitutionalText;

    public String getBranchInstitutionalImage() {
        return branchInstitutionalImage;
    }

    public void setBranchInstitutionalImage(String branchInstitutionalImage) {
        this.branchInstitutionalImage = branchInstitutionalImage;
    }

    public String getBranchInstitutionalText() {
        return branchInstitutionalText;
    }

    public void setBranchInstitutionalText(String branchInstitutionalText) {
        this.branchInstitutionalText = branchInstitutionalText;
    }

    public String getCustomerCNPJ() {
        return customerCNPJ;
    }

    public void setCustomerCNPJ(String customerCNPJ) {
        this.customerCNPJ = customerCNPJ;
    }

    public String getCustomerCity() {
        return customerCity;
    }

    public void setCustomerCity(String customerCity) {
        this.customerCity = customerCity;
    }

    public String getCustomerDistrict() {
        return customerDistrict;
    }

    public void setCustomerDistrict(String customerDistrict) {
        this.customerDistrict = customerDistrict;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerImageUrl() {
        return customerImageUrl;
    }

    public void setCustomerImageUrl(String customerImageUrl) {
        this.customerImageUrl = customerImageUrl;
    }

    public String getCustomerInstitutionalImage() {
        return customerInstitutionalImage;
    }

    public void setCustomerInstitutionalImage(String customerInstitutionalImage) {
        this.customerInstitutionalImage = customerInstitutionalImage;
    }

    public String getCustomerInstitutionalText() {
        return customerInstitutionalText;
    }

    public void setCustomerInstitutionalText(String customerInstitutionalText) {
        this.customerInstitutionalText = customerInstitutionalText;
    }

    /**
     * May return null, as explained at the field.
     */
    public Boolean getCustomerIsOpen() {
        return customerIsOpen;
    }

    public void setCustomerIsOpen(Boolean customerIsOpen) {
        this.customerIsOpen = customerIsOpen;
    }

    public String getCustomerMessage() {
        return customerMessage;
    }

    public void setCustomerMessage(String customerMessage) {
        this.customerMessage = customerMessage;
    }

    /**
     * Returns 0 when the JSON had no minimum.
     */
    public int getCustomerMinOrderValue() {
        return customerMinOrderValue;
    }

    public void setCustomerMinOrderValue(int customerMinOrderValue) {
        this.customerMinOrderValue = customerMinOrderValue;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerSpecialty() {
        return customerSpecialty;
    }

    public void setCustomerSpecialty(String customerSpecialty) {
        this.customerSpecialty = customerSpecialty;
    }

    public String getCustomerStreet() {
        return customerStreet;
    }

    public void setCustomerStreet(String customerStreet) {
        this.customerStreet = customerStreet;
    }

    /**
     * Never filled from JSON by key name as the others are. Callers set it with
     * setCustomerImageBitmap.
     */
    public Bitmap getCustomerImageBitmap() {
        return customerImageBitmap;
    }

    public void setCustomerImageBitmap(Bitmap customerImageBitmap) {
        this.customerImageBitmap = customerImageBitmap;
    }

}
