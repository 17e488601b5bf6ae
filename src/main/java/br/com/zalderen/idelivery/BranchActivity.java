/*
 * Shows the list of delivery branches (customers) for the current delivery address and offers
 * navigation to address entry, login, profile and orders through a drawer. The address comes from
 * launch extras or, failing that, from shared preferences in onResume, is shown in the header, and
 * is saved back in onPause. Each resume posts the address's district to the branch web service and
 * fills the RecyclerView from the reply, with section headers when a district is known. Login
 * state is read from the stored user id, so the drawer's login/logout entry is refreshed on every
 * resume and right after logout. onCreate must wire the toolbar, drawer and listeners before
 * onResume touches the navigation menu.
 */
package br.com.zalderen.idelivery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalderen.idelivery.adapters.BranchAdapter;
import br.com.zalderen.idelivery.entities.Branch;
import br.com.zalderen.idelivery.entities.Customer;
import br.com.zalderen.idelivery.internal.Constants;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchActivity extends AppCompatActivity {

    private ImageView ivLocation;
    private ImageView ivClose;

    private LinearLayout llMain;
    private LinearLayout llAddress;

    private TextView tvAddressFirstLine;
    private TextView tvAddressSecondLine;

    /**
     * The delivery address currently shown: set in onResume from extras or prefs, blanked to "" by
     * ivClose, and written to prefs in onPause; only mDistrict is sent to the server.
     */
    private String mCEP;
    private String mStreet;
    private String mNumber;
    private String mComplement;
    private String mDistrict;
    private String mCity;

    /**
     * One preferences file holds both the saved address keys and the logged-in user's keys read by
     * isLoggedIn.
     */
    private SharedPreferences prefs;

    /**
     * Created in onSuccess just before fillCustomers uses it, so it stays null until the first
     * successful reply.
     */
    private Gson mGson;

    // The branch request and its dialog, ended when the screen pauses; onResume asks again.
    private RequestHandle mBranchRequest;
    private ProgressDialog mBranchDialog;

    private RecyclerView mRecyclerView;

    private DrawerLayout mDrawerLayout;
    /**
     * Item 2 of its menu is hidden and item 3 is the login/logout entry retitled by onResume and
     * loginOrLogout.
     */
    private NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before loginOrLogout can reach LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());

        prefs = getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_branch);

        // Setting the status bar color is only supported on API 21+.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.priceColorDark));
        }

        llMain = (LinearLayout) findViewById(R.id.llMain);
        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        ivLocation = (ImageView) findViewById(R.id.ivLocation);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        tvAddressFirstLine = (TextView) findViewById(R.id.tvAddressFirstLine);
        tvAddressSecondLine = (TextView) findViewById(R.id.tvAddressSecondLine);

        // Create RecyclerView.
        mRecyclerView = (RecyclerView) findViewById(R.id.branch_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Order matters: setViewListeners and onResume dereference mNavigationView and
        // mDrawerLayout, which setViewToolbar assigns.
        setViewToolbar();
        setViewListeners();

        // A message passed as "orderCompleted" is shown in a snackbar that stays until its action
        // button is tapped; without the extra no snackbar appears.
        if (getIntent().getStringExtra("orderCompleted") != null) {
            final Snackbar snackbar = Snackbar.make(this.llMain, getIntent().getStringExtra("orderCompleted"), Snackbar.LENGTH_INDEFINITE);

            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // Allows up to eight lines so a long message is not cut to the snackbar's default
            // height.
            tv.setMaxLines(8);
            tv.setText(getIntent().getStringExtra("orderCompleted"));
            snackbar.setAction("FECHAR", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Done on each resume because the stored user id may have changed on another screen, such
        // as the login screen.
        MenuItem navMenuItem = mNavigationView.getMenu().getItem(3);
        if (isLoggedIn()) {
            navMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drawer_logout, null));
            navMenuItem.setTitle(getResources().getString(R.string.logout_drawer_title));
        } else {
            navMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drawer_login, null));
            navMenuItem.setTitle(getResources().getString(R.string.login_drawer_title));
        }

        // An extra wins over the saved value; a key absent from both yields "", never null, so the
        // isEmpty checks below are safe.
        mCEP = (getIntent().getStringExtra("cep") == null ? prefs.getString("cep", "") : getIntent().getStringExtra("cep"));
        mStreet = (getIntent().getStringExtra("street") == null ? prefs.getString("street", "") : getIntent().getStringExtra("street"));
        mNumber = (getIntent().getStringExtra("number") == null ? prefs.getString("number", "") : getIntent().getStringExtra("number"));
        mComplement = (getIntent().getStringExtra("complement") == null ? prefs.getString("complement", "") : getIntent().getStringExtra("complement"));
        mDistrict = (getIntent().getStringExtra("district") == null ? prefs.getString("district", "") : getIntent().getStringExtra("district"));
        mCity = (getIntent().getStringExtra("city") == null ? prefs.getString("city", "") : getIntent().getStringExtra("city"));

        // CEP and complement are not required: street "X", number "10", district "D", city "C"
        // shows "X, 10" and "D - C" even with no CEP, while any one of the four empty shows the
        // placeholder text and hides both icons.
        if (mStreet.isEmpty() || mNumber.isEmpty() || mDistrict.isEmpty() || mCity.isEmpty()) {
            ivLocation.setVisibility(View.INVISIBLE);
            ivClose.setVisibility(View.INVISIBLE);
            tvAddressFirstLine.setText(R.string.branch_address_first_line);
            tvAddressSecondLine.setText(R.string.branch_address_second_line);
        } else {
            ivLocation.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.VISIBLE);
            tvAddressFirstLine.setText(String.format("%s, %s", mStreet, mNumber));
            tvAddressSecondLine.setText(String.format("%s - %s", mDistrict, mCity));
        }

        // Runs on every resume, including the first after onCreate, so the list reflects any
        // address chosen on another screen.
        getCustomersBranch();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog is dismissed here because the cancelled request's handlers are the only other
        // code that closes it.
        if (mBranchRequest != null) {
            mBranchRequest.cancel(true);
            mBranchDialog.dismiss();
        }

        // Persists whatever is current, including the "" values left by ivClose, which also drops
        // the launch extras. A cleared address therefore stays cleared on the next resume.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cep", mCEP);
        editor.putString("street", mStreet);
        editor.putString("number", mNumber);
        editor.putString("complement", mComplement);
        editor.putString("district", mDistrict);
        editor.putString("city", mCity);
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.branch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the same address screen as tapping the address header.
            case R.id.action_new_address:
                Intent i = new Intent(BranchActivity.this, BranchAddressActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setViewToolbar() {
        // Get the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.branch_toolbar);

        // Set the title colors.
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);

        // Get the drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // Find our drawer view
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Inflate the drawer items
        mNavigationView.inflateMenu(R.menu.drawer);
        // Hidden every time the drawer menu is inflated; index 3 therefore remains the login entry
        // used elsewhere.
        mNavigationView.getMenu().getItem(2).setVisible(false);

        // The toggle links the toolbar's menu button to the drawer; syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    private void setViewListeners() {
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // Close drawer when item is tapped.
                        mDrawerLayout.closeDrawers();

                        // Each case returns true afterwards, so the tapped item is marked selected
                        // even when only a dialog opens.
                        switch (menuItem.getItemId()) {
                            case R.id.meu_perfil:
                                // While logged in, "meu_perfil" goes to UserSignUpActivity through
                                // DESTINATION_MY_PROFILE. Otherwise it asks first and then opens
                                // LoginActivity with DESTINATION_RETURN.
                                if (isLoggedIn()) {
                                    openLoginAndContinue(Constants.DESTINATION_MY_PROFILE);
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BranchActivity.this);
                                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                                            .setMessage(R.string.alert_login_my_profile_msg)
                                            .setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(android.content.DialogInterface dialog, int which) {
                                                    openLoginAndContinue(Constants.DESTINATION_RETURN);
                                                }
                                            })
                                            .setNegativeButton(R.string.no, null);
                                    builder.create().show();
                                }
                                break;
                            case R.id.meus_pedidos:
                                // Orders need a login; when logged out the user is asked, and Yes
                                // opens login with the orders destination so it can continue
                                // there.
                                if (isLoggedIn()) {
                                    // Call My Orders
                                    Intent i = new Intent(getApplicationContext(), MyOrdersActivity.class);
                                    startActivity(i);
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BranchActivity.this);
                                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                                            .setMessage(R.string.alert_login_my_orders_msg)
                                            .setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {

                                                public void onClick(android.content.DialogInterface dialog, int which) {
                                                    openLoginAndContinue(Constants.DESTINATION_MY_ORDERS);
                                                }

                                            })
                                            .setNegativeButton(R.string.no, null);
                                    builder.create().show();
                                }
                                break;
                            // The same menu entry acts as login or logout depending on the stored
                            // user id.
                            case R.id.login:
                                loginOrLogout();
                                break;
                        }
                        return true;
                    }
                });

        // Tapping the address area opens the address screen; the new address is read back in
        // onResume.
        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BranchActivity.this, BranchAddressActivity.class);
                startActivity(i);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the header to the placeholder state, as onResume does for an incomplete
                // address.
                ivLocation.setVisibility(View.INVISIBLE);
                ivClose.setVisibility(View.INVISIBLE);
                tvAddressFirstLine.setText(R.string.branch_address_first_line);
                tvAddressSecondLine.setText(R.string.branch_address_second_line);

                mCEP = "";
                mStreet = "";
                mNumber = "";
                mComplement = "";
                mDistrict = "";
                mCity = "";
                // Removing the extras makes the next onResume fall back to prefs, which onPause
                // will have filled with these blanks.
                for (String key : new String[]{"cep", "street", "number", "complement", "district", "city"}) {
                    getIntent().removeExtra(key);
                }

                // With mDistrict now "", the request omits the district and the list comes back
                // without region headers.
                getCustomersBranch();
            }
        });
    }

    private void getCustomersBranch() {
        // A new client is built per call; only the returned handle is kept, for cancellation in
        // onPause.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(Constants.WS_REQUEST_TIMEOUT);

        String url = Constants.getGetCustomersBranch();
        // Any URL without that host fragment is flagged with a toast, so a non-production endpoint
        // is visible on screen.
        if (!url.contains("4approachservices")) {
            Toast.makeText(this, "Staging", Toast.LENGTH_LONG).show();
        }

        // Kept both as a final local for the handlers and in mBranchDialog for onPause; a later
        // call replaces the field but each handler still closes its own dialog.
        final ProgressDialog mDialog = ProgressDialog.show(this, "", getResources().getString(R.string.wait_dialog_msg), true);
        mBranchDialog = mDialog;

        // The body is {"branchCode":""} with "district" added only when one is known, e.g.
        // {"branchCode":"","district":"D"}.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("branchCode", "");
            if (!mDistrict.isEmpty()) {
                jsonParams.put("district", mDistrict);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is sent as UTF-8 so accented district names reach the server intact.
        StringEntity postData = new StringEntity(jsonParams.toString(), "UTF-8");
        postData.setContentType("text/plain");
        httpClient.addHeader("Content-type", "application/json");

        // Handlers run after the request completes; each path cancels mDialog so the wait dialog
        // never outlives the reply.
        mBranchRequest = httpClient.post(this, url, postData, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResponse) {
                Log.i("GetCustomersBranch", "success: " + jsonResponse);

                try {
                    JSONObject jsonReturn;
                    mGson = new Gson();

                    // A reply without this object throws JSONException and lands in the catch
                    // below, like a missing "data" entry.
                    jsonReturn = jsonResponse.getJSONObject("GetCustomersBranchResult");
                    if (!jsonReturn.has("state")) {
                        mDialog.cancel();
                        Toast.makeText(getApplication(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // API return an error.
                    if (jsonReturn.getInt("state") != 1) {
                        // Only state 1 counts as success; any other value shows the server's
                        // message and leaves the current adapter untouched.
                        mDialog.cancel();
                        Toast.makeText(getApplication(), jsonReturn.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Rows mix headers and customers: with a district, two in-region and one
                    // out-of-region customer give header, customer, customer, header, customer,
                    // five rows in all.
                    ArrayList<Branch> branchList = new ArrayList<>();
                    // data[0] holds the customers serving the district and data[1] those that
                    // don't. If either entry is missing, a JSONException is thrown, the dialog is
                    // cancelled and the wrong-format message shown.
                    JSONArray jsonArrayInRegion = jsonReturn.getJSONArray("data").getJSONObject(0).getJSONArray("customers");
                    JSONArray jsonArrayOutRegion = jsonReturn.getJSONArray("data").getJSONObject(1).getJSONArray("customers");

                    // An empty array adds neither its header nor rows, so a section with no
                    // customers is not shown at all.
                    if (jsonArrayInRegion.length() > 0) {
                        // Headers (type 1) appear only when a district was sent; without one both
                        // arrays are simply concatenated as customer rows.
                        if (!mDistrict.isEmpty()) {
                            branchList.add(new Branch(1, R.string.serve_your_region));
                        }
                        fillCustomers(jsonArrayInRegion, branchList);
                    }

                    if (jsonArrayOutRegion.length() > 0) {
                        if (!mDistrict.isEmpty()) {
                            branchList.add(new Branch(1, R.string.not_serve_your_region));
                        }
                        fillCustomers(jsonArrayOutRegion, branchList);
                    }

                    // Create adapter with the branch list.
                    BranchAdapter adapter = new BranchAdapter(getApplication(), branchList);

                    // Set the adapter on the RecyclerView.
                    mRecyclerView.setAdapter(adapter);
                    mDialog.cancel();

                } catch (JSONException e) {
                    mDialog.cancel();
                    e.printStackTrace();
                    Toast.makeText(getApplication(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Called when the server answers with an error status and a JSON body, or the
                // connection fails.
                Log.i("GetCustomersBranch", "error: " + throwable.getMessage());
                mDialog.cancel();
                Toast.makeText(getApplication(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                // Same handling for error replies whose body is not JSON.
                Log.i("GetCustomersBranch", "error: " + throwable.getMessage());
                mDialog.cancel();
                Toast.makeText(getApplication(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends one type-2 row per JSON object, in array order, converting each through mGson; needs
     * mGson set first and throws JSONException on a non-object entry, leaving rows already added
     * in branchList.
     */
    public void fillCustomers(JSONArray jsonCustomers, ArrayList<Branch> branchList) throws JSONException {
        for (int i = 0; i < jsonCustomers.length(); i++) {
            JSONObject jsonCustomer = jsonCustomers.getJSONObject(i);
            // Gson maps the object's fields onto Customer by name; fields absent from the JSON
            // keep Customer's defaults.
            Customer customer = mGson.fromJson(jsonCustomer.toString(), Customer.class);
            branchList.add(new Branch(2, customer));
        }
    }

    /**
     * Logout clears both the Facebook session and the stored profile; login opens the login screen
     * and returns here afterwards.
     */
    public void loginOrLogout() {
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("KEY_USER_NAME", "");
            editor.putString("KEY_USER_EMAIL", "");
            editor.putString("KEY_USER_PHONE", "");
            // Writing 0 makes isLoggedIn false, since it requires an id above zero.
            editor.putLong("KEY_USER_ID", 0L);
            editor.putString("KEY_USER_FACEBOOK_ID", "");
            editor.apply();

            // Updated directly because no onResume follows a logout done on this screen.
            MenuItem loginMenuItem = mNavigationView.getMenu().getItem(3);
            loginMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drawer_login, null));
            loginMenuItem.setTitle(getResources().getString(R.string.login_drawer_title));
        } else {
            // Call login
            openLoginAndContinue(Constants.DESTINATION_RETURN);
        }
    }

    /**
     * A missing key reads as 0, so a fresh install counts as logged out.
     */
    protected boolean isLoggedIn() {
        return (prefs.getLong("KEY_USER_ID",
                0) > 0);
    }

    /**
     * The destination travels as KEY_GO_MY_ORDERS_EXTRA. The values used here are 0 (profile or
     * login), 1 (my orders) and 3 (profile while logged in). Only 3 switches the target to
     * UserSignUpActivity.
     */
    public void openLoginAndContinue(int destination) {
        Class<?> loginClass = LoginActivity.class;
        if (destination == Constants.DESTINATION_MY_PROFILE) {
            loginClass = UserSignUpActivity.class;
        }
        Intent i = new Intent(BranchActivity.this, loginClass);
        // Every destination travels under this one key, not only the orders one.
        i.putExtra("KEY_GO_MY_ORDERS_EXTRA", destination);
        startActivity(i);
    }
}
