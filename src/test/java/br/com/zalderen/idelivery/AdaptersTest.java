/*
 * Robolectric tests for three list adapters, fed plain entities that Gson builds from JSON. Each
 * test replaces an adapter's content or reuses a row view, then checks that no state from the
 * earlier data is left behind. Views are built with the application context and a ListView as
 * parent.
 */
package br.com.zalderen.idelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalderen.idelivery.adapters.CategoriesAdapter;
import br.com.zalderen.idelivery.adapters.OrderProductsAdapter;
import br.com.zalderen.idelivery.adapters.ProductsAdapter;
import br.com.zalderen.idelivery.entities.Category;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.entities.Product;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Parent for getView, so rows are inflated with list layout params.
     */
    private final ViewGroup parent = new ListView(context);

    @SafeVarargs
    static <T> ArrayList<T> listOf(T... items) {
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list, so an adapter
        // can still add to or remove from it.
        return new ArrayList<>(Arrays.asList(items));
    }

    static <T> T fromJson(String json, Class<T> type) {
        // Gson's fromJson accepts the lenient single-quoted form used below. Keys left out keep
        // the entity's field defaults.
        return new Gson().fromJson(json, type);
    }

    @Test
    public void categoryCellsFollowNewContent() {
        CategoriesAdapter adapter = new CategoriesAdapter(context, listOf(fromJson("{name:'Lanches'}", Category.class)), true);
        // The count is read before the content changes, because a ListView fixes its view-type
        // count when the adapter is set.
        int types = adapter.getViewTypeCount();
        View cell = adapter.getView(0, null, parent);
        adapter.setContent(listOf(fromJson("{name:'Pizzas'}", Category.class), fromJson("{name:'Bebidas'}", Category.class)));
        // After the content grows to two items, the type at position 1 must still be below the
        // count read earlier. ListView requires types between 0 and that count.
        assertTrue(adapter.getItemViewType(1) < types);
        // Rebinding the old cell at position 0 must show the new first category, Pizzas.
        adapter.getView(0, cell, parent);
        assertEquals("Pizzas", ((TextView) cell.findViewById(R.id.categories_cell_name_tv)).getText().toString());
    }

    @Test
    public void productSearchWorksOnTheNewContent() {
        ProductsAdapter adapter = new ProductsAdapter(context, listOf(fromJson("{name:'X-Burger'}", Product.class)), true, 0);
        adapter.setContent(listOf(fromJson("{name:'Pizza'}", Product.class), fromJson("{name:'Suco'}", Product.class)));
        // "su" matches only Suco despite the capital S, and it searches the new list, not the
        // first one with X-Burger.
        adapter.filter("su");
        assertEquals(1, adapter.getCount());
        adapter.filter("");
        // An empty query brings back the full new content, 2 items rather than the original 1.
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void aRecycledOrderLineDropsTheObservationOfTheLineBefore() {
        OrderProduct noted = new OrderProduct(1);
        noted.setObservations("Sem cebola");
        // The first line has an observation and the second has none, so reusing the first row for
        // the second must hide the text.
        OrderProductsAdapter confirmation = new OrderProductsAdapter(context, listOf(noted, new OrderProduct(2)), true, true);
        View row = confirmation.getView(0, null, parent);
        TextView observation = (TextView) row.findViewById(R.id.order_product_cell_complement_obs_tv);
        assertEquals(View.VISIBLE, observation.getVisibility());
        // The row view from position 0 is passed back in for position 1, as a ListView does when
        // it recycles rows.
        confirmation.getView(1, row, parent);
        assertEquals(View.GONE, observation.getVisibility());
    }
}
