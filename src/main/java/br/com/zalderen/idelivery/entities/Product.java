/*
 * A menu product that Android can pass between screens as a Parcelable. writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order and with the same
 * types, or every field after a mismatch is read wrong. CREATOR connects that constructor to the
 * framework. complementTypes, observations and unitaryPrice are not parcelled, so after a round
 * trip they keep their initial values: an empty list, an empty string and 0.
 * getComplementTypesCopy gives a caller its own list of cloned complement types to change.
 */
package br.com.zalderen.idelivery.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A product of the restaurant menu. hasComplement and showPrice hold "Y" or "N", isBanner "N" for
 * an ordinary product, and isAvailable 1 or 0.
 */
public class Product implements Parcelable {
    protected long id;
    protected String name = "";
    protected String details = "";
    protected String imgURL = "";
    protected double price;
    protected String hasComplement = "";
    /**
     * Starts empty and is not parcelled, so a product read from a parcel has no complement types
     * until they are set again.
     */
    protected ArrayList<ComplementType> complementTypes = new ArrayList<>();
    private String groupName = "";
    private int isAvailable;
    private String observations = "";
    public String showPrice = "";
    public String imgURLPortrait = "";
    public String isBanner = "";
    /**
     * Multiplied by the line quantity in Order.getOrderTotal. It is not parcelled, so it reads 0
     * after unparcelling.
     */
    public double unitaryPrice;

    public Product() {
    }

    public Product(long id) {
        this.id = id;
    }

    /**
     * Android finds this field by its exact name CREATOR when it rebuilds a Product from a parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getHasComplement() {
        return hasComplement;
    }

    public void setHasComplement(String hasComplement) {
        this.hasComplement = hasComplement;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(int isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public ArrayList<ComplementType> getComplementTypes() {
        return complementTypes;
    }

    /**
     * Builds a new list on every call and adds complementType.clone() for each entry. Adding to or
     * removing from the copy leaves complementTypes untouched.
     */
    public ArrayList<ComplementType> getComplementTypesCopy() {
        ArrayList<ComplementType> copy = new ArrayList<>();
        for (ComplementType complementType : complementTypes) {
            copy.add(complementType.clone());
        }
        return copy;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Writes the menu fields only: complement types are fetched when the product is picked.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (id, name, details, imgURL, imgURLPortrait, price, showPrice,
        // hasComplement, groupName, isBanner, isAvailable) must match the reads in the Parcel
        // constructor exactly.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(details);
        dest.writeString(imgURL);
        dest.writeString(imgURLPortrait);
        dest.writeDouble(price);
        dest.writeString(showPrice);
        dest.writeString(hasComplement);
        dest.writeString(groupName);
        dest.writeString(isBanner);
        dest.writeInt(isAvailable);
    }

    /**
     * Field initializers run before this body, which is why the fields it does not read keep their
     * defaults.
     */
    protected Product(Parcel in) {
        id = in.readLong();
        name = in.readString();
        details = in.readString();
        imgURL = in.readString();
        imgURLPortrait = in.readString();
        price = in.readDouble();
        showPrice = in.readString();
        hasComplement = in.readString();
        groupName = in.readString();
        isBanner = in.readString();
        isAvailable = in.readInt();
    }
}
