/*
 * Represents a product line in an order. It extends Product with a quantity starting at 1, a
 * selection flag and a list of chosen complements. The copying constructor uses Product's
 * no-argument constructor and then fills the inherited fields from the source product.
 */
package br.com.zalderen.idelivery.entities;

import java.util.ArrayList;

public class OrderProduct extends Product {
    private long quantity = 1;
    private boolean selected = false;
    private ArrayList<ProductComplement> selectedComplements = new ArrayList<>();

    public OrderProduct(long id) {
        super(id);
    }

    public OrderProduct(Product product) {
        id = product.getId();
        details = product.getDetails();
        imgURL = product.getImgURL();
        name = product.getName();
        price = product.getPrice();
        showPrice = product.showPrice;
        hasComplement = product.getHasComplement();
        // Complement types come from getComplementTypesCopy instead of the source product's own
        // field.
        complementTypes = product.getComplementTypesCopy();
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    /**
     * quantity times price. For example, 3 × 12.5 gives 37.5.
     */
    public double getSubtotal() {
        return quantity * price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void addSelectedComplement(ProductComplement complement) {
        selectedComplements.add(complement);
    }

    /**
     * Returns the live list, so callers that add to it change this order line.
     */
    public ArrayList<ProductComplement> getSelectedComplements() {
        return selectedComplements;
    }
}
