/*
 * Delivery area record with city, district, id and a fee held as a string. Its list of sub-areas
 * starts empty rather than null.
 */
package br.com.zalderen.idelivery.entities;

import java.util.ArrayList;

public class DeliveryAreas {
    public String deliveryAreaCity;
    public String deliveryAreaDistrict;
    public String deliveryAreaDeliveryFee;
    public String deliveryAreaId;
    public ArrayList<SubDeliveryAreas> deliverySubAreas = new ArrayList<>();

    public DeliveryAreas() {
    }
}
