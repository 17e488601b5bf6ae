/*
 * Holds one group of product complements and the rules for choosing them: a min and max count, a
 * checked mode, a group title and a highest-price flag. Shown code reads the complement list live
 * through getComplements. clone and getComplementsCopy build new lists by calling clone on each
 * complement.
 */
package br.com.zalderen.idelivery.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ComplementType implements Parcelable {
    private long complementTypeId;
    private String name;
    private int checked;
    /**
     * Defaults allow at least one and effectively no upper limit. The fragment separately treats a
     * max of 0 as unlimited.
     */
    private int minComplements = 1;
    private int maxComplements = Integer.MAX_VALUE;
    private int canMixComplementGroups = 0;
    public String complementGroupTitle;
    public boolean canMixGroups = false;
    /**
     * The fragment compares this with "1" to show the highest-price alert.
     */
    public String chargeByHighestPrice;
    protected ArrayList<ProductComplement> complements = new ArrayList<>();
    private ArrayList<ProductComplement> selectedComplements = new ArrayList<>();

    public ComplementType() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addComplement(ProductComplement complement) {
        complements.add(complement);
    }

    /**
     * Returns the list itself, not a copy, so changes made by the fragment and adapter are stored
     * on this object.
     */
    public ArrayList<ProductComplement> getComplements() {
        return complements;
    }

    public long getComplementTypeId() {
        return complementTypeId;
    }

    public void setComplementTypeId(long complementTypeId) {
        this.complementTypeId = complementTypeId;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getMinComplements() {
        return minComplements;
    }

    public void setMinComplements(int minComplements) {
        this.minComplements = minComplements;
    }

    public int getMaxComplements() {
        return maxComplements;
    }

    public void setMaxComplements(int maxComplements) {
        this.maxComplements = maxComplements;
    }

    /**
     * Builds a new list holding a clone of each complement, in the same order.
     */
    public ArrayList<ProductComplement> getComplementsCopy() {
        ArrayList<ProductComplement> copy = new ArrayList<>();
        for (ProductComplement complement : complements) {
            copy.add(complement.clone());
        }
        return copy;
    }

    /**
     * Copies every field. Both complement lists get clones of each element, so adding to or
     * removing from the clone's lists does not touch this object's lists.
     */
    @Override
    public ComplementType clone() {
        ComplementType clone = new ComplementType();
        clone.setComplementTypeId(complementTypeId);
        clone.setName(name);
        clone.setChecked(checked);
        clone.setCanMixComplementGroups(canMixComplementGroups);
        clone.complementGroupTitle = complementGroupTitle;
        clone.canMixGroups = canMixGroups;
        clone.chargeByHighestPrice = chargeByHighestPrice;
        for (ProductComplement complement : complements) {
            clone.complements.add(complement.clone());
        }
        for (ProductComplement complement : selectedComplements) {
            clone.selectedComplements.add(complement.clone());
        }
        // Order does not matter here: both setters assign directly with no cross-check.
        clone.setMaxComplements(maxComplements);
        clone.setMinComplements(minComplements);
        return clone;
    }

    public void addSelectedComplement(ProductComplement complement) {
        selectedComplements.add(complement);
    }

    public int getCanMixComplementGroups() {
        return canMixComplementGroups;
    }

    public void setCanMixComplementGroups(int canMixComplementGroups) {
        this.canMixComplementGroups = canMixComplementGroups;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

}
