package br.com.zalderen.idelivery.entities;

/**
 * Represents a payment method.
 */
public class PaymentMethod {

	/**
	 * No defaults: code and name stay null until they are set.
	 */
	public int id;
	public String code;
	public String name;

	public PaymentMethod() {
	}
}
