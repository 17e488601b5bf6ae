/*
 * Robolectric tests of ordering: the complements wizard opened from the menu, the add-product
 * screen's quantity limits and price, and refusal when the restaurant is closed. Helpers click a
 * product and follow to ComplementsActivity, find a wizard page by its title text and find a row
 * on it by visible position. They also tap rows and read the review list. A burger passes through
 * three pages, Adicionais, Molhos and the review, each left with complements_next_btn. The last
 * press leads to AddProductActivity, whose fab adds the line to the app's order.
 */
package br.com.zalderen.idelivery;

import static br.com.zalderen.idelivery.AppTestSupport.BACKEND;
import static br.com.zalderen.idelivery.AppTestSupport.follow;
import static br.com.zalderen.idelivery.AppTestSupport.waitFor;
import static br.com.zalderen.idelivery.Flows.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalderen.idelivery.components.ComplementsIncrementalFragment;
import br.com.zalderen.idelivery.entities.OrderProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    static ComplementsActivity openComplements(MenuActivity menu, String product) throws Exception {
        AppTestSupport.lastStarted(menu);
        Flows.clickProduct(menu, product);
        // The test does not assume the wizard starts within the click; it polls until a started
        // activity is recorded before following it.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        return follow(menu, ComplementsActivity.class);
    }

    /** The view of the wizard page with that title. */
    static View page(ComplementsActivity wizard, String title) {
        // Only fragments with a created view can match, so a page must exist before it can be
        // found; a missing title fails the test with that title.
        for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ComplementsIncrementalFragment && fragment.getView() != null
                    && ((TextView) fragment.getView().findViewById(R.id.wizard_title)).getText().toString().equals(title)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(title);
    }

    /** The row of the complement list on the wizard page with that title. */
    static View complementRow(ComplementsActivity wizard, String title, int position) {
        // getChildAt counts the rows currently laid out, not adapter positions, so position works
        // only for visible rows; each row is a WrapperView around the cell.
        return ((StickyListHeadersListView) page(wizard, title).findViewById(R.id.complements_lv)).getWrappedList().getChildAt(position);
    }

    static String label(ComplementsActivity wizard, String title) {
        return ((TextView) page(wizard, title).findViewById(R.id.complements_max_min)).getText().toString();
    }

    /** X-Burger with bacon (check box) and two green mayonnaises (+/-), in the quantity given. */
    static void addBurger(MenuActivity menu, String quantity) throws Exception {
        ComplementsActivity wizard = openComplements(menu, "X-Burger");
        tapRow(complementRow(wizard, "Adicionais", 0), 0);
        wizard.findViewById(R.id.complements_next_btn).performClick();
        // Idling lets the Molhos page lay out its rows before one is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View sauce = ((WrapperView) complementRow(wizard, "Molhos", 0)).getItem();
        sauce.findViewById(R.id.add_product_increment_btn).performClick();
        sauce.findViewById(R.id.add_product_increment_btn).performClick();
        wizard.findViewById(R.id.complements_next_btn).performClick();
        // Two presses: the first leaves the Molhos page for the review, the second leaves the
        // review for AddProductActivity.
        wizard.findViewById(R.id.complements_next_btn).performClick();
        AddProductActivity add = follow(wizard, AddProductActivity.class);
        ((EditText) add.findViewById(R.id.add_product_qtd_et)).setText(quantity);
        add.findViewById(R.id.fab).performClick();
    }

    static void tapRow(View row, int position) {
        ListView list = (ListView) row.getParent();
        // Clicks through the row's parent ListView with the position also used as the id, so the
        // row must already be attached to that list.
        list.performItemClick(row, position, position);
    }

    static String reviewed(ComplementsActivity wizard) {
        ListView review = (ListView) wizard.findViewById(R.id.complements_review_lv);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < review.getAdapter().getCount(); i++) {
            // Each review item is a Map whose values are printed as a collection, with items
            // separated by ';', so callers test for substrings rather than exact text.
            lines.append(((java.util.Map<?, ?>) review.getAdapter().getItem(i)).values()).append(';');
        }
        return lines.toString();
    }

    @Test
    public void complementsWizardSelectsReviewsAndPrices() throws Exception {
        MenuActivity menu = Flows.openMenu();
        ComplementsActivity wizard = openComplements(menu, "X-Burger");
        assertEquals("Mínimo: -, máximo: 3", label(wizard, "Adicionais"));
        assertEquals("Molhos\nMínimo: 1, máximo: ∞", label(wizard, "Molhos"));

        tapRow(complementRow(wizard, "Adicionais", 0), 0);
        assertTrue(((android.widget.CheckBox) ((WrapperView) complementRow(wizard, "Adicionais", 0)).getItem()
                .findViewById(R.id.complements_cell_cb)).isChecked());

        wizard.findViewById(R.id.complements_next_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View sauce = ((WrapperView) complementRow(wizard, "Molhos", 0)).getItem();
        sauce.findViewById(R.id.add_product_increment_btn).performClick();
        sauce.findViewById(R.id.add_product_increment_btn).performClick();
        // Rows are looked up again after idling, since the list may rebuild them once the quantity
        // changes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sauce = ((WrapperView) complementRow(wizard, "Molhos", 0)).getItem();
        assertEquals("2", ((EditText) sauce.findViewById(R.id.add_product_qtd_et)).getText().toString());
        assertTrue(((TextView) sauce.findViewById(R.id.complements_cell_name_extra)).getText().toString().contains("3.00"));
        // Back down to one, which the review then lists as "1 Maionese verde".
        sauce.findViewById(R.id.add_product_decrement_btn).performClick();

        wizard.findViewById(R.id.complements_next_btn).performClick();
        String review = reviewed(wizard);
        assertTrue(review, review.contains("Adicionais") && review.contains("Bacon") && review.contains("1 Maionese verde"));

        wizard.findViewById(R.id.complements_next_btn).performClick();
        AddProductActivity add = follow(wizard, AddProductActivity.class);
        // 23.50 is X-Burger's 18.00 from the menu plus bacon and one mayonnaise, counted after the
        // decrement.
        assertEquals("23.50", ((TextView) add.findViewById(R.id.add_product_price_tv)).getText().toString());
    }

    @Test
    public void highestPriceComplementsAreBilledAtTheHighestFee() throws Exception {
        MenuActivity menu = Flows.openMenu();
        ComplementsActivity wizard = openComplements(menu, "Pizza meio a meio");
        // Pizza meio a meio charges by the highest price, so the wizard shows its alert.
        assertTrue(wizard.findViewById(R.id.charge_by_highest_alert).isShown());
        assertEquals("Escolha 2 complemento(s)\n", label(wizard, "Sabores"));
        tapRow(complementRow(wizard, "Sabores", 0), 0);
        tapRow(complementRow(wizard, "Sabores", 1), 1);
        wizard.findViewById(R.id.complements_next_btn).performClick();
        wizard.findViewById(R.id.complements_next_btn).performClick();
        AddProductActivity add = follow(wizard, AddProductActivity.class);
        // With two flavours picked, the price is checked as 44.00, the pair being billed at the
        // highest flavour fee.
        assertEquals("44.00", ((TextView) add.findViewById(R.id.add_product_price_tv)).getText().toString());
    }

    @Test
    public void addProductKeepsQuantityInRangeAndAddsTheLine() throws Exception {
        MenuActivity menu = Flows.openMenu();
        Flows.clickProduct(menu, "X-Salada");
        AddProductActivity add = follow(menu, AddProductActivity.class);
        EditText quantity = (EditText) add.findViewById(R.id.add_product_qtd_et);

        add.findViewById(R.id.add_product_decrement_btn).performClick();
        // Decrementing at 1 leaves 1, the lower bound.
        assertEquals("1", quantity.getText().toString());
        quantity.setText("99");
        add.findViewById(R.id.add_product_increment_btn).performClick();
        // 99 is the upper bound: incrementing leaves it unchanged and shows the quantity-limit
        // toast.
        assertEquals("99", quantity.getText().toString());
        assertEquals(add.getString(R.string.qtd_must_be_lower_than), ShadowToast.getTextOfLatestToast());
        // The subtotal is 99 x 16.50, X-Salada's menu price, which gives 1,633.50, shown with a
        // grouping comma.
        assertEquals("1,633.50", ((TextView) add.findViewById(R.id.add_product_subtotal_tv)).getText().toString());

        quantity.setText("2");
        ((EditText) add.findViewById(R.id.add_product_observations_et)).setText("sem cebola");
        add.findViewById(R.id.fab).performClick();
        assertEquals(add.getString(R.string.item_added_to_cart_success), ShadowToast.getTextOfLatestToast());
        // Robolectric gives each test a new application, so the order holds only this line.
        List<OrderProduct> lines = app(add).order.getProducts();
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).getQuantity());
        assertEquals("sem cebola", lines.get(0).getObservations());
        assertEquals(MenuActivity.class.getName(), AppTestSupport.lastStarted(add).getComponent().getClassName());

        // Opened with no line to show, the screen just closes.
        assertTrue(AppTestSupport.launch(AddProductActivity.class, null).isFinishing());
    }

    @Test
    public void closedRestaurantRefusesTheProduct() throws Exception {
        MenuActivity menu = Flows.openMenu();
        BACKEND.restaurant().addProperty("isOpen", false);
        try {
            // A fresh MenuActivity is launched so the closed state reaches app.isOpen; the wait
            // confirms it before adding.
            MenuActivity again = Flows.openMenu();
            waitFor(() -> !app(again).isOpen);
            Flows.addToCart(again, "X-Salada", "1");
            assertEquals(menu.getString(R.string.add_product_closed_rest_msg), ShadowToast.getTextOfLatestToast());
            assertTrue(app(again).order.getProducts().isEmpty());
        } finally {
            BACKEND.restaurant().addProperty("isOpen", true);
        }
    }
}
