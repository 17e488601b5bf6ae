/*
 * Shows the products of the order held by IDApplication as a selectable list with a header row, a
 * running total and a finish button, and switches to an empty-cart view when there are none. A tap
 * opens a product for editing unless selection mode is on, and a long press toggles selection. The
 * remove action deletes every selected product after confirmation. refreshView keeps the adapter,
 * the remove menu item and the selection mode in step after each change. Finish checks that the
 * restaurant is open and the user is logged in, then routes to observations or addresses depending
 * on the stored restaurant and the minimum order value. While the screen is in the foreground, a
 * broadcast receiver redraws the restaurant open/closed header.
 */
package br.com.zalderen.idelivery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalderen.idelivery.adapters.OrderProductsAdapter;
import br.com.zalderen.idelivery.entities.Order;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CartActivity extends BaseActivity {

    /**
     * Application object, fetched again on each resume; mOrder is read from its order field at the
     * same time.
     */
    private IDApplication mApp;
    private Order mOrder;

    private OrderProductsAdapter mAdapter;
    private ListView mList;

    private View mListHeader;

    /**
     * Set by onCreateOptionsMenu; refreshView uses it to show or hide the remove item, so
     * refreshView must not run before the menu exists.
     */
    private Menu mMenu;

    /**
     * True while at least one product is selected; only refreshView changes it.
     */
    private boolean mSelectionMode = false;
    /**
     * Set by a long press so the click that follows from the same touch is ignored once.
     */
    private boolean mSurpressFirstSelection = false;

    private RestOpenCloseReceiver openCloseReceiver;
    /**
     * Set by setOpenCloseHeader from the stored restaurant JSON, false when none is stored.
     */
    private boolean mIsOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getRestaurant();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so open/close broadcasts are handled only
        // while this screen is in the foreground; each resume creates the receiver that the next
        // onPause removes.
        IntentFilter restStateFilter = new IntentFilter("br.com.zalderen.idelivery.BROADCAST_ACTION_UPDATE_OPEN_CLOSE");
        openCloseReceiver = new RestOpenCloseReceiver();
        registerReceiver(openCloseReceiver, restStateFilter);

        mApp = (IDApplication) getApplication();
        mApp.assertData(getApplicationContext());

        mOrder = mApp.order;

        // Runs on every resume, so the list is rebuilt after returning from the editor or login
        // screens.
        if(mOrder.getProducts().size() > 0) {
            initView();
        } else {
            emptyCart();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_remove:
                removeSelectedProducts();
                return true;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes explicitly after the default handling, so the up arrow, which also routes here,
     * closes the screen.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(openCloseReceiver);
    }

    @SuppressLint("InflateParams")
    private void initView() {

        findViewById(R.id.cart_empty_tv).setVisibility(View.GONE);

        mList = (ListView) findViewById(R.id.cart_lv);
        mList.setVisibility(View.VISIBLE);

        findViewById(R.id.cart_footer_ll).setVisibility(View.VISIBLE);

        Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        TextView tvTotalWithoutShipping = (TextView) findViewById(R.id.cart_total_without_shipping_tv);
        TextView tvTotalWithoutShippingLbl = (TextView) findViewById(R.id.cart_total_without_shipping_lbl_tv);

        tvTotalWithoutShipping.setTypeface(font);
        tvTotalWithoutShippingLbl.setTypeface(font);

        Button btnFinish = (Button) findViewById(R.id.cart_finish_btn);
        btnFinish.setTypeface(font);

        // initView runs on every resume that has products, so the header is inflated and added
        // only the first time to avoid stacking duplicates.
        if(mList.getHeaderViewsCount() == 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListHeader = inflater.inflate(R.layout.header_order_product_cell, null);

            TextView nameTxt = (TextView) mListHeader.findViewById(R.id.header_order_product_cell_name_tv);
            TextView subtotalTxt = (TextView) mListHeader.findViewById(R.id.header_order_product_cell_subtotal_tv);

            nameTxt.setText(R.string.header_product_item);
            nameTxt.setTypeface(font);

            subtotalTxt.setText(R.string.header_product_subtotal);
            subtotalTxt.setTypeface(font);

            mList.addHeaderView(mListHeader);
        }

        // The adapter gets the order's product list; refreshView hands it over again through
        // setContent after each change.
        mAdapter = new OrderProductsAdapter(getApplicationContext(), mOrder.getProducts(), true, false);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions count the header. With one header, the first product is position
                // 1, giving realPosition 0, while a tap on the header gives -1 and is ignored.
                int realPosition = position - mList.getHeaderViewsCount();
                if(realPosition < 0){
                    return;
                }
                // Three cases. Normally the product opens in AddProductActivity by its index, and
                // this screen finishes. In selection mode the tap toggles that product. Right
                // after a long press the tap is swallowed and the flag reset.
                if (!mSelectionMode && !mSurpressFirstSelection) {
                    Intent intent = new Intent(getApplicationContext(), AddProductActivity.class);
                    intent.putExtra("KEY_ORDER_PRODUCT_POSITION_EXTRA", realPosition);
                    intent.putExtra("KEY_ORDER_EDITING_EXTRA", true);
                    startActivity(intent);
                    finish();
                } else if (!mSurpressFirstSelection) {
                    mOrder.getProducts().get(realPosition).setSelected(!mOrder.getProducts().get(realPosition).isSelected());
                    refreshView();
                } else {
                    mSurpressFirstSelection = false;
                }
            }
        });

        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                int realPosition = position - mList.getHeaderViewsCount();
                if(realPosition < 0){
                    return false;
                }
                mOrder.getProducts().get(realPosition).setSelected(!mOrder.getProducts().get(realPosition).isSelected());
                // Returning false from a long press lets the list deliver a click for the same
                // touch as well, in or out of selection mode. This flag makes onItemClick swallow
                // that click, so it neither undoes the toggle nor opens the editor.
                mSurpressFirstSelection = true;
                refreshView();
                return false;
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the application's open flag; a closed restaurant stops here before the
                // login check.
                if(!mApp.isOpen){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.restaurant_closed_title), Toast.LENGTH_LONG).show();
                    return;
                }

                // When not logged in, it asks first, and only a yes opens LoginActivity, passing
                // Constants.DESTINATION_ADDRESSES under the KEY_GO_MY_ORDERS_EXTRA key; the cart
                // is left untouched.
                if(!isLoggedIn()){
                    new AlertDialog.Builder(CartActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(R.string.alert_login_orders_msg)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.putExtra("KEY_GO_MY_ORDERS_EXTRA", Constants.DESTINATION_ADDRESSES);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                    return;
                }

                if(mOrder != null ){
                    if(mOrder.getProducts().size() > 0){

                        // Restaurant settings come from the JSON stored under KEY_RESTAURANT_GSON,
                        // not from the order; when showGeneralObs is set, the observations screen
                        // opens without the minimum order check below.
                        SharedPreferences prefs = getSharedPreferences("KEY_RESTAURANT_GSON", MODE_PRIVATE);
                        String gsonRestaurant = prefs.getString("KEY_RESTAURANT_GSON", null);
                        Restaurant currentRestaurant = new Restaurant();
                        currentRestaurant = currentRestaurant.create(gsonRestaurant);

                        if(currentRestaurant.showGeneralObs){
                            Intent intentObservations = new Intent(getApplicationContext(), ObservationsActivity.class);
                            startActivity(intentObservations);
                        }
                        else{
                            // Below the minimum, "xxx" in the message is replaced by the minimum
                            // formatted as Brazilian currency, e.g. 25.0 becomes "R$ 25,00".
                            if(mOrder.getOrderTotal() >= mOrder.getRestaurant().getMinOrderValue()) {
                                Intent intent = new Intent(getApplicationContext(), AddressesActivity.class);
                                startActivity(intent);
                            }
                            else{
                                String msg = getResources().getString(R.string.min_order_value_not_reached);
                                String value = NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(mOrder.getRestaurant().getMinOrderValue());

                                msg = msg.replace("xxx", value);

                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        refreshTotal();
    }

    private void refreshTotal(){

        // Sums unitaryPrice times quantity per product, without shipping. For example, 2 × 10.50
        // plus 1 × 4.00 gives 25.00, shown as R$ 25,00 in pt-BR format.
        double total = 0.0;

        TextView tvTotalWithoutShipping = (TextView) findViewById(R.id.cart_total_without_shipping_tv);

        for (OrderProduct op : mOrder.getProducts()) {
            total += op.unitaryPrice * op.getQuantity();
        }
        tvTotalWithoutShipping.setText(NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(total));
    }

    private void emptyCart(){

        // Swaps the list and footer for the empty message and background image; the list's adapter
        // stays attached.
        findViewById(R.id.cart_empty_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.cart_lv).setVisibility(View.GONE);
        findViewById(R.id.cart_footer_ll).setVisibility(View.GONE);
        findViewById(R.id.cart_empty_bg_iv).setVisibility(View.VISIBLE);
    }

    private void refreshView() {

        // An emptied cart shows the empty view but still updates the adapter and menu below, which
        // also turns selection mode off since nothing is left selected.
        if (mOrder.getProducts().isEmpty()) {
            IDApplication app = (IDApplication) getApplication();
            emptyCart();
        }

        mAdapter.setContent(mOrder.getProducts());
        mAdapter.notifyDataSetChanged();

        if (hasSelectedProducts()) {
            mMenu.findItem(R.id.action_remove).setVisible(true);
            mSelectionMode = true;
        } else {
            mMenu.findItem(R.id.action_remove).setVisible(false);
            mSelectionMode = false;
        }
    }

    /**
     * Returns on the first selected product, and false for an empty list.
     */
    private boolean hasSelectedProducts() {
        for (OrderProduct op : mOrder.getProducts()) {
            if (op.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private void removeSelectedProducts() {

        new AlertDialog.Builder(CartActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.remove_order_product_title)
                .setMessage(R.string.remove_order_product_msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Removes in place from the list getProducts returns, and i-- rechecks the
                        // index the next product shifted into. For example, with A and B selected
                        // and C not, A is removed at 0, i returns to 0, B is removed there, and C
                        // stays.
                        ArrayList<OrderProduct> products = mOrder.getProducts();
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).isSelected()) {
                                products.remove(i);
                                i--;
                            }
                        }
                        // refreshView updates the list and menu first, then refreshTotal
                        // recomputes the footer from what is left.
                        refreshView();
                        refreshTotal();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void setOpenCloseHeader(){
        final RelativeLayout mRestOpenCloseLbl = (RelativeLayout) findViewById(R.id.rest_open_close_layout);
        LinearLayout loadingRL;

        // The loading layout shows while the state label is hidden; both branches below swap them
        // back.
        mRestOpenCloseLbl.setVisibility(View.INVISIBLE);
        loadingRL = (LinearLayout) findViewById(R.id.rest_loading_layout);
        loadingRL.setVisibility(View.VISIBLE);


        RelativeLayout cell              = (RelativeLayout) findViewById(R.id.cart_restaurant_cell);
        TextView       tvMessage         = (TextView) cell.findViewById(R.id.restaurants_cell_message);
        ImageView      imgState          = (ImageView) cell.findViewById(R.id.restaurants_cell_state_img);
        TextView       tvState           = (TextView) cell.findViewById(R.id.restaurants_cell_state_tv);

        cell.setVisibility(View.VISIBLE);

        SharedPreferences prefs = getSharedPreferences("KEY_RESTAURANT_GSON", MODE_PRIVATE);
        String gsonRestaurantStr = prefs.getString("KEY_RESTAURANT_GSON", null);

        // With no stored restaurant, a connection error is shown and the header is drawn as closed
        // with mIsOpen false.
        if(gsonRestaurantStr == null){

            Toast.makeText(CartActivity.this, getResources().getString(R.string.add_product_connection_error_rest_msg), Toast.LENGTH_LONG).show();

            mIsOpen = false;

            imgState.setImageResource(R.drawable.clock_closed);
            tvState.setText(R.string.restaurant_closed);
            tvState.setTextColor(getResources().getColor(R.color.CellStatusTextClosed));

            mRestOpenCloseLbl.setVisibility(View.VISIBLE);
            loadingRL.setVisibility(View.INVISIBLE);
        }
        else {
            Restaurant restaurant = mApp.restaurants.get(0);
            Restaurant gsonRestaurant = new Restaurant();
            gsonRestaurant = gsonRestaurant.create(gsonRestaurantStr);

            // Message, icon, label and colour all follow the stored restaurant's isOpen result,
            // which is also copied into mIsOpen.
            tvMessage.setText(gsonRestaurant.restaurantMessage);

            if (gsonRestaurant.isOpen()) {
                imgState.setImageResource(R.drawable.clock_open);
                tvState.setText(R.string.restaurant_open);
                tvState.setTextColor(getResources().getColor(R.color.CellStatusTextOpen));
            } else {
                imgState.setImageResource(R.drawable.clock_closed);
                tvState.setText(R.string.restaurant_closed);
                tvState.setTextColor(getResources().getColor(R.color.CellStatusTextClosed));
            }

            mRestOpenCloseLbl.setVisibility(View.VISIBLE);
            loadingRL.setVisibility(View.INVISIBLE);
            mIsOpen = gsonRestaurant.isOpen();
        }
    }

    /**
     * Redraws the header from stored data each time the open/close action is broadcast; the
     * intent's contents are not read.
     */
    private class RestOpenCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setOpenCloseHeader();
        }
    }
}
