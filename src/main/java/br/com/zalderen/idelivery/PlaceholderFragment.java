/*
 * Loads a restaurant menu from a web service and shows it as swipeable tabs, one per product
 * group, led by a tab holding every product. onCreateView either rebuilds a one-restaurant list
 * from saved state or posts a JSON request whose success callback parses groups and products into
 * that restaurant, publishes the list on the application object and calls refreshRestaurantView.
 * That method installs a new SectionsPagerAdapter and links the TabLayout to the pager. The
 * adapter reads the first entry of mRestaurants each time it is asked for a count, title or page.
 * The tab and pager views are looked up in onCreateView before either path runs, since both can
 * end in refreshRestaurantView.
 */
package br.com.zalderen.idelivery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.zalderen.idelivery.entities.Product;
import br.com.zalderen.idelivery.entities.ProductGroup;
import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the restaurant menu in tabs, one per product group.
 */

public class PlaceholderFragment extends Fragment {


    /**
     * The restaurant whose menu is shown; onSaveInstanceState stores only this one.
     */
    private Restaurant mRestaurant;
    /**
     * Only index 0 is ever read; the pager adapter looks it up on every call rather than keeping
     * its own copy.
     */
    private ArrayList<Restaurant> mRestaurants;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Android recreates fragments through this no-argument constructor, so it must stay public and
     * empty.
     */
    public PlaceholderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the options menu turned off, the framework does not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment, so the refresh action below only runs if this
        // is enabled.
        setHasOptionsMenu(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only mRestaurant is saved. onCreateView rebuilds mRestaurants around it, or loads the
        // menu again when it had not arrived yet.
        outState.putParcelable("restaurant", mRestaurant);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the refresh action is handled; returning false for any other item lets other
        // handlers process it.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                getRestaurantMenu();
                return true;
        }
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_product, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);


        // A saved restaurant means the menu had already arrived, so no network call is made;
        // otherwise the menu is fetched again.
        if (savedInstanceState != null && savedInstanceState.getParcelable("restaurant") != null) {
            //Restore the fragment's state here
            mRestaurant = (Restaurant) savedInstanceState.getParcelable("restaurant");
            // The list is rebuilt with the restored restaurant at index 0, the only slot the
            // adapter reads.
            mRestaurants = new ArrayList<>();
            mRestaurants.add(mRestaurant);
            refreshRestaurantView();
        } else {
            getRestaurantMenu();
        }

        return rootView;
    }

    private void getRestaurantMenu() {

        // Each load starts from a new, empty restaurant, so a refresh replaces the groups instead
        // of adding to the earlier ones.
        Restaurant restaurant = new Restaurant(1L);
        mRestaurants = new ArrayList<>();
        mRestaurants.add(restaurant);

        String url = Constants.getGetRestaurantMenuURL();
        // The toast appears for any configured URL that lacks this host substring.
        if (!url.contains("menuservices.example")) {
            Toast.makeText(getActivity(), "Staging", Toast.LENGTH_LONG).show();
        }
        // The indeterminate dialog is cancelled at the start of the success callback and of both
        // failure callbacks.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.wait_dialog_msg), true);

        JSONObject jsonParams = new JSONObject();
        try {
            // A fixed tenant key takes precedence over the customer's CNPJ
            if (!"YOUR_TENANT_CNPJ".isEmpty()) {
                jsonParams.put("cnpj", "YOUR_TENANT_CNPJ");
            } else {
                jsonParams.put("cnpj", Constants.getCustomerCNPJ(getActivity()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON body is sent as UTF-8 text; the post call below also passes application/json as
        // its content type.
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        entity.setContentType("text/plain");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constants.WS_REQUEST_TIMEOUT);
        client.addHeader("Content-type", "application/json");
        client.addHeader("appVersion", "2.0.2");                        // Version Number
        client.addHeader("OSVersion", Constants.getOsVersion());        // Android Version
        client.addHeader("brandVersion", "android");                    // Brand Version


        // A stored user id of "-1" is sent as an empty header value. Any other id is sent as it
        // is.
        String userId = Constants.getUserId(getActivity()).equals("-1") ? "" : Constants.getUserId(getActivity());
        client.addHeader("userId", userId);                             // User Id
        client.post(getActivity(), url, entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The dialog is closed before parsing, so a JSONException below still leaves the
                // screen usable. A fragment that has left its activity meanwhile does nothing more.
                dialog.cancel();
                Log.i("GetRestaurantMenu", "success: " + response);
                if (!isAdded())
                    return;

                // Any missing key in the payload throws JSONException here, and the wrong-format
                // message is shown. The groups added so far stay on the new restaurant, but
                // mRestaurant, the application list and the pager are left unchanged.
                try {
                    JSONObject jsonObj = response.getJSONObject("GetRestaurantMenuResult");

                    // A result without "state" gets the wrong-format message without throwing.
                    if (!jsonObj.has("state")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
                    } else {

                        int state = jsonObj.getInt("state");

                        // A state other than 1 is treated as a refusal, and the server's "message"
                        // is shown instead of a menu.
                        if (state == 1) // sucesso
                        {
                            JSONArray groupsJSON = jsonObj.getJSONArray("data");

                            // The all-products group is added first, so it becomes tab 0. With two
                            // groups of 3 and 2 products the pager shows 3 tabs, the first listing
                            // all 5 products.
                            ProductGroup pgAll = new ProductGroup();
                            pgAll.setName(getResources().getString(R.string.all_groups_tab)); // Grupo "Todos"
                            mRestaurants.get(0).addGroup(pgAll);

                            for (int i = 0; i < groupsJSON.length(); ++i) {
                                JSONObject pgJSONObj = groupsJSON.getJSONObject(i);

                                ProductGroup pg = new ProductGroup();
                                pg.setName(pgJSONObj.getString("name"));
                                JSONArray productsJSON = pgJSONObj.getJSONArray("products");

                                for (int j = 0; j < productsJSON.length(); ++j) {
                                    // Constrói o produto
                                    JSONObject pJSONObj = productsJSON.getJSONObject(j);

                                    // Each of these keys is required: a missing key or a wrong
                                    // type throws JSONException and stops the parse partway
                                    // through.
                                    Product product = new Product(pJSONObj.getLong("id"));
                                    product.setName(pJSONObj.getString("name"));
                                    product.setHasComplement(pJSONObj.getString("hasComplement"));
                                    product.setDetails(pJSONObj.getString("details"));
                                    // The group name is copied onto the product so the
                                    // all-products tab can still tell where each product belongs.
                                    product.setGroupName(pg.getName());
                                    product.setImgURL(pJSONObj.getString("imgURL"));
                                    product.imgURLPortrait = pJSONObj.getString("imgURLPortrait");
                                    product.setPrice(pJSONObj.getDouble("price"));
                                    product.showPrice = pJSONObj.getString("showPrice");
                                    product.isBanner = pJSONObj.getString("isBanner");
                                    product.setIsAvailable(pJSONObj.getInt("isAvailable"));

                                    // Adiciona o produto no grupo "Todos"
                                    pgAll.addProduct(product);

                                    // Adiciona o produto no grupo do produto
                                    pg.addProduct(product);
                                }

                                // Adiciona o grupo
                                mRestaurants.get(0).addGroup(pg);
                            }

                            ((IDApplication) getActivity().getApplication()).restaurants = mRestaurants;

                            // mRestaurant is set only after the list is fully built, so a state
                            // save never stores a half-parsed menu.
                            mRestaurant = mRestaurants.get(0);
                            refreshRestaurantView();
                        } else {
                            // A missing "message" throws JSONException here, and the wrong-format
                            // message is shown instead.
                            String msg = jsonObj.getString("message");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                // This overload handles failures whose body parsed as JSON; the next one handles a
                // plain-text body. Both show the same message.
                dialog.cancel();
                // e.getMessage() may be null, in which case the log reads "error: null".
                Log.i("GetRestaurantMenu", "error: " + e.getMessage());
                if (!isAdded())
                    return;
                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                dialog.cancel();
                Log.i("GetRestaurantMenu", "error: " + e.getMessage());
                if (!isAdded())
                    return;
                Toast.makeText(getActivity(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Atualiza o conteúdo da tela de restaurantes.
     */
    private void refreshRestaurantView() {
        // A new adapter forces the pager to ask again for its count and pages. Child fragments are
        // managed by this fragment's own child manager because they are nested inside it.
        viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));

        // The tab setup is queued to run later on the main thread, after the new adapter is in
        // place, and the tabs take their titles from the adapter's getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * As an inner class, the adapter reads the enclosing fragment's mRestaurants on every
         * call.
         */
        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a new fragment that corresponds to the selected item
            return MenuFragment.newInstance(mRestaurants.get(0), position);
        }

        /**
         * Returns zero pages while mRestaurants is null, that is until the menu has arrived.
         */
        @Override
        public int getCount() {
            // One page per product group
            if (mRestaurants != null)
                return mRestaurants.get(0).getGroups().size();
            else
                return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased using the device locale, so a group named "Bebidas" shows as
            // "BEBIDAS".
            return mRestaurants.get(0).getGroups().get(position).getName().toUpperCase(Locale.getDefault());
        }
    }
}
