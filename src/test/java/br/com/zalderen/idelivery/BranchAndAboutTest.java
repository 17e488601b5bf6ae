/*
 * Robolectric tests for the about screen and the branch screens, run against the shared backend
 * from AppTestSupport, whose data supplies the expected names, phone links and CNPJs. The about
 * test checks the phone links in the text and where the button and the back key lead. The branch
 * tests read the list by binding every adapter row by hand. They clear the address filter, pick
 * branches with and without a filled cart, and drive the CEP lookup that leads back to a list
 * filtered by the looked-up district. Flows and AccountTest supply the menu, cart, preference and
 * typing steps.
 */
package br.com.zalderen.idelivery;

import static br.com.zalderen.idelivery.AppTestSupport.BACKEND;
import static br.com.zalderen.idelivery.AppTestSupport.follow;
import static br.com.zalderen.idelivery.AppTestSupport.lastStarted;
import static br.com.zalderen.idelivery.AppTestSupport.launch;
import static br.com.zalderen.idelivery.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BranchAndAboutTest {

    /** The rows of the branch list, each bound by the list's adapter. */
    static List<RecyclerView.ViewHolder> rows(BranchActivity branches) throws Exception {
        // The list gets its adapter only after the app's branch request answers on another thread,
        // so rows waits for it instead of reading it at once.
        RecyclerView list = (RecyclerView) branches.findViewById(R.id.branch_recycler_view);
        waitFor(() -> list.getAdapter() != null);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are created and bound straight through the adapter rather than taken from the
            // RecyclerView's children, so every item comes back, including any that would lie off
            // screen. Passing each position's view type keeps header rows and branch rows apart.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            rows.add(row);
        }
        return rows;
    }

    static String names(BranchActivity branches) throws Exception {
        List<String> names = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows(branches)) {
            // Rows of view type 1 are the group headers, read from tvServe; every other row is a
            // branch, read from tvCustomerName. The joined result reads like "[Atendem sua região,
            // Lanchonete Paulista, …]".
            names.add(((TextView) row.itemView.findViewById(row.getItemViewType() == 1 ? R.id.tvServe : R.id.tvCustomerName)).getText().toString());
        }
        return names.toString();
    }

    @Test
    public void aboutShowsTextWithLinkedPhonesAndGoesBack() throws Exception {
        Flows.openMenu();
        AboutActivity about = launch(AboutActivity.class, null);
        TextView text = (TextView) about.findViewById(R.id.sobre_text);
        waitFor(() -> text.isShown());
        assertTrue(text.getText().toString().startsWith("Lanches artesanais desde 1998."));
        List<String> links = new ArrayList<>();
        for (URLSpan span : text.getUrls()) {
            links.add(span.getURL());
        }
        // The collected URLs are the failure message, so a miss shows every link that was found.
        assertTrue(links.toString(), links.contains("tel:(11) 5555-1234"));
        assertTrue(links.toString(), links.contains("tel:0800.123.45.67"));

        about.findViewById(R.id.sobre_btn).performClick();
        assertEquals(MenuActivity.class.getName(), lastStarted(about).getComponent().getClassName());
        // With the "branch" extra set to true, back leads to the branch list instead of the menu
        // that the about button opens.
        AboutActivity fromBranch = launch(AboutActivity.class, new Intent().putExtra("branch", true));
        fromBranch.onBackPressed();
        assertEquals(BranchActivity.class.getName(), lastStarted(fromBranch).getComponent().getClassName());
    }

    @Test
    public void branchesGroupByDistrictClearAndPick() throws Exception {
        MenuActivity menu = Flows.openMenu();
        BranchActivity branches = launch(BranchActivity.class, new Intent()
                .putExtra("street", "Avenida Paulista").putExtra("number", "1000")
                .putExtra("district", "Bela Vista").putExtra("city", "São Paulo"));
        // With an address in the intent, the list is split under two headers: branches serving
        // that district, and the rest. For Bela Vista only Lanchonete Paulista serves.
        assertEquals("[Atendem sua região, Lanchonete Paulista, Não atendem sua região, Lanchonete Itaim, Pizzaria Campinas]",
                names(branches));
        assertEquals("Avenida Paulista, 1000", ((TextView) branches.findViewById(R.id.tvAddressFirstLine)).getText().toString());

        branches.findViewById(R.id.ivClose).performClick();
        // Clearing the address sends a new GetCustomersBranch request; the wait lasts until the
        // latest one carries no district field.
        waitFor(() -> !BACKEND.lastRequest("GetCustomersBranch").contains("district"));
        assertEquals(branches.getString(R.string.branch_address_first_line), ((TextView) branches.findViewById(R.id.tvAddressFirstLine)).getText().toString());
        RecyclerView list = (RecyclerView) branches.findViewById(R.id.branch_recycler_view);
        // After the reload the headers are gone, leaving three branch rows and no grouping.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[Lanchonete Paulista, Lanchonete Itaim, Pizzaria Campinas]", names(branches));

        // rows is called again because the adapter was replaced by the reload. Index 2 is Pizzaria
        // Campinas, and picking it stores its CNPJ and name in the preferences and goes to the
        // menu.
        rows(branches).get(2).itemView.findViewById(R.id.llMain).performClick();
        assertEquals("33333333000103", AccountTest.prefs(branches).getString("KEY_CUSTOMER_CNPJ", null));
        assertEquals("Pizzaria Campinas", AccountTest.prefs(branches).getString("KEY_CUSTOMER_NAME", null));
        assertEquals(MenuActivity.class.getName(), lastStarted(branches).getComponent().getClassName());

        // With something in the cart, picking another branch first asks for confirmation.
        // Accepting empties the cart and switches to the branch at index 0, whose CNPJ is checked
        // below.
        Flows.addToCart(menu, "Refrigerante", "1");
        rows(branches).get(0).itemView.findViewById(R.id.llMain).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Flows.app(branches).order.getProducts().isEmpty());
        assertEquals("11111111000101", AccountTest.prefs(branches).getString("KEY_CUSTOMER_CNPJ", null));
    }

    @Test
    public void branchAddressChecksCepLooksUpAndFiltersBranches() throws Exception {
        ActivityController<BranchAddressActivity> controller = Robolectric.buildActivity(BranchAddressActivity.class).setup();
        BranchAddressActivity address = controller.get();
        // Seven digits are one short of a CEP, so the search stops with fill_this_field on the CEP
        // field and makes no lookup.
        AccountTest.type(address, R.id.etCEP, "0453813");
        address.findViewById(R.id.btnSearchCEP).performClick();
        assertEquals(address.getString(R.string.fill_this_field), AccountTest.error(address, R.id.etCEP));

        shadowOf(address).setCurrentFocus(address.findViewById(R.id.etCEP));
        AccountTest.type(address, R.id.etCEP, "04538133");
        address.findViewById(R.id.btnSearchCEP).performClick();
        // The lookup answers on another thread, so the test waits until the district field has
        // been filled from it.
        waitFor(() -> "Itaim Bibi".equals(((EditText) address.findViewById(R.id.etDistrict)).getText().toString()));
        assertEquals("Avenida Brigadeiro Faria Lima", ((EditText) address.findViewById(R.id.etStreet)).getText().toString());
        // The lookup fills the street and district but not the number, so saving now flags the
        // number field.
        address.findViewById(R.id.btnSave).performClick();
        assertEquals(address.getString(R.string.fill_this_field), AccountTest.error(address, R.id.etNumber));

        AccountTest.type(address, R.id.etNumber, "3000");
        address.findViewById(R.id.btnSave).performClick();
        // The address screen is paused, as the system would do when the next screen opens, before
        // the branch list it started is launched.
        controller.pause();
        BranchActivity branches = follow(address, BranchActivity.class);
        // For Itaim Bibi the grouping flips: Lanchonete Itaim now serves, and Lanchonete Paulista
        // moves under the other header.
        assertEquals("[Atendem sua região, Lanchonete Itaim, Não atendem sua região, Lanchonete Paulista, Pizzaria Campinas]",
                names(branches));
        // The branch request sent the looked-up district as a JSON field.
        assertTrue(BACKEND.lastRequest("GetCustomersBranch").contains("\"district\":\"Itaim Bibi\""));
    }
}
