/*
 * Holds app-wide constants and small static helpers: key strings for intent extras and
 * preferences, web-service names joined to a base address, broadcast actions, payment codes, and
 * readers for user and customer values kept in one private preferences file. Each endpoint getter
 * concatenates BASE_URL with a service name, so every URL it builds points at whichever backend
 * BASE_URL chose when the class loaded. getServiceErrorMessage turns a failed call's exception
 * into a localized message by matching fragments of its text. Nothing here changes after class
 * initialisation, and the preference readers only read.
 */
package br.com.zalderen.idelivery.internal;

import android.content.Context;
import android.os.Build;

import br.com.zalderen.idelivery.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Constants {

    public static final long MAX_ITEM_QUANTITY = 99;
    public static final int CPF_LENGTH = 11;
    /**
     * Name of the single SharedPreferences file that every reader below opens with mode 0, the
     * private mode.
     */
    public static final String PREFS_NAME = "br.com.zalderen.idelivery.PREFS_NAME";

    /**
     * Key strings for Intent extras and SharedPreferences entries; the string value, not the
     * constant's name, is what gets stored or passed, so changing a value orphans data saved under
     * the old one.
     */
    public static final String KEY_RESTAURANT_POSITION_EXTRA = "KEY_RESTAURANT_POSITION_EXTRA";
    public static final String KEY_RESTAURANT_GSON = "KEY_RESTAURANT_GSON";
    public static final String KEY_RESTAURANT_HAS_COMPLEMENT_EXTRA = "KEY_RESTAURANT_POSITION_EXTRA";
    public static final String KEY_FIRST_LOAD = "KEY_FIRST_LOAD";
    public static final String KEY_ORDER_EDITING_EXTRA = "KEY_ORDER_EDITING_EXTRA";
    public static final String KEY_PRODUCT_POSITION_EXTRA = "KEY_PRODUCT_POSITION_EXTRA";
    public static final String KEY_ORDER_PRODUCT_POSITION_EXTRA = "KEY_ORDER_PRODUCT_POSITION_EXTRA";
    public static final String KEY_ORDER_ID_EXTRA = "KEY_ORDER_ID_EXTRA";
    public static final String KEY_QUERY_EXTRA = "KEY_QUERY_EXTRA";
    public static final String KEY_CATEGORY_POSITION_EXTRA = "KEY_CATEGORY_POSITION_EXTRA";
    public static final String KEY_GROUP_POSITION_EXTRA = "KEY_GROUP_POSITION_EXTRA";
    /**
     * getUserId reads this key with getLong, so whatever writes it must use putLong or the read
     * throws ClassCastException; the other user and customer keys are read as strings.
     */
    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String KEY_USER_EMAIL = "KEY_USER_EMAIL";
    public static final String KEY_USER_FACEBOOK_ID = "KEY_USER_FACEBOOK_ID";
    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String KEY_USER_PHONE = "KEY_USER_PHONE";
    public static final String KEY_CUSTOMER_CNPJ = "KEY_CUSTOMER_CNPJ";
    public static final String KEY_CUSTOMER_NAME = "KEY_CUSTOMER_NAME";
    public static final String KEY_LOGIN_DESTINATION_EXTRA = "KEY_GO_MY_ORDERS_EXTRA";
    public static final String KEY_BASE_URL = "KEY_BASE_URL";
    public static final String KEY_ADDRESS_POSITION_EXTRA = "KEY_ADDRESS_POSITION_EXTRA";
    public static final String KEY_FROM_CARRINHO = "KEY_FROM_CARRINHO";

    /**
     * Plain int codes 0 to 3 with no enum checking, so any int can be passed where one is
     * expected.
     */
    public static final int DESTINATION_RETURN = 0;
    public static final int DESTINATION_MY_ORDERS = 1;
    public static final int DESTINATION_ADDRESSES = 2;
    public static final int DESTINATION_MY_PROFILE = 3;

    /**
     * Maps a failed request's exception to a string resource by testing its message, upper-cased
     * in the default locale, for fixed fragments in order, and the first match wins. A null
     * message gives the connection-refused text, and a message matching nothing is returned
     * unchanged. The exception itself must be non-null, since getMessage is called on it first.
     */
    public static String getServiceErrorMessage(Throwable exception, Context context) {

        if (exception.getMessage() == null) {

            // A message-less exception is treated like a refused connection.
            return context.getResources().getString(R.string.connection_refused_exception_msg);

        }
        else if (exception.getMessage().toUpperCase(Locale.getDefault()).contains("NOT FOUND")) {

            return context.getResources().getString(R.string.service_not_found_msg);

        }
        else if (exception.getMessage().toUpperCase(Locale.getDefault()).contains("UNKNOWNHOSTEXCEPTION")) {

            return context.getResources().getString(R.string.unknown_host_msg);

        }
        else if (exception.getMessage().toUpperCase(Locale.getDefault()).contains("TIMED OUT")) {

            // TIMED OUT is tested before CONNECTION TO, so a message such as "Connection to host
            // timed out" gives the timeout text, not the refused one.
            return context.getResources().getString(R.string.timeout_exception_msg);

        }
        else if (exception.getMessage().toUpperCase(Locale.getDefault()).contains("CONNECTION TO")) {

            // This branch and the next two map three different fragments to the same
            // connection-refused message.
            return context.getResources().getString(R.string.connection_refused_exception_msg);

        }
        else if (exception.getMessage().toUpperCase(Locale.getDefault()).contains("TARGET SERVER FAILED")) {

            return context.getResources().getString(R.string.connection_refused_exception_msg);

        }
        else if (exception.getMessage().toUpperCase(Locale.getDefault()).contains("RECVFROM FAILED")) {

            return context.getResources().getString((R.string.connection_refused_exception_msg));

        }

        // Unrecognised messages pass through raw, so library or server wording can reach the user
        // untranslated.
        return exception.getMessage();


    }

    /**
     * Builds a multi-line device summary in which every part starts with a newline, so the result
     * begins with "\n"; for release R at level N the first line reads " OS API Level: R(N)" with
     * no space before the parenthesis.
     */
    public static String getOsVersion() {
        String version = new String();
        version = version + "\n OS API Level: " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
        version = version + "\n Device: " + Build.DEVICE;
        version = version + "\n Model (and Product): " + Build.MODEL
                + " (" + Build.PRODUCT + ")";
        return version;
    }

    /**
     * These fragments repeat the literals tested in getServiceErrorMessage, which does not read
     * these constants, so editing one leaves the other unchanged.
     */
    public static final String UNKNOWN_HOST_EXCEPTION = "UNKNOWNHOSTEXCEPTION";
    public static final String TIMEOUT_EXCEPTION = "TIMED OUT";
    public static final String CONNECTION_REFUSED_EXCEPTION = "CONNECTION TO";
    public static final String TARGET_SERVER_FAILED_EXCEPTION = "TARGET SERVER FAILED";
    public static final String RECVFROM_EXCEPTION = "RECVFROM FAILED";

    public static final int WS_REQUEST_TIMEOUT = 30000;

    /**
     * Returns the stored user id as text; a missing id reads as the default -1, so the result is
     * "-1", never null, and callers must test for that string.
     */
    public static String getUserId(Context context){
        return String.valueOf(context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, 0).getLong(Constants.KEY_USER_ID, -1));
    }

    /**
     * This reader and the string readers after it return null when their key has never been
     * written.
     */
    public static String getUserName(Context context){
        return context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, 0).getString(Constants.KEY_USER_NAME, null);
    }

    public static String getUserEmail(Context context){
        return context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, 0).getString(Constants.KEY_USER_EMAIL, null);
    }

    public static String getUserPhone(Context context){
        return context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, 0).getString(Constants.KEY_USER_PHONE, null);
    }

    public static String getFacebookId(Context context){
        return context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, 0).getString(Constants.KEY_USER_FACEBOOK_ID, null);
    }

    public static String getCustomerCNPJ(Context context){
        return context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, 0).getString(Constants.KEY_CUSTOMER_CNPJ, null);
    }

    public static String getCustomerName(Context context){
        return context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, 0).getString(Constants.KEY_CUSTOMER_NAME, null);
    }

    /**
     * Reads a base address saved in preferences; the URL getters below do not use it and build on
     * BASE_URL instead.
     */
    public static String getBaseUrl(Context context){
        return context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, 0).getString(Constants.KEY_BASE_URL, null);
    }

    /**
     * Fixed backend roots, each ending with a slash because service names are appended with no
     * separator.
     */
    public static final String CHARLES = "http://192.168.25.5/4appdelivery/appservice.svc/";
    public static final String STAGING = "http://203.0.113.10/4appdelivery/appservice.svc/";
    public static final String PRODUCTION = "https://www.orders-backend.example/4appdelivery/appservice.svc/";
    public static final String DEVELOPING = "http://203.0.113.10/4appdeliveryDev/appservice.svc/";

    // The system property idelivery.baseUrl points the app at another backend, such as a local one.
    public static final String BASE_URL = System.getProperty("idelivery.baseUrl", PRODUCTION);
    /**
     * Service names are appended verbatim to BASE_URL, e.g. getLoginURL yields BASE_URL
     * immediately followed by Login.
     */
    public static final String LOGIN_SERVICE = "Login";
    public static final String LOGIN_FACEBOOK_SERVICE = "LoginWithFacebook";
    public static final String SIGN_UP_SERVICE = "SignUp";
    public static final String RECOVER_PASSWORD_SERVICE = "RecoverPassword";
    public static final String GET_RESTAURANTS_SERVICE= "GetRestaurants";
    public static final String GET_CATEGORIES_SERVICE= "GetSpecialties";
    public static final String GET_RESTAURANT_MENU_SERVICE= "GetRestaurantMenu";
    public static final String ADD_ADDRESS_SERVICE = "AddAddress";
    public static final String GET_RESTAURANT = "GetRestaurant";
    public static final String GET_ADDRESSES_SERVICE = "GetAddresses";
    public static final String REMOVE_ADDRESS_SERVICE = "RemoveAddress";
    public static final String GET_DELIVERY_FEE_SERVICE = "getDeliveryFee";
    public static final String MAKE_ORDER_SERVICE = "MakeOrder";
    public static final String GET_ADDRESS_BY_CEP_SERVICE = "GetAddress";
    public static final String GET_ADDRESS_ONLY_BY_CEP = "GetAddressByCep";
    public static final String SET_DEVICE_TOKEN_SERVICE = "SetDeviceToken";
    public static final String GET_MY_ORDERS_SERVICE = "GetMyOrders";
    public static final String GET_PRODUCT_COMPLEMENTS = "GetProductComplementsAPP";
    public static final String GET_CUSTOMERS_BRANCH = "GetCustomersBranch";

    /**
     * Action strings for Intent broadcasts; a receiver must register for the identical string to
     * get them.
     */
    public static final String BROADCAST_ACTION_UPDATE_OPEN_CLOSE= "br.com.zalderen.idelivery.BROADCAST_ACTION_UPDATE_OPEN_CLOSE";
    public static final String BROADCAST_ACTION_UPDATE_CATEGORIES= "br.com.zalderen.idelivery.BROADCAST_ACTION_UPDATE_CATEGORIES";
    public static final String BROADCAST_ACTION_UPDATE_RESTAURANTS= "br.com.zalderen.idelivery.BROADCAST_ACTION_UPDATE_RESTAURANTS";
    public static final String BROADCAST_ACTION_SEARCH_QUERY= "br.com.zalderen.idelivery.BROADCAST_ACTION_SEARCH_QUERY";

    public static final String CARD_BANNER_MASTER = "MASTER";
    public static final String CARD_BANNER_VISA = "VISA";

    /**
     * Payment-type codes; ORDER_PAYMENT_BY_OTHER holds PAYMENT_BY_OTHERS with a trailing S, so
     * compare against the constant instead of retyping the text.
     */
    public static final String ORDER_PAYMENT_BY_DEBIT_CARD = "PAYMENT_BY_DEBIT_CARD";
    public static final String ORDER_PAYMENT_BY_CREDIT_CARD = "PAYMENT_BY_CREDIT_CARD";
    public static final String ORDER_PAYMENT_BY_CHECK = "PAYMENT_BY_CHECK";
    public static final String ORDER_PAYMENT_BY_MONEY = "PAYMENT_BY_MONEY";
    public static final String ORDER_PAYMENT_BY_OTHER = "PAYMENT_BY_OTHERS";

    /**
     * The same fragment getServiceErrorMessage matches literally for its not-found branch.
     */
    public static final String SERVICE_NOT_FOUND = "NOT FOUND";

    /**
     * Each getter below concatenates the BASE_URL value fixed at class initialisation, so setting
     * the system property after Constants has loaded changes none of them.
     */
    public static String getAddAddressURL(){
        return BASE_URL + ADD_ADDRESS_SERVICE;
    }

    public static String getGetAddressByCepURL(){
        return BASE_URL + GET_ADDRESS_BY_CEP_SERVICE;
    }

    public static String getGetAddressOnlyByCep(){
        return BASE_URL + GET_ADDRESS_ONLY_BY_CEP;
    }

    public static String getGetAddressesURL(){
        return BASE_URL + GET_ADDRESSES_SERVICE;
    }

    public static String getLoginURL(){
        return BASE_URL + LOGIN_SERVICE;
    }

    public static String getLoginURLFacebook(){
        return BASE_URL + LOGIN_FACEBOOK_SERVICE;
    }

    public static String getRemoveAddressURL(){
        return BASE_URL + REMOVE_ADDRESS_SERVICE;
    }

    public static String getGetDeliveryFeeURL(){
        return BASE_URL + GET_DELIVERY_FEE_SERVICE;
    }

    public static String getMakeOrderURL(){
        return BASE_URL + MAKE_ORDER_SERVICE;
    }

    public static String getSignUpURL(){
        return BASE_URL + SIGN_UP_SERVICE;
    }

    public static String getRecoverPassword(){
        return BASE_URL + RECOVER_PASSWORD_SERVICE;
    }

    public static String getGetRestaurantsURL(){
        return BASE_URL + GET_RESTAURANTS_SERVICE;
    }

    public static String getGetRestaurantData() {
        return BASE_URL + GET_RESTAURANT;
    }

    public static String getGetRestaurantMenuURL() {
        return BASE_URL + GET_RESTAURANT_MENU_SERVICE;
    }

    public static String getProductComplements() {
        return BASE_URL + GET_PRODUCT_COMPLEMENTS;
    }

    public static String getGetCategoriesURL(){
        return BASE_URL + GET_CATEGORIES_SERVICE;
    }

    public static String getSetDeviceTokenURL(){
        return BASE_URL + SET_DEVICE_TOKEN_SERVICE;
    }

    public static String getGetMyOrdersURL(){
        return BASE_URL + GET_MY_ORDERS_SERVICE;
    }

    public static String getGetCustomersBranch() {
        return BASE_URL + GET_CUSTOMERS_BRANCH;
    }

    /**
     * Shared permission lists: Arrays.asList gives a fixed-size list whose elements can still be
     * replaced with set, and such a change would be seen by every user of the constant, while
     * singletonList cannot be changed at all.
     */
    public static final List<String> FACEBOOK_LOGIN_PERMISSIONS = Arrays.asList("email", "public_profile");
    public static final List<String> FACEBOOK_PUBLISH_PERMISSIONS = Collections.singletonList("publish_actions");

}
