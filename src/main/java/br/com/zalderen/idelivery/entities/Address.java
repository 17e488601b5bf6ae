/*
 * Mutable delivery address record. Its string fields start as "" instead of null, deliveryFee
 * starts at 0, and the flags start false.
 */
package br.com.zalderen.idelivery.entities;

public class Address {
    public String addressId = "";
    public String city = "";
    public String complement = "";
    public String deliveryCity = "";
    public float deliveryFee;
    public String deliverySubareaDistrict = "";
    public String deliverySubareaId = "";
    public String deliveryEmail = "";
    public String district = "";
    public boolean isDeliveryArea = false;
    public String number = "";
    public String state = "";
    public String street = "";
    public String zipCode = "";
    public boolean takeAway;
    public boolean isSelected = false;
}
