/*
 * Shows the products of one restaurant group in a sticky-header list and starts an order for the
 * product tapped. newInstance packs the restaurant and tab position into the arguments, onCreate
 * unpacks them, and onCreateView builds the adapter over a copy of that group's products. While
 * the fragment is resumed, a receiver takes MenuActivity's search broadcasts and filters the
 * adapter. A tap puts a new single-product order in IDApplication.productComplements. For a
 * product with complements, its complement types are fetched from the web service and attached to
 * that order product before ComplementsActivity opens; other products go straight to
 * AddProductActivity.
 */
package br.com.zalderen.idelivery;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.zalderen.idelivery.adapters.ProductsAdapter;
import br.com.zalderen.idelivery.entities.ComplementType;
import br.com.zalderen.idelivery.entities.Order;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.entities.Product;
import br.com.zalderen.idelivery.entities.ProductComplement;
import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One tab of the menu: the products of one group, filtered by the search query. Tab 0 is the "all"
 * group, the only one with group headers.
 */
public class MenuFragment extends Fragment {

    private Restaurant mRestaurant;
    private int mPosition;
    private ProductsAdapter mAdapter;
    private SearchReceiver mSearchReceiver;

    /**
     * The values travel in the arguments, so a fragment the system recreates gets the same
     * restaurant and group back.
     */
    public static MenuFragment newInstance(Restaurant restaurant, int position) {
        Bundle args = new Bundle();
        args.putParcelable("restaurant", restaurant);
        args.putInt("position", position);
        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestaurant = getArguments().getParcelable("restaurant");
        mPosition = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        // A copy, so the search filter never empties the group itself.
        ArrayList<Product> products = new ArrayList<>(mRestaurant.getGroups().get(mPosition).getProducts());
        mAdapter = new ProductsAdapter(getActivity(), products, true, mPosition);

        StickyListHeadersListView list = (StickyListHeadersListView) rootView.findViewById(R.id.products_lv);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectProduct((Product) mAdapter.getItem(position));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and removed in onPause, so search queries
        // reach this tab only while it is resumed.
        mSearchReceiver = new SearchReceiver();
        getActivity().registerReceiver(mSearchReceiver, new IntentFilter(Constants.BROADCAST_ACTION_SEARCH_QUERY));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mSearchReceiver);
    }

    /**
     * The picked product goes alone into productComplements, with the stored restaurant. A product
     * without complements goes straight to AddProductActivity; otherwise its complements are fetched
     * first and the wizard opens.
     */
    private void selectProduct(Product product) {
        IDApplication app = (IDApplication) getActivity().getApplication();
        // Replacing the order drops whatever product and complements an earlier pick had left in
        // it.
        app.productComplements = new Order();
        // The order's restaurant is read from the stored text, not taken from mRestaurant in the
        // arguments.
        app.productComplements.setRestaurant(Restaurant.create(getActivity()
                .getSharedPreferences(Constants.KEY_RESTAURANT_GSON, 0).getString(Constants.KEY_RESTAURANT_GSON, null)));
        OrderProduct orderProduct = new OrderProduct(product);
        // The product sits at position 0 of the order, the position both AddProductActivity
        // intents pass.
        app.productComplements.addProduct(orderProduct);

        // Only the exact string N means no complements; any other value starts the fetch.
        if (product.getHasComplement().equals("N")) {
            Intent intent = new Intent(getActivity(), AddProductActivity.class);
            intent.putExtra(Constants.KEY_ORDER_PRODUCT_POSITION_EXTRA, 0);
            startActivity(intent);
        } else {
            getProductComplements(orderProduct);
        }
    }

    private void getProductComplements(final OrderProduct orderProduct) {
        // Every response handler below cancels this dialog first.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.wait_dialog_msg), true);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("productId", orderProduct.getId());
            jsonParams.put("cnpj", "YOUR_TENANT_CNPJ");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        entity.setContentType("text/plain");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constants.WS_REQUEST_TIMEOUT);
        client.addHeader("Content-type", "application/json");
        client.addHeader("appVersion", "2.0.2");
        client.addHeader("OSVersion", Constants.getOsVersion());
        client.addHeader("brandVersion", "android");
        // Same rule as the login request: a stored id of -1 is sent as an empty header value.
        client.addHeader("userId", Constants.getUserId(getActivity()).equals("-1") ? "" : Constants.getUserId(getActivity()));
        client.post(getActivity(), Constants.getProductComplements(), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                dialog.cancel();
                Log.i("GetProductComplements", "success: " + response);

                try {
                    // Expected shape: GetProductComplementsAPPResult with state, a message on
                    // failure, and data as an array of complement types, each carrying its
                    // complements.
                    JSONObject jsonObj = response.getJSONObject("GetProductComplementsAPPResult");
                    if (!jsonObj.has("state")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (jsonObj.getInt("state") != 1) {
                        Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Each type is attached to the order product as soon as it is parsed, so a
                    // JSONException partway through leaves the types built so far attached and the
                    // wizard unopened.
                    JSONArray typesJSON = jsonObj.getJSONArray("data");
                    for (int i = 0; i < typesJSON.length(); i++) {
                        JSONObject typeJSON = typesJSON.getJSONObject(i);
                        ComplementType type = new ComplementType();
                        type.setComplementTypeId(typeJSON.getLong("complementTypeId"));
                        type.setName(typeJSON.getString("name"));
                        type.setChecked(typeJSON.getInt("checked"));
                        type.setMinComplements(typeJSON.getInt("minComplements"));
                        type.setMaxComplements(typeJSON.getInt("maxComplements"));
                        type.setCanMixComplementGroups(typeJSON.getInt("canMixComplementGroups"));
                        type.complementGroupTitle = typeJSON.getString("complementGroupTitle");
                        type.chargeByHighestPrice = typeJSON.getString("chargeByHighestPrice");

                        JSONArray complementsJSON = typeJSON.getJSONArray("complements");
                        for (int j = 0; j < complementsJSON.length(); j++) {
                            JSONObject complementJSON = complementsJSON.getJSONObject(j);
                            ProductComplement complement = new ProductComplement();
                            complement.setId(complementJSON.getLong("id"));
                            complement.setName(complementJSON.getString("name"));
                            complement.setDescription(complementJSON.getString("description"));
                            complement.setAdditionalFee(complementJSON.getDouble("additionalFee"));
                            // The unit fee: the +/- selector multiplies it by the quantity.
                            complement.cachedAdditionalFee = complement.getAdditionalFee();
                            complement.setIsAvailable(complementJSON.getInt("isAvailable"));
                            complement.complementGroupId = complementJSON.getLong("complementGroupId");
                            complement.setComplementGroupTitle(complementJSON.getString("complementGroupTitle"));
                            complement.chargeByHighestPrice = complementJSON.getString("chargeByHighestPrice");
                            type.addComplement(complement);
                        }
                        orderProduct.getComplementTypes().add(type);
                    }

                    // The wizard works on the product now held in productComplements, with all of
                    // its types attached.
                    startActivity(new Intent(getActivity(), ComplementsActivity.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both failure overloads, for a JSON error body or any other body, show the same
            // message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                dialog.cancel();
                Log.i("GetProductComplements", "error: " + e.getMessage());
                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                dialog.cancel();
                Log.i("GetProductComplements", "error: " + e.getMessage());
                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An inner class, so onReceive filters the adapter of this fragment's current view.
     */
    private class SearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.filter(intent.getStringExtra(Constants.KEY_QUERY_EXTRA));
        }
    }
}
