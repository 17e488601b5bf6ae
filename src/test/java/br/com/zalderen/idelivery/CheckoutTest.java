/*
 * Robolectric tests of the checkout path against the shared backend. They cover cart editing and
 * removal by selection, and the checks made before an order can be finished: restaurant open,
 * login, minimum value and general observations. They also cover the address list, each payment
 * method's validation, and a full order whose MakeOrder request body and My Orders listing are
 * inspected. The helpers build on each other: toAddresses fills the cart, logs in and follows to
 * the address list, and toPayment picks the first address from there. Tests that switch restaurant
 * flags on the backend restore them in finally blocks, because the one BACKEND object serves every
 * test in the JVM.
 */
package br.com.zalderen.idelivery;

import static br.com.zalderen.idelivery.AppTestSupport.BACKEND;
import static br.com.zalderen.idelivery.AppTestSupport.follow;
import static br.com.zalderen.idelivery.AppTestSupport.launch;
import static br.com.zalderen.idelivery.AppTestSupport.texts;
import static br.com.zalderen.idelivery.AppTestSupport.waitFor;
import static br.com.zalderen.idelivery.Flows.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Expected amounts go through the same pt-BR currency formatter, so comparisons don't depend
     * on its currency sign, separators or spacing.
     */
    static String brl(double value) {
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(value);
    }

    static CartActivity openCart() throws Exception {
        CartActivity cart = launch(CartActivity.class, null);
        // The cart is treated as loaded once the restaurant state view becomes visible.
        waitFor(() -> cart.findViewById(R.id.restaurants_cell_state_tv).isShown());
        return cart;
    }

    static void clickYes() {
        // Accepts the newest alert dialog, then idles the main looper so work posted by the click
        // runs before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu, two X-Salada and one Refrigerante in the cart, Maria logged in, her addresses. */
    static AddressesActivity toAddresses() throws Exception {
        MenuActivity menu = Flows.openMenu();
        Flows.addToCart(menu, "X-Salada", "2");
        Flows.addToCart(menu, "Refrigerante", "1");
        Flows.logIn(menu, "maria@example.com");
        CartActivity cart = openCart();
        cart.findViewById(R.id.cart_finish_btn).performClick();
        AddressesActivity addresses = follow(cart, AddressesActivity.class);
        // The address list gets its adapter only once the addresses have arrived from the backend.
        waitFor(() -> ((StickyListHeadersListView) addresses.findViewById(R.id.addresses_list)).getAdapter() != null);
        return addresses;
    }

    static PaymentMethodActivity toPayment() throws Exception {
        AddressesActivity addresses = toAddresses();
        ((StickyListHeadersListView) addresses.findViewById(R.id.addresses_list)).getWrappedList().performItemClick(null, 0, 0);
        return follow(addresses, PaymentMethodActivity.class);
    }

    @Test
    public void cartListsEditsAndRemovesLines() throws Exception {
        MenuActivity menu = Flows.openMenu();
        Flows.addToCart(menu, "X-Salada", "2");
        Flows.addToCart(menu, "Refrigerante", "1");
        Flows.addToCart(menu, "Suco de laranja", "1");
        CartActivity cart = openCart();
        ListView lines = (ListView) cart.findViewById(R.id.cart_lv);
        // There are four rows for three products; list position n shows product n − 1, as the
        // clicks below rely on.
        assertEquals(4, lines.getAdapter().getCount());
        // Two X-Salada, one Refrigerante and one Suco de laranja come to 47. The total after
        // raising X-Salada to 3 is 63.5, which puts one X-Salada at 16.5.
        assertEquals(brl(47), ((TextView) cart.findViewById(R.id.cart_total_without_shipping_tv)).getText().toString());

        lines.performItemClick(null, 1, 0);
        AddProductActivity edit = follow(cart, AddProductActivity.class);
        ((EditText) edit.findViewById(R.id.add_product_qtd_et)).setText("3");
        edit.findViewById(R.id.fab).performClick();
        // The edit is written straight into the order kept on the application object, which every
        // screen reads through app.
        assertEquals(3, app(edit).order.getProducts().get(0).getQuantity());
        cart = follow(edit, CartActivity.class);
        assertEquals(brl(63.5), ((TextView) cart.findViewById(R.id.cart_total_without_shipping_tv)).getText().toString());

        ((ListView) cart.findViewById(R.id.cart_lv)).performItemClick(null, 3, 0);
        edit = follow(cart, AddProductActivity.class);
        // Position 3 was the Suco de laranja; removing it leaves two products.
        edit.findViewById(R.id.add_product_remove_btn).performClick();
        assertEquals(2, app(edit).order.getProducts().size());

        cart = follow(edit, CartActivity.class);
        lines = (ListView) cart.findViewById(R.id.cart_lv);
        // A long press on position 2 selects product 1, the Refrigerante. The click that follows
        // is the same touch, and it must not undo the selection.
        lines.performLongClick();
        lines.getOnItemLongClickListener().onItemLongClick(lines, null, 2, 0);
        lines.getOnItemClickListener().onItemClick(lines, null, 2, 0);
        assertTrue(app(cart).order.getProducts().get(1).isSelected());
        // The remove action asks first; clickYes confirms it, and only the selected Refrigerante
        // goes, leaving three X-Salada at 16.5, which is 49.5.
        shadowOf(cart).clickMenuItem(R.id.action_remove);
        clickYes();
        assertEquals(1, app(cart).order.getProducts().size());
        assertEquals("X-Salada", app(cart).order.getProducts().get(0).getName());
        assertEquals(brl(49.5), ((TextView) cart.findViewById(R.id.cart_total_without_shipping_tv)).getText().toString());

        // Each long press is followed by the click of the same touch.
        AppTestSupport.lastStarted(cart);
        // The started-activity queue was drained just above, so the null check below sees only
        // starts from this loop. Two long presses with their trailing clicks must leave the line
        // unselected again, must not open the editor and must not finish the cart.
        for (int press = 0; press < 2; press++) {
            lines.getOnItemLongClickListener().onItemLongClick(lines, null, 1, 0);
            lines.getOnItemClickListener().onItemClick(lines, null, 1, 0);
        }
        assertFalse(app(cart).order.getProducts().get(0).isSelected());
        assertNull(shadowOf(cart).peekNextStartedActivity());
        assertFalse(cart.isFinishing());
    }

    @Test
    public void checkoutChecksOpenLoginMinimumAndObservations() throws Exception {
        MenuActivity menu = Flows.openMenu();
        Flows.addToCart(menu, "Refrigerante", "1");

        // The flag is changed on the shared backend, so it is put back in finally even if an
        // assertion fails.
        BACKEND.restaurant().addProperty("isOpen", false);
        try {
            CartActivity closed = openCart();
            // The cart fetches the restaurant when it opens; the wait lasts until that answer
            // reaches the application object.
            waitFor(() -> !app(closed).isOpen);
            closed.findViewById(R.id.cart_finish_btn).performClick();
            // While the restaurant is closed, finishing only shows the closed toast.
            assertEquals(closed.getString(R.string.restaurant_closed_title), ShadowToast.getTextOfLatestToast());
        } finally {
            BACKEND.restaurant().addProperty("isOpen", true);
        }

        CartActivity cart = openCart();
        waitFor(() -> app(cart).isOpen);
        // The queue is drained so the null check shows that finishing while logged out starts
        // nothing until the dialog is accepted. Accepting then opens the login with
        // KEY_GO_MY_ORDERS_EXTRA set to 2.
        AppTestSupport.lastStarted(cart);
        cart.findViewById(R.id.cart_finish_btn).performClick();
        assertNull(shadowOf(cart).peekNextStartedActivity());
        clickYes();
        Intent login = AppTestSupport.lastStarted(cart);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("KEY_GO_MY_ORDERS_EXTRA", -1));

        Flows.logIn(cart, "maria@example.com");
        cart.findViewById(R.id.cart_finish_btn).performClick();
        // Logged in, but one Refrigerante stays under the minimum of 20, so only the toast
        // appears.
        assertEquals("O valor mínimo do pedido é " + brl(20) + ".", ShadowToast.getTextOfLatestToast());

        // The product is added from the menu into the shared order, and the same cart screen, not
        // reopened, now passes the checks and opens the address list.
        Flows.addToCart(menu, "X-Salada", "1");
        cart.findViewById(R.id.cart_finish_btn).performClick();
        follow(cart, AddressesActivity.class);

        BACKEND.restaurant().addProperty("showGeneralObs", true);
        try {
            CartActivity withObservations = openCart();
            // The cached restaurant JSON in the preferences is the signal that the new cart stored
            // the changed flag; with it, finishing goes to the observations screen instead of the
            // addresses.
            waitFor(() -> menu.getSharedPreferences("KEY_RESTAURANT_GSON", 0).getString("KEY_RESTAURANT_GSON", "").contains("\"showGeneralObs\":true"));
            withObservations.findViewById(R.id.cart_finish_btn).performClick();
            follow(withObservations, ObservationsActivity.class);
        } finally {
            BACKEND.restaurant().addProperty("showGeneralObs", false);
        }
    }

    @Test
    public void addressesShowHeadersAlertOutsideAreaAndOpenPayment() throws Exception {
        AddressesActivity addresses = toAddresses();
        StickyListHeadersListView list = (StickyListHeadersListView) addresses.findViewById(R.id.addresses_list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list).containsAll(java.util.Arrays.asList(
                addresses.getString(R.string.adress_for_delivery), "Avenida Paulista, 1000/ap 12", "Bela Vista, São Paulo")));

        // The second address lies outside the delivery area, so tapping it only raises the
        // delivery_not_delivery alert.
        list.getWrappedList().performItemClick(null, 1, 1);
        assertEquals(addresses.getString(R.string.delivery_not_delivery), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        list.getWrappedList().performItemClick(null, 0, 0);
        Intent payment = AppTestSupport.lastStarted(addresses);
        assertEquals(PaymentMethodActivity.class.getName(), payment.getComponent().getClassName());
        // Choosing a delivery address sends takeAway false and puts that address's delivery fee of
        // 5 on the order.
        assertFalse(payment.getBooleanExtra("takeAway", true));
        assertEquals(5.0f, app(addresses).order.getAddress().deliveryFee, 0.001);
    }

    @Test
    public void paymentShowsRestaurantMethodsAndChecksEachPath() throws Exception {
        PaymentMethodActivity payment = toPayment();
        assertTrue(payment.findViewById(R.id.payment_method_money_rb).isShown());
        assertTrue(payment.findViewById(R.id.payment_method_others_rb).isShown());
        // 44 is the 33 for two X-Salada plus the Refrigerante plus the 5 delivery fee, so the
        // Refrigerante counts 6.
        assertEquals(payment.getString(R.string.total_lbl) + " " + brl(44),
                ((TextView) payment.findViewById(R.id.payment_method_total_tv)).getText().toString());

        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        // Continuing with no method chosen stops with a toast.
        assertEquals(payment.getString(R.string.choose_a_payment_method), ShadowToast.getTextOfLatestToast());

        ((RadioButton) payment.findViewById(R.id.payment_method_money_rb)).setChecked(true);
        EditText change = (EditText) payment.findViewById(R.id.payment_method_change_et);
        // Change for 10 is below the 44 total and is refused on the field; change for 50 is
        // accepted. The order then records PAYMENT_BY_MONEY, 50 as change and payment id "1".
        change.setText("R$ 10,00");
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        assertEquals(payment.getString(R.string.change_must_be_higher_than_total_msg), change.getError().toString());
        change.setText("R$ 50,00");
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        assertEquals(ConfirmOrderActivity.class.getName(), AppTestSupport.lastStarted(payment).getComponent().getClassName());
        assertEquals("PAYMENT_BY_MONEY", app(payment).order.getPaymentMethod());
        assertEquals(50.0, app(payment).order.getChangeFor(), 0.001);
        assertEquals("1", app(payment).order.getPaymentId());

        ((RadioButton) payment.findViewById(R.id.payment_method_card_rb)).setChecked(true);
        // The method buttons exclude each other: checking card clears money. Card without a card
        // type stops with a toast.
        assertFalse(((RadioButton) payment.findViewById(R.id.payment_method_money_rb)).isChecked());
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        assertEquals(payment.getString(R.string.choose_a_type_of_card), ShadowToast.getTextOfLatestToast());
        ((RadioButton) payment.findViewById(R.id.payment_method_credit_card_rb)).setChecked(true);
        // Idling lets work posted by the check change run before continuing; the credit choice
        // maps to payment id "3", named Crédito Master.
        shadowOf(Looper.getMainLooper()).idle();
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        assertEquals("PAYMENT_BY_CREDIT_CARD", app(payment).order.getPaymentMethod());
        assertEquals("3", app(payment).order.getPaymentId());
        assertEquals("Crédito Master", app(payment).order.paymentMethodName);

        ((RadioButton) payment.findViewById(R.id.payment_method_check_rb)).setChecked(true);
        EditText name = (EditText) payment.findViewById(R.id.payment_method_check_name_et);
        EditText cpf = (EditText) payment.findViewById(R.id.payment_method_check_cpf_et);
        // For a check, the name is validated first. CPF 11144477736 is refused by the app's CPF
        // check, while 11144477735, one digit apart, passes and is stored with the name.
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        assertEquals(payment.getString(R.string.fill_check_name), name.getError().toString());
        name.setText("Maria Souza");
        cpf.setText("11144477736");
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        assertEquals(payment.getString(R.string.fill_check_cpf), cpf.getError().toString());
        cpf.setText("11144477735");
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        assertEquals("PAYMENT_BY_CHECK", app(payment).order.getPaymentMethod());
        assertEquals("Maria Souza", app(payment).order.getCheckName());
        assertEquals("11144477735", app(payment).order.getCheckCPF());

        ((RadioButton) payment.findViewById(R.id.payment_method_others_rb)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Others maps to PAYMENT_BY_OTHERS with the name Vale-refeição, and the confirmation
        // screen opens as it does for money.
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        assertEquals("PAYMENT_BY_OTHERS", app(payment).order.getPaymentMethod());
        assertEquals("Vale-refeição", app(payment).order.paymentMethodName);
        assertEquals(ConfirmOrderActivity.class.getName(), AppTestSupport.lastStarted(payment).getComponent().getClassName());

        ((RadioButton) payment.findViewById(R.id.payment_method_card_rb)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Returning to card keeps the credit choice made earlier. Its id and name replace the ones
        // the others path left on the order.
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        assertEquals("PAYMENT_BY_CREDIT_CARD", app(payment).order.getPaymentMethod());
        assertEquals("3", app(payment).order.getPaymentId());
        assertEquals("Crédito Master", app(payment).order.paymentMethodName);
    }

    @Test
    public void observationConfirmationAndMyOrders() throws Exception {
        MenuActivity menu = Flows.openMenu();
        // Two flavours are tapped in the "Sabores" group, the wizard is stepped twice to the
        // product screen, and two pizzas are added; then three burgers are added.
        ComplementsActivity wizard = OrderFlowTest.openComplements(menu, "Pizza meio a meio");
        OrderFlowTest.tapRow(OrderFlowTest.complementRow(wizard, "Sabores", 0), 0);
        OrderFlowTest.tapRow(OrderFlowTest.complementRow(wizard, "Sabores", 1), 1);
        wizard.findViewById(R.id.complements_next_btn).performClick();
        wizard.findViewById(R.id.complements_next_btn).performClick();
        AddProductActivity add = follow(wizard, AddProductActivity.class);
        ((EditText) add.findViewById(R.id.add_product_qtd_et)).setText("2");
        add.findViewById(R.id.fab).performClick();
        OrderFlowTest.addBurger(menu, "3");

        BACKEND.restaurant().addProperty("showGeneralObs", true);
        CartActivity cart;
        try {
            cart = openCart();
            // The flag is restored as soon as the cart has cached it; only the cached copy decides
            // the observations step below.
            waitFor(() -> menu.getSharedPreferences("KEY_RESTAURANT_GSON", 0).getString("KEY_RESTAURANT_GSON", "").contains("\"showGeneralObs\":true"));
        } finally {
            BACKEND.restaurant().addProperty("showGeneralObs", false);
        }
        cart.findViewById(R.id.cart_finish_btn).performClick();
        // Not logged in, so finishing goes through the confirm dialog to the login screen. Its
        // queue is drained before logging in, so the wait below sees only the next start.
        clickYes();
        LoginActivity login = follow(cart, LoginActivity.class);
        AppTestSupport.lastStarted(login);
        Flows.typeAndLogIn(login, "maria@example.com", "segredo");
        // The login answers on another thread; with the cached showGeneralObs flag, it leads to
        // the observations screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ObservationsActivity observations = follow(login, ObservationsActivity.class);
        assertEquals("Alguma observação sobre o pedido?", ((TextView) observations.findViewById(R.id.observations_title_tv)).getText().toString());
        ((EditText) observations.findViewById(R.id.observations_et)).setText("Tocar o interfone");
        observations.findViewById(R.id.observations_continue_btn).performClick();
        AddressesActivity addresses = follow(observations, AddressesActivity.class);
        waitFor(() -> ((StickyListHeadersListView) addresses.findViewById(R.id.addresses_list)).getAdapter() != null);
        ((StickyListHeadersListView) addresses.findViewById(R.id.addresses_list)).getWrappedList().performItemClick(null, 0, 0);
        PaymentMethodActivity payment = follow(addresses, PaymentMethodActivity.class);
        ((RadioButton) payment.findViewById(R.id.payment_method_money_rb)).setChecked(true);
        ((android.widget.CheckBox) payment.findViewById(R.id.payment_method_change_cb)).setChecked(true);
        payment.findViewById(R.id.payment_method_continue_btn).performClick();
        ConfirmOrderActivity confirm = follow(payment, ConfirmOrderActivity.class);

        // Order 163 is two pizzas at 30 + 14 in fees (88) plus three burgers at 18 + 7 (75). With
        // the 5 delivery fee the total is 168.
        assertEquals(confirm.getString(R.string.order_order_lbl) + " " + brl(163), ((TextView) confirm.findViewById(R.id.confirm_order_order)).getText().toString());
        assertEquals(confirm.getString(R.string.delivery_total_lbl) + " " + brl(5), ((TextView) confirm.findViewById(R.id.confirm_order_delivery)).getText().toString());
        assertEquals(confirm.getString(R.string.total_lbl) + " " + brl(168), ((TextView) confirm.findViewById(R.id.confirm_order_total_tv)).getText().toString());
        assertTrue(((TextView) confirm.findViewById(R.id.confirm_order_address_tv)).getText().toString().endsWith("Avenida Paulista, 1000, ap 12 - Bela Vista - São Paulo"));

        AppTestSupport.lastStarted(confirm);
        // The expected timestamp and the app's own formatting both use the JVM default zone, so
        // that zone is fixed before sentAt is taken.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Sao_Paulo"));
        java.text.SimpleDateFormat deviceTime = new java.text.SimpleDateFormat("dd/MM HH:mm", Locale.US);
        // sentAt is taken before confirming; the last assertion also accepts the time at check, in
        // case a minute boundary passes in between.
        String sentAt = deviceTime.format(new java.util.Date());
        confirm.findViewById(R.id.confirm_order_confirm_btn).performClick();
        // The order request answers on another thread; the next started activity marks its
        // completion.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent done = AppTestSupport.lastStarted(confirm);
        assertEquals(MenuActivity.class.getName(), done.getComponent().getClassName());
        // A completed order clears the cart and returns to the menu.
        assertTrue(app(confirm).order.getProducts().isEmpty());

        // The body of the last MakeOrder request is parsed, and its "order" object holds the
        // totals and product lines checked below.
        JsonObject sent = JsonParser.parseString(BACKEND.lastRequest("MakeOrder")).getAsJsonObject().getAsJsonObject("order");
        assertEquals("Tocar o interfone", sent.get("observation").getAsString());
        assertEquals(163.0, sent.get("totalProduct").getAsDouble(), 0.001);
        assertEquals(168.0, sent.get("totalOrder").getAsDouble(), 0.001);
        JsonObject pizza = sent.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals(30.0, pizza.get("price").getAsDouble(), 0.001);
        assertEquals(14.0, pizza.get("additionalFee").getAsDouble(), 0.001);
        JsonArray flavours = pizza.getAsJsonArray("selectedComplements");
        assertEquals(2, flavours.size());
        assertEquals(14.0, flavours.get(0).getAsJsonObject().get("additionalFee").getAsDouble(), 0.001);
        assertEquals(2, flavours.get(0).getAsJsonObject().get("orderProductComplementQuantity").getAsInt());
        JsonObject burger = sent.getAsJsonArray("products").get(1).getAsJsonObject();
        assertEquals(18.0, burger.get("price").getAsDouble(), 0.001);
        assertEquals(7.0, burger.get("additionalFee").getAsDouble(), 0.001);
        JsonObject sauces = burger.getAsJsonArray("selectedComplements").get(1).getAsJsonObject();
        assertEquals(9.0, sauces.get("additionalFee").getAsDouble(), 0.001);
        assertEquals(2, sauces.get("orderProductComplementQuantity").getAsInt());
        String number = done.getStringExtra("orderCompleted");
        // The order-completed extra starts with the confirmed_delivery text followed by ". 1".
        assertTrue(number, number.startsWith(confirm.getString(R.string.confirmed_delivery) + ". 1"));

        // A refused first load leaves the screen able to load again when it returns.
        long maria = AccountTest.prefs(confirm).getLong("KEY_USER_ID", 0);
        // Maria's id is kept and replaced by an unknown one, so the first My Orders load is
        // refused with "Usuário não encontrado.". Her id is then restored before the same screen
        // resumes.
        AccountTest.prefs(confirm).edit().putLong("KEY_USER_ID", 999999).commit();
        ActivityController<MyOrdersActivity> controller = Robolectric.buildActivity(MyOrdersActivity.class).setup();
        AppTestSupport.waitForToast("Usuário não encontrado.");
        AccountTest.prefs(confirm).edit().putLong("KEY_USER_ID", maria).commit();
        // Pausing and resuming the same controller must trigger a fresh load now that the id is
        // valid again.
        MyOrdersActivity orders = controller.pause().resume().get();
        StickyListHeadersListView list = (StickyListHeadersListView) orders.findViewById(R.id.my_orders_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        java.util.List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("2x Pizza meio a meio"));
        // The listing shows the order total as 168.00, not in the currency format.
        assertTrue(shown.toString(), shown.contains("168.00"));
        assertTrue(shown.toString(), shown.contains(confirm.getString(R.string.order_order_lbl) + " Recebido"));
        assertTrue(shown.toString() + sentAt, shown.contains(sentAt) || shown.contains(deviceTime.format(new java.util.Date())));
    }
}
