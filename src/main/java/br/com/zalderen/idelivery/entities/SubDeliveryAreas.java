package br.com.zalderen.idelivery.entities;

/**
 * A sub-area of a delivery area, with its own delivery fee.
 */
public class SubDeliveryAreas {
    public String subAreaId = "";
    public float subAreaDeliveryFee;
    public String subAreaDescription = "";
}
