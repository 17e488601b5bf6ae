/*
 * Robolectric tests of MenuActivity against the BACKEND server from AppTestSupport. They cover the
 * drawer and the error toast with the server down, the tabs and grouped products, recreation,
 * search and refresh, and the restaurant's open state in the cart. They also cover logging out and
 * the refresh after a return from background. Tests that stop the server or flip the restaurant's
 * isOpen undo it in a finally block, because the server and its data are shared by the tests.
 */
package br.com.zalderen.idelivery;

import static br.com.zalderen.idelivery.AppTestSupport.BACKEND;
import static br.com.zalderen.idelivery.AppTestSupport.texts;
import static br.com.zalderen.idelivery.AppTestSupport.waitFor;
import static br.com.zalderen.idelivery.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;

import br.com.zalderen.idelivery.internal.IDApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void launcherShowsDrawerAndConnectionError() throws Exception {
        // The port is kept so the server can be started again at the same address in finally,
        // which is where the other tests reach it.
        int port = BACKEND.port();
        BACKEND.stop();
        try {
            MenuActivity activity = AppTestSupport.launch(MenuActivity.class, null);
            assertTrue(activity.getApplication() instanceof IDApplication);
            Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
            // There are four items with the login entry last; drawerLogOutForgetsTheUser reads
            // that entry's title at index 3.
            assertEquals(4, drawer.size());
            assertEquals(R.id.meu_perfil, drawer.getItem(0).getItemId());
            assertEquals(R.id.meus_pedidos, drawer.getItem(1).getItemId());
            assertEquals(R.id.sobre, drawer.getItem(2).getItemId());
            assertEquals(R.id.login, drawer.getItem(3).getItemId());
            // With nothing listening, the app's request fails and it shows the connection error as
            // a toast.
            waitForToast(activity.getString(R.string.cannot_connect_server));
        } finally {
            BACKEND.start(port);
        }
    }

    @Test
    public void menuShowsAllTabAndGroupsWithProducts() throws Exception {
        MenuActivity activity = Flows.openMenu();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("TODOS", tabs.getTabAt(0).getText().toString());
        assertEquals("LANCHES", tabs.getTabAt(1).getText().toString());
        assertEquals("BEBIDAS", tabs.getTabAt(3).getText().toString());
        StickyListHeadersListView list = Flows.productList(activity);
        List<String> shown = texts(list);
        // Currency and amount are separate texts in the rows, hence "R$ " and "18.00" as distinct
        // entries.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Lanches", "X-Burger", "R$ ", "18.00", "X-Salada", "16.50")));
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            groups.append(((br.com.zalderen.idelivery.entities.Product) list.getAdapter().getItem(i)).getGroupName()).append(' ');
        }
        // Six products in group order: three Lanches, one Pizzas, two Bebidas, each name followed
        // by a space, the trailing one included.
        assertEquals("Lanches Lanches Lanches Pizzas Bebidas Bebidas ", groups.toString());
    }

    @Test
    public void recreatedMenuKeepsItsTabsOrLoadsThemAgain() throws Exception {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        controller.recreate();
        waitFor(() -> Flows.productList(controller.get()) != null);
        controller.recreate();
        // The second recreation is checked after only idling the main looper, with no polling, so
        // the four tabs must be back without waiting on another load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void searchNarrowsAndRestoresAndRefreshReloads() throws Exception {
        final MenuActivity activity = Flows.openMenu();
        final StickyListHeadersListView list = Flows.productList(activity);
        assertEquals(6, list.getAdapter().getCount());

        activity.sendBroadcast(new Intent("br.com.zalderen.idelivery.BROADCAST_ACTION_SEARCH_QUERY").putExtra("KEY_QUERY_EXTRA", "SUCO"));
        // The query "SUCO" keeps only "Suco de laranja", so the filter matches regardless of case.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Suco de laranja", ((br.com.zalderen.idelivery.entities.Product) list.getAdapter().getItem(0)).getName());
        activity.sendBroadcast(new Intent("br.com.zalderen.idelivery.BROADCAST_ACTION_SEARCH_QUERY").putExtra("KEY_QUERY_EXTRA", ""));
        waitFor(() -> list.getAdapter().getCount() == 6);

        final java.util.ArrayList<?> loaded = Flows.app(activity).restaurants;
        // received holds [service, body] pairs, oldest first, so index requests is the first
        // request made after the refresh.
        final int requests = BACKEND.received.size();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // This is an identity comparison: the refresh must replace the restaurants list object,
        // not just change its contents.
        waitFor(() -> Flows.app(activity).restaurants != loaded);
        assertEquals("GetRestaurantMenu", BACKEND.received.get(requests)[0]);
    }

    @Test
    public void restaurantStateIsStoredAndShownInCart() throws Exception {
        MenuActivity menu = Flows.openMenu();
        IDApplication app = (IDApplication) menu.getApplication();
        assertTrue(app.isOpen);
        CartActivity cart = AppTestSupport.launch(CartActivity.class, null);
        View state = cart.findViewById(R.id.restaurants_cell_state_tv);
        waitFor(() -> state.isShown());
        assertEquals(cart.getString(R.string.restaurant_open), ((android.widget.TextView) state).getText().toString());
        assertTrue(texts(cart.findViewById(R.id.cart_restaurant_cell)).contains("Entregamos das 18h às 23h"));

        // A new CartActivity is launched after the flag flips, so the restaurant is requested
        // again; the wait needs both the view and app.isOpen to reflect the change.
        BACKEND.restaurant().addProperty("isOpen", false);
        try {
            CartActivity closed = AppTestSupport.launch(CartActivity.class, null);
            android.widget.TextView closedState = (android.widget.TextView) closed.findViewById(R.id.restaurants_cell_state_tv);
            waitFor(() -> closedState.isShown() && !app.isOpen);
            assertEquals(cart.getString(R.string.restaurant_closed), closedState.getText().toString());
        } finally {
            BACKEND.restaurant().addProperty("isOpen", true);
        }
    }

    @Test
    public void drawerLogOutForgetsTheUser() throws Exception {
        MenuActivity menu = Flows.openMenu();
        Flows.logIn(menu, "maria@example.com");
        menu = AppTestSupport.launch(MenuActivity.class, null);
        NavigationView drawer = (NavigationView) menu.findViewById(R.id.navigation_view);
        // After logging in and relaunching the menu, the fourth drawer item reads as log out.
        assertEquals(menu.getString(R.string.logout_drawer_title), drawer.getMenu().getItem(3).getTitle().toString());
        // Selecting that item while logged in logs out and turns its title back to log in.
        drawer.getMenu().performIdentifierAction(R.id.login, 0);
        assertEquals(menu.getString(R.string.login_drawer_title), drawer.getMenu().getItem(3).getTitle().toString());
        // The default -5 tells a missing key apart from the stored 0, which is what a logged-out
        // user gets.
        assertEquals(0L, menu.getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", 0).getLong("KEY_USER_ID", -5));
    }

    @Test
    public void returningFromBackgroundRefreshesTheRestaurant() throws Exception {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        IDApplication app = Flows.app(controller.get());
        waitFor(() -> app.isOpen);
        controller.pause();
        BACKEND.restaurant().addProperty("isOpen", false);
        try {
            // This is real time, not looper time: app.wasInBackground is expected to be true a
            // little over two seconds after the pause.
            Thread.sleep(2100);
            assertTrue(app.wasInBackground);
            controller.resume();
            // Resuming after that period refetches the restaurant, which now reports closed, and
            // clears wasInBackground.
            waitFor(() -> !app.isOpen);
            assertFalse(app.wasInBackground);
        } finally {
            BACKEND.restaurant().addProperty("isOpen", true);
        }
    }
}
