/*
 * Keeps one order: its product lines, restaurant, address, client, delivery fee, payment and check
 * data, date and customer name. Lines are appended with addProduct, and getOrderTotal sums them on
 * each call. That sum and the delivery field are separate values, and totalPrice is a third value
 * that only its setter changes. The string fields start empty rather than null, and the list
 * starts empty, so an order that was never filled in reads as blank values and a total of 0.
 */
package br.com.zalderen.idelivery.entities;

import java.util.ArrayList;

/**
 * The order being built in the cart, or one read back from the order history.
 */
public class Order {
    private long id;
    /**
     * Starting with an empty list lets addProduct and getOrderTotal work on a new order without
     * null checks; an order with no lines totals 0.
     */
    private ArrayList<OrderProduct> products = new ArrayList<>();
    private Restaurant restaurant;
    private Address address;
    private Client client;
    /**
     * Delivery fee; getOrderTotal leaves it out, so any full amount must add it separately.
     */
    private double delivery;
    private String paymentMethod = "";
    private String paymentId = "";
    private double changeFor;
    private String checkName = "";
    private String checkCPF = "";
    private String date = "";
    private String customerName = "";
    /**
     * Set only through setTotalPrice and never recomputed from products, so it can differ from
     * getOrderTotal.
     */
    private double totalPrice;
    public String paymentMethodName = "";
    public String observation = "";
    public String statusName = "";

    /**
     * Returns the live list, so lines added or removed through it change what getOrderTotal sums.
     */
    public ArrayList<OrderProduct> getProducts() {
        return products;
    }

    public void addProduct(OrderProduct product) {
        products.add(product);
    }

    /**
     * The products' unit prices, complements included, times their quantities; no delivery fee.
     */
    public double getOrderTotal() {
        double total = 0;
        for (OrderProduct product : products) {
            // Example: one line at 12.5 with quantity 2 and one at 8.0 with quantity 1 give 25.0 +
            // 8.0 = 33.0. The sum is in double, so it can carry binary rounding, as in 0.1 + 0.2.
            total += product.unitaryPrice * product.getQuantity();
        }
        return total;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Client getClient() {
        return client;
    }

    public double getDelivery() {
        return delivery;
    }

    public void setDelivery(double delivery) {
        this.delivery = delivery;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public double getChangeFor() {
        return changeFor;
    }

    public void setChangeFor(double changeFor) {
        this.changeFor = changeFor;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getCheckCPF() {
        return checkCPF;
    }

    public void setCheckCPF(String checkCPF) {
        this.checkCPF = checkCPF;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
}
