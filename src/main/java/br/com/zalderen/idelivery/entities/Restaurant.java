/*
 * A restaurant with its menu groups, payment methods and delivery areas. Gson converts it to and
 * from JSON. The same JSON string is also the Parcel payload, so writeToParcel writes one string
 * and CREATOR hands it to create. Gson reads and writes the fields by reflection, so a new field
 * travels through both paths without any hand-written order, as long as Gson can handle its type.
 */
package br.com.zalderen.idelivery.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The restaurant with its menu groups, payment methods and delivery areas. It is stored in the
 * preferences as JSON (serialize) and read back with create.
 */
public class Restaurant implements Parcelable {
    private long id;
    private String name = "";
    private String category = "";
    private String logoURL = "";
    private boolean isOpen;
    private boolean isEditableAddress;
    private double minOrderValue;
    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
    private ArrayList<ProductGroup> groups = new ArrayList<>();
    public String dddDefault = "";
    public String restaurantMessage = "";
    public String institutionalImage = "";
    public String institutionalText = "";
    public boolean showGeneralObs;
    public String generalObsTitle = "";
    /**
     * Delivery areas by city name, in the order the server sent the cities.
     */
    public Map<String, List<DeliveryAreas>> deliveryCities = new LinkedHashMap<>();

    public Restaurant() {
    }

    public Restaurant(long id) {
        this.id = id;
    }

    /**
     * Each unparcel builds a new instance from the JSON, so the receiver never gets the sender's
     * object and its changes do not flow back.
     */
    public static final Creator<Restaurant> CREATOR = new Creator<Restaurant>() {
        @Override
        public Restaurant createFromParcel(Parcel in) {
            return create(in.readString());
        }

        @Override
        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };

    public String serialize() {
        // Every field goes into the JSON, public ones and the deliveryCities map included.
        return new Gson().toJson(this);
    }

    /**
     * A null json gives a null restaurant.
     */
    public static Restaurant create(String json) {
        // The class has a no-arg constructor, so Gson uses it: field initializers run and keys
        // missing from the JSON keep their defaults, such as empty strings and empty lists.
        return new Gson().fromJson(json, Restaurant.class);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isEditableAddress() {
        return isEditableAddress;
    }

    public void setEditableAddress(boolean editableAddress) {
        isEditableAddress = editableAddress;
    }

    public double getMinOrderValue() {
        return minOrderValue;
    }

    public void setMinOrderValue(double minOrderValue) {
        this.minOrderValue = minOrderValue;
    }

    public void addPaymentMethod(PaymentMethod paymentMethod) {
        paymentMethods.add(paymentMethod);
    }

    public ArrayList<PaymentMethod> getPaymentMethods() {
        // Returns the live list; addPaymentMethod and changes made through this list affect the
        // same object.
        return paymentMethods;
    }

    public void addGroup(ProductGroup group) {
        groups.add(group);
    }

    public ArrayList<ProductGroup> getGroups() {
        return groups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel holds the same JSON that serialize gives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel grows with the whole menu, because groups and delivery areas are inside the
        // JSON.
        dest.writeString(serialize());
    }
}
