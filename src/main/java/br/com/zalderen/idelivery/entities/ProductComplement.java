/*
 * A complement option that carries its own selection state and quantity next to its fee fields.
 * clone copies every field into a new instance made with the no-arg constructor. The copy can then
 * be selected, counted and re-priced without touching the source. All fields are primitives or
 * Strings, so source and copy share no mutable state.
 */
package br.com.zalderen.idelivery.entities;

/**
 * A complement that can be added to a product. additionalFee is the fee shown for the current
 * quantity; cachedAdditionalFee keeps the unit fee.
 */
public class ProductComplement {
    private long id;
    private String name = "";
    private String description = "";
    private double additionalFee;
    private String complementGroupTitle = "";
    private int isAvailable;
    /**
     * Starts false, so a new complement is unselected until setSelected is called.
     */
    private boolean selected = false;
    public int quantity;
    public double cachedAdditionalFee;
    public double highestFee;
    public String chargeByHighestPrice = "";
    public long complementGroupId;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(double additionalFee) {
        this.additionalFee = additionalFee;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getComplementGroupTitle() {
        return complementGroupTitle;
    }

    public void setComplementGroupTitle(String complementGroupTitle) {
        this.complementGroupTitle = complementGroupTitle;
    }

    public int getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(int isAvailable) {
        this.isAvailable = isAvailable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Overrides Object.clone with a ProductComplement return type. It never calls super.clone, so
     * the class does not need to implement Cloneable.
     */
    @Override
    public ProductComplement clone() {
        // Any field added to the class needs its own line below. Otherwise the copy silently keeps
        // that field's default value.
        ProductComplement clone = new ProductComplement();
        clone.id = id;
        clone.name = name;
        clone.description = description;
        clone.additionalFee = additionalFee;
        clone.complementGroupTitle = complementGroupTitle;
        clone.isAvailable = isAvailable;
        clone.selected = selected;
        clone.quantity = quantity;
        clone.cachedAdditionalFee = cachedAdditionalFee;
        clone.highestFee = highestFee;
        clone.chargeByHighestPrice = chargeByHighestPrice;
        clone.complementGroupId = complementGroupId;
        return clone;
    }
}
