/*
 * Plain client account record. Its string fields default to "".
 */
package br.com.zalderen.idelivery.entities;

public class Client {
    public long id;
    public String name = "";
    public String email = "";
    public String password = "";
    public String phoneCode = "";
    public String phone = "";
}
