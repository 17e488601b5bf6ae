/*
 * Robolectric tests that drive the login, sign-up, profile and address screens against the static
 * fake BACKEND. They check results through the app's shared preferences, EditText errors, toasts,
 * the last started intent and the requests the backend recorded. The helpers at the top fill
 * fields, read errors and open the login screen with a destination extra that decides where the
 * app goes next. BACKEND is shared by every test, so a test that changes the restaurant JSON puts
 * it back in a finally block. ACCOUNTS keeps new sign-up emails unique, because the backend
 * refuses an email it already holds.
 */
package br.com.zalderen.idelivery;

import static br.com.zalderen.idelivery.AppTestSupport.BACKEND;
import static br.com.zalderen.idelivery.AppTestSupport.follow;
import static br.com.zalderen.idelivery.AppTestSupport.lastStarted;
import static br.com.zalderen.idelivery.AppTestSupport.launch;
import static br.com.zalderen.idelivery.AppTestSupport.texts;
import static br.com.zalderen.idelivery.AppTestSupport.waitFor;
import static br.com.zalderen.idelivery.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zalderen.idelivery.entities.Address;
import br.com.zalderen.idelivery.entities.DeliveryAreas;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    static SharedPreferences prefs(Activity activity) {
        // Uses the app's preference file name and mode 0 (MODE_PRIVATE), so reads see what the
        // activities stored.
        return activity.getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", 0);
    }

    /**
     * Sets the text directly without simulating keystrokes.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field shows no error, so comparing with null means the field passed
     * validation.
     */
    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static LoginActivity openLogin(int destination) {
        // The login screen reads this extra to choose the screen it opens after a successful
        // login.
        return launch(LoginActivity.class, new Intent().putExtra("KEY_GO_MY_ORDERS_EXTRA", destination));
    }

    /** Signs a new person up from the login screen; returns the screen the app went on to. */
    static Activity signUpNew(int destination, String email) throws Exception {
        // Works for any destination constant, and the caller then follows or checks the intent the
        // sign-up started.
        LoginActivity login = openLogin(destination);
        login.findViewById(R.id.login_signup_btn).performClick();
        UserSignUpActivity signUp = follow(login, UserSignUpActivity.class);
        type(signUp, R.id.user_signup_name_et, "Ana Costa");
        type(signUp, R.id.new_address_phone_et, "912345678");
        type(signUp, R.id.user_signup_email_et, email);
        type(signUp, R.id.user_signup_password_et, "segredo");
        // The reset makes the wait below see only a toast raised by this click.
        ShadowToast.reset();
        signUp.findViewById(R.id.user_signup_confirm_bt).performClick();
        // Returns as soon as any toast appears, whether it reports success or failure; callers
        // check its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return signUp;
    }

    @Test
    public void loginChecksFieldsAndGoesOnByDestination() throws Exception {
        Flows.openMenu();
        LoginActivity login = openLogin(br.com.zalderen.idelivery.internal.Constants.DESTINATION_MY_ORDERS);
        login.findViewById(R.id.login_btn).performClick();
        // With every field empty, the email error is the first one checked.
        assertEquals(login.getString(R.string.fill_this_field), error(login, R.id.login_email_et));

        Flows.typeAndLogIn(login, "maria@example.com", "errada");
        waitForToast("E-mail ou senha inválidos.");
        // A failed login stores nothing, so the id stays at the default 0.
        assertEquals(0, prefs(login).getLong("KEY_USER_ID", 0));

        Flows.typeAndLogIn(login, "maria@example.com", "segredo");
        waitFor(() -> login.isFinishing());
        // Maria's account is id 1 in the fake backend, and her name and phone are stored next to
        // it.
        assertEquals(1, prefs(login).getLong("KEY_USER_ID", 0));
        assertEquals("Maria Souza", prefs(login).getString("KEY_USER_NAME", null));
        assertEquals("987654321", prefs(login).getString("KEY_USER_PHONE", null));
        follow(login, MyOrdersActivity.class);

        LoginActivity profile = openLogin(br.com.zalderen.idelivery.internal.Constants.DESTINATION_MY_PROFILE);
        Flows.typeAndLogIn(profile, "maria@example.com", "segredo");
        waitFor(() -> profile.isFinishing());
        Intent next = lastStarted(profile);
        assertEquals(UserSignUpActivity.class.getName(), next.getComponent().getClassName());
        // The profile destination opens the sign-up screen with 3 in the same extra, which is the
        // value the profile test below uses to open it in profile mode.
        assertEquals(3, next.getIntExtra("KEY_GO_MY_ORDERS_EXTRA", -1));
    }

    @Test
    public void signUpChecksFieldsCreatesAccountAndRefusesTakenEmail() throws Exception {
        Flows.openMenu();
        UserSignUpActivity signUp = launch(UserSignUpActivity.class, null);
        // The area code field starts filled with 11.
        assertEquals("11", ((EditText) signUp.findViewById(R.id.new_address_ddd_et)).getText().toString());
        // Each click stops at the first invalid field, in the order name, phone, email, password,
        // so each fix below brings up the next error.
        signUp.findViewById(R.id.user_signup_confirm_bt).performClick();
        assertEquals(signUp.getString(R.string.fill_this_field), error(signUp, R.id.user_signup_name_et));
        type(signUp, R.id.user_signup_name_et, "Ana Costa");
        // Seven digits are rejected here, while the nine-digit 912345678 is accepted.
        type(signUp, R.id.new_address_phone_et, "1234567");
        signUp.findViewById(R.id.user_signup_confirm_bt).performClick();
        assertEquals("Número de telefone inválido", error(signUp, R.id.new_address_phone_et));
        type(signUp, R.id.new_address_phone_et, "912345678");
        type(signUp, R.id.user_signup_email_et, "ana@");
        signUp.findViewById(R.id.user_signup_confirm_bt).performClick();
        assertEquals("Email inválido", error(signUp, R.id.user_signup_email_et));
        type(signUp, R.id.user_signup_email_et, "maria@example.com");
        signUp.findViewById(R.id.user_signup_confirm_bt).performClick();
        assertEquals(signUp.getString(R.string.fill_this_field), error(signUp, R.id.user_signup_password_et));
        type(signUp, R.id.user_signup_password_et, "segredo");
        signUp.findViewById(R.id.user_signup_confirm_bt).performClick();
        // All fields pass, but maria's email is already registered, so the backend refuses it.
        waitForToast("Este e-mail já está cadastrado.");

        Activity created = signUpNew(br.com.zalderen.idelivery.internal.Constants.DESTINATION_RETURN, "ana" + ACCOUNTS.incrementAndGet() + "@example.com");
        assertEquals(created.getString(R.string.signup_success_msg), ShadowToast.getTextOfLatestToast());
        // New accounts get ids from 1000 up, apart from fixed accounts such as maria's id 1.
        assertTrue(prefs(created).getLong("KEY_USER_ID", 0) >= 1000);
        // DESTINATION_RETURN leads back to MenuActivity.
        assertEquals(MenuActivity.class.getName(), lastStarted(created).getComponent().getClassName());
    }

    @Test
    public void profileFillsStoredDataAndLocksTheEmail() throws Exception {
        Flows.openMenu();
        Flows.logIn(Flows.openMenu(), "maria@example.com");
        UserSignUpActivity profile = launch(UserSignUpActivity.class, new Intent().putExtra("KEY_GO_MY_ORDERS_EXTRA", 3));
        assertEquals("Maria Souza", ((EditText) profile.findViewById(R.id.user_signup_name_et)).getText().toString());
        assertEquals("987654321", ((EditText) profile.findViewById(R.id.new_address_phone_et)).getText().toString());
        // In profile mode the email cannot be edited and the button shows add_lbl.
        assertFalse(profile.findViewById(R.id.user_signup_email_et).isEnabled());
        assertEquals(profile.getString(R.string.add_lbl), ((TextView) profile.findViewById(R.id.user_signup_confirm_bt)).getText().toString());
        type(profile, R.id.user_signup_password_et, "segredo");
        profile.findViewById(R.id.user_signup_confirm_bt).performClick();
        waitForToast(profile.getString(R.string.signup_success_msg));
        // The request carries the stored id as the string "1", which ties the update to maria's
        // existing account.
        assertTrue(BACKEND.lastRequest("SignUp").contains("\"id\":\"1\""));
    }

    @Test
    public void addressWithoutPhoneAsksToCompleteTheRegistration() throws Exception {
        Flows.openMenu();
        Flows.logIn(Flows.openMenu(), "joao@example.com");
        AddressesActivity addresses = launch(AddressesActivity.class, null);
        // João has no phone, so the addresses screen starts another screen by itself. The wait is
        // for that intent.
        waitFor(() -> shadowOf(addresses).peekNextStartedActivity() != null);
        Intent complete = lastStarted(addresses);
        assertEquals(UserSignUpFacebookActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("joao@example.com", complete.getStringExtra("email"));
        // Launching with the captured intent gives the new screen the email extra it was sent
        // with.
        UserSignUpFacebookActivity signUp = launch(UserSignUpFacebookActivity.class, complete);
        assertEquals("João Lima", ((EditText) signUp.findViewById(R.id.user_signup_name_et)).getText().toString());
        type(signUp, R.id.new_address_phone_et, "955554444");
        signUp.findViewById(R.id.user_signup_confirm_bt).performClick();
        waitFor(() -> signUp.isFinishing());
        follow(signUp, AddressesActivity.class);
        // Only the phone was typed; the name came filled in, and the request carries the new
        // phone.
        assertTrue(BACKEND.lastRequest("SignUp").contains("\"phone\":\"955554444\""));
    }

    @Test
    public void newAddressLooksUpCepChecksFieldsAndIsListed() throws Exception {
        // Adds a second Itaim Bibi in Campinas, with fee 9.00 and no sub-areas. The checks below
        // still expect São Paulo's sub-area 21 and fee 4.5, not this entry's values.
        JsonObject twin = new JsonObject();
        twin.addProperty("deliveryAreaId", "4");
        twin.addProperty("deliveryAreaCity", "Campinas");
        twin.addProperty("deliveryAreaDistrict", "Itaim Bibi");
        twin.addProperty("deliveryAreaDeliveryFee", "9.00");
        twin.add("deliverySubAreas", new JsonArray());
        BACKEND.restaurant().getAsJsonArray("deliveryDistricts").add(twin);
        try {
            addTwoAddresses();
        } finally {
            BACKEND.restaurant().getAsJsonArray("deliveryDistricts").remove(twin);
        }
    }

    private void addTwoAddresses() throws Exception {
        Flows.openMenu();
        Activity signedUp = signUpNew(br.com.zalderen.idelivery.internal.Constants.DESTINATION_ADDRESSES, "ana" + ACCOUNTS.incrementAndGet() + "@example.com");
        AddressesActivity addresses = follow(signedUp, AddressesActivity.class);
        // A new account has no addresses, and the addresses screen opens the new-address screen on
        // its own.
        waitFor(() -> shadowOf(addresses).peekNextStartedActivity() != null);
        NewAddressActivity newAddress = follow(addresses, NewAddressActivity.class);

        type(newAddress, R.id.new_address_cep_et, "99999999");
        newAddress.findViewById(R.id.new_address_cep_bt).performClick();
        // An unknown CEP only raises a toast, and the fields stay empty.
        waitForToast("CEP não encontrado.");

        type(newAddress, R.id.new_address_cep_et, "04538133");
        newAddress.findViewById(R.id.new_address_cep_bt).performClick();
        waitFor(() -> "Itaim Bibi".equals(((TextView) newAddress.findViewById(R.id.tvDistrict)).getText().toString()));
        assertEquals("Avenida Brigadeiro Faria Lima", ((EditText) newAddress.findViewById(R.id.etStreet)).getText().toString());
        assertEquals("São Paulo", ((TextView) newAddress.findViewById(R.id.tvCity)).getText().toString());
        // The looked-up district has sub-areas, so the sub-area picker is shown, and the number is
        // still required.
        assertTrue(newAddress.findViewById(R.id.llSpinnerSubarea).isShown());
        newAddress.findViewById(R.id.new_address_add_btn).performClick();
        assertEquals(newAddress.getString(R.string.fill_this_field), error(newAddress, R.id.etNumber));

        type(newAddress, R.id.etNumber, "3000");
        ((Spinner) newAddress.findViewById(R.id.spinnerSubarea)).setSelection(1);
        // Idling the main looper runs the spinner's selection listener before the click reads the
        // choice.
        shadowOf(Looper.getMainLooper()).idle();
        newAddress.findViewById(R.id.new_address_add_btn).performClick();
        waitFor(() -> newAddress.isFinishing());
        // Item 1 of the sub-area spinner maps to sub-area id 21 in the request.
        assertTrue(BACKEND.lastRequest("AddAddress").contains("\"deliverySubareaId\":\"21\""));

        AddressesActivity listed = launch(AddressesActivity.class, null);
        StickyListHeadersListView list = (StickyListHeadersListView) listed.findViewById(R.id.addresses_list);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(texts(list).contains("Avenida Brigadeiro Faria Lima, 3000"));
        // The saved address carries fee 4.5, not the Campinas twin's 9.00.
        assertEquals(4.5f, Flows.app(listed).addresses.get(0).deliveryFee, 0.001);

        NewAddressActivity second = launch(NewAddressActivity.class, null);
        type(second, R.id.new_address_cep_et, "01310100");
        second.findViewById(R.id.new_address_cep_bt).performClick();
        waitFor(() -> "Bela Vista".equals(((TextView) second.findViewById(R.id.tvDistrict)).getText().toString()));
        type(second, R.id.etNumber, "1000");
        second.findViewById(R.id.new_address_add_btn).performClick();
        waitFor(() -> second.isFinishing());
        List<Address> stored = Flows.app(second).addresses;
        assertEquals("Avenida Brigadeiro Faria Lima", stored.get(0).street);
        // The first address stays at index 0 and the newer one is last.
        assertEquals("Avenida Paulista", stored.get(stored.size() - 1).street);

        MyOrdersActivity orders = launch(MyOrdersActivity.class, null);
        // A new account has no orders, so the empty-list text is shown.
        waitFor(() -> orders.findViewById(R.id.my_orders_empty_txt).isShown());
    }

    @Test
    public void editableAddressesAskCityDistrictAndSubarea() throws Exception {
        // With canEditAddress true the app asks for city, district and sub-area through spinners.
        // The finally block turns the flag off again.
        BACKEND.restaurant().addProperty("canEditAddress", true);
        try {
            MenuActivity menu = Flows.openMenu();
            // The flag reaches the app only after the menu loads the restaurant, so the wait must
            // come before opening the screen.
            waitFor(() -> Flows.app(menu).isEditableAddress);
            Flows.logIn(menu, "maria@example.com");
            NewAddressActivity newAddress = launch(NewAddressActivity.class, null);
            Spinner city = (Spinner) newAddress.findViewById(R.id.spinnerCity);
            Spinner district = (Spinner) newAddress.findViewById(R.id.spinnerDistrict);
            assertEquals(3, city.getCount());
            type(newAddress, R.id.etStreet, "Rua Tabapuã");
            type(newAddress, R.id.etNumber, "10");
            newAddress.findViewById(R.id.new_address_add_btn).performClick();
            // Saving checks city, then district, then sub-area, and each missing choice gives its
            // own toast.
            assertEquals(newAddress.getString(R.string.select_city), ShadowToast.getTextOfLatestToast());

            city.setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(district.isShown());
            newAddress.findViewById(R.id.new_address_add_btn).performClick();
            assertEquals(newAddress.getString(R.string.select_area), ShadowToast.getTextOfLatestToast());

            // District item 2 is Itaim Bibi, which has sub-areas, so the sub-area picker appears.
            district.setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(newAddress.findViewById(R.id.llSpinnerSubarea).isShown());
            newAddress.findViewById(R.id.new_address_add_btn).performClick();
            assertEquals(newAddress.getString(R.string.select_subarea), ShadowToast.getTextOfLatestToast());

            ((Spinner) newAddress.findViewById(R.id.spinnerSubarea)).setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            newAddress.findViewById(R.id.new_address_add_btn).performClick();
            waitFor(() -> newAddress.isFinishing());
            String sent = BACKEND.lastRequest("AddAddress");
            // Passing the request as the message shows what was sent if the check fails.
            assertTrue(sent, sent.contains("\"district\":\"Itaim Bibi\"") && sent.contains("\"deliverySubareaId\":\"22\""));
        } finally {
            BACKEND.restaurant().addProperty("canEditAddress", false);
        }
    }

    @Test
    public void editingAnAddressPreselectsItsOwnCityAndDistrict() throws Exception {
        JsonArray areas = BACKEND.restaurant().getAsJsonArray("deliveryDistricts");
        // Removes the Campinas entry at index 2, and finally adds it back at the end of the array.
        JsonElement campinas = areas.remove(2);
        BACKEND.restaurant().addProperty("canEditAddress", true);
        try {
            MenuActivity menu = Flows.openMenu();
            waitFor(() -> Flows.app(menu).isEditableAddress);
            Flows.logIn(menu, "maria@example.com");
            AddressesActivity addresses = launch(AddressesActivity.class, null);
            waitFor(() -> ((StickyListHeadersListView) addresses.findViewById(R.id.addresses_list)).getAdapter() != null);
            assertEquals("Rua da Mooca", Flows.app(addresses).addresses.get(1).street);
            // Position 1 of the stored list, the Rua da Mooca address checked above.
            NewAddressActivity edit = launch(NewAddressActivity.class, new Intent().putExtra("KEY_ADDRESS_POSITION_EXTRA", 1));
            Spinner city = (Spinner) edit.findViewById(R.id.spinnerCity);
            Spinner district = (Spinner) edit.findViewById(R.id.spinnerDistrict);
            waitFor(() -> district.getAdapter() != null);
            // With Campinas removed only São Paulo is offered; it is preselected, and the district
            // spinner is checked on its prompt entry.
            assertEquals(1, city.getCount());
            assertEquals("São Paulo", city.getSelectedItem());
            assertEquals("Selecione um bairro...", ((DeliveryAreas) district.getSelectedItem()).deliveryAreaDistrict);
        } finally {
            BACKEND.restaurant().addProperty("canEditAddress", false);
            areas.add(campinas);
        }
    }
}
