/*
 * Drives the app as a user would, so tests can start from a loaded menu, a logged-in user or a
 * filled cart. openMenu polls until the restaurant is stored and productList finds the first tab's
 * list. clickProduct and addToCart read that list, so they need such a loaded menu first. logIn
 * types into a fresh LoginActivity and waits for it to finish.
 */
package br.com.zalderen.idelivery;

import static br.com.zalderen.idelivery.AppTestSupport.follow;
import static br.com.zalderen.idelivery.AppTestSupport.launch;
import static br.com.zalderen.idelivery.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;

import br.com.zalderen.idelivery.entities.Product;
import br.com.zalderen.idelivery.internal.IDApplication;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * What a user does to reach a state: open the menu, log in, put products in the cart.
 */
public class Flows {

    public static MenuActivity openMenu() throws Exception {
        final MenuActivity menu = launch(MenuActivity.class, null);
        // The list exists only once the tab fragment has created its view, so a null from
        // productList here means the menu is not ready yet.
        waitFor(() -> menu.getSharedPreferences("KEY_RESTAURANT_GSON", 0).getString("KEY_RESTAURANT_GSON", null) != null
                && productList(menu) != null);
        return menu;
    }

    /** The list of the "all" tab. */
    public static StickyListHeadersListView productList(MenuActivity menu) {
        Fragment tabs = menu.getSupportFragmentManager().findFragmentById(R.id.menu_container);
        if (tabs == null || tabs.getChildFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            // Of several MenuFragment children, the one at position 0 is the first tab; a fragment
            // without a view yet is skipped.
            if (fragment instanceof MenuFragment && fragment.getArguments().getInt("position") == 0 && fragment.getView() != null) {
                return (StickyListHeadersListView) fragment.getView().findViewById(R.id.products_lv);
            }
        }
        return null;
    }

    public static void clickProduct(MenuActivity menu, String name) {
        StickyListHeadersListView list = productList(menu);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Product) adapter.getItem(i)).getName().equals(name)) {
                // Clicking the wrapped ListView runs its item-click listener with adapter position
                // i; no row view is passed.
                list.getWrappedList().performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not in the menu");
    }

    /** Adds a product without complements to the cart, quantity as typed. */
    public static void addToCart(MenuActivity menu, String name, String quantity) throws Exception {
        // A product with complements, such as X-Burger, opens ComplementsActivity instead, so this
        // fits only products without them.
        clickProduct(menu, name);
        AddProductActivity add = follow(menu, AddProductActivity.class);
        ((EditText) add.findViewById(R.id.add_product_qtd_et)).setText(quantity);
        add.findViewById(R.id.fab).performClick();
    }

    public static void logIn(Context context, String email) throws Exception {
        final LoginActivity login = launch(LoginActivity.class, new Intent(context, LoginActivity.class));
        typeAndLogIn(login, email, "segredo");
        // A finishing LoginActivity counts as success; a refused login that keeps the screen open
        // leaves this wait unsatisfied.
        waitFor(() -> login.isFinishing());
    }

    public static void typeAndLogIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email_et)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    public static IDApplication app(Activity activity) {
        return (IDApplication) activity.getApplication();
    }
}
