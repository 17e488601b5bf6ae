/*
 * Hosts the restaurant menu inside a navigation drawer. onCreate loads the restaurant and wires
 * the drawer and its toggle. It adds the PlaceholderFragment only on a fresh start and looks up
 * the existing one after a recreate; an order-completed message in the intent appears in a
 * snackbar. The search action broadcasts each query change for the menu tabs to filter, and
 * refresh is handed to the fragment. The drawer opens profile, orders or about, or logs in and
 * out, asking for a login first where a user is needed. The login entry's icon and title are
 * updated from the stored login state on every resume.
 */
package br.com.zalderen.idelivery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.zalderen.idelivery.internal.Constants;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

/**
 * The app's home: the restaurant menu in tabs (PlaceholderFragment), the cart, refresh and search
 * actions, and the drawer with profile, orders, about and login or logout.
 */
public class MenuActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle mDrawerToggle;
    private PlaceholderFragment mPlaceholderFragment;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is set up here, before LoginManager is used during logout.
        FacebookSdk.sdkInitialize(getApplicationContext());

        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        setContentView(R.layout.activity_menu);

        // Stores the restaurant and its open state before anything can be added to the cart.
        getRestaurant();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mNavigationView.inflateMenu(R.menu.drawer);
        // The toggle acts both as the drawer listener and as the handler of the home button in
        // onOptionsItemSelected.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setViewListeners();

        // After a recreate, the fragment manager restores the fragment into the container itself;
        // adding a new one as well would stack a second copy, so the existing one is looked up
        // instead.
        if (savedInstanceState == null) {
            mPlaceholderFragment = new PlaceholderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.menu_container, mPlaceholderFragment).commit();
        } else {
            mPlaceholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.menu_container);
        }

        // Shown as BranchActivity shows it: until the user taps FECHAR, on up to eight lines.
        if (getIntent().getStringExtra("orderCompleted") != null) {
            final Snackbar snackbar = Snackbar.make(mDrawerLayout, getIntent().getStringExtra("orderCompleted"), Snackbar.LENGTH_INDEFINITE);
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setMaxLines(8);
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
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer's state is restored, so the toggle icon matches whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so a login or logout done on another screen shows on return.
        showLoginItem();
    }

    /**
     * Index 3 is the login/logout entry of R.menu.drawer, as in BranchActivity.
     */
    private void showLoginItem() {
        MenuItem navMenuItem = mNavigationView.getMenu().getItem(3);
        if (isLoggedIn()) {
            navMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drawer_logout, null));
            navMenuItem.setTitle(getResources().getString(R.string.logout_drawer_title));
        } else {
            navMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drawer_login, null));
            navMenuItem.setTitle(getResources().getString(R.string.login_drawer_title));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query is handled exactly like a text change, through the same
                // broadcast.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each MenuFragment filters its own tab.
                Intent intent = new Intent(Constants.BROADCAST_ACTION_SEARCH_QUERY);
                intent.putExtra(Constants.KEY_QUERY_EXTRA, newText);
                sendBroadcast(intent);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_cart:
                startActivity(new Intent(this, CartActivity.class));
                return true;
            case R.id.action_refresh:
                // Refresh is handled by the fragment, whose return value says whether it consumed
                // the item.
                return mPlaceholderFragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setViewListeners() {
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        mDrawerLayout.closeDrawers();

                        switch (menuItem.getItemId()) {
                            case R.id.meu_perfil:
                                // A logged-in user reaches the profile: openLoginAndContinue sends
                                // DESTINATION_MY_PROFILE to UserSignUpActivity rather than to
                                // login.
                                if (isLoggedIn()) {
                                    openLoginAndContinue(Constants.DESTINATION_MY_PROFILE);
                                } else {
                                    // Without a login, yes opens LoginActivity with
                                    // DESTINATION_RETURN, so after logging in the user comes back
                                    // to this screen, not to the profile.
                                    askLoginAndContinue(R.string.alert_login_my_profile_msg, Constants.DESTINATION_RETURN);
                                }
                                break;
                            case R.id.meus_pedidos:
                                if (isLoggedIn()) {
                                    startActivity(new Intent(getApplicationContext(), MyOrdersActivity.class));
                                } else {
                                    // After a login started here, LoginActivity.proceed opens
                                    // MyOrdersActivity.
                                    askLoginAndContinue(R.string.alert_login_my_orders_msg, Constants.DESTINATION_MY_ORDERS);
                                }
                                break;
                            case R.id.sobre:
                                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                                break;
                            case R.id.login:
                                loginOrLogout();
                                break;
                        }
                        return true;
                    }
                });
    }

    /**
     * No only closes the dialog; yes opens the login or profile screen with the given destination.
     */
    private void askLoginAndContinue(int message, final int destination) {
        new AlertDialog.Builder(MenuActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLoginAndContinue(destination);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Logout forgets the stored user, as BranchActivity does.
     */
    private void loginOrLogout() {
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Constants.KEY_USER_NAME, "");
            editor.putString(Constants.KEY_USER_EMAIL, "");
            editor.putString(Constants.KEY_USER_PHONE, "");
            // Clears each field that LoginActivity stores after a successful login, with the id
            // reset to 0.
            editor.putLong(Constants.KEY_USER_ID, 0L);
            editor.putString(Constants.KEY_USER_FACEBOOK_ID, "");
            editor.apply();

            // Logout stays on this screen, so the drawer entry is switched now instead of waiting
            // for onResume.
            showLoginItem();
        } else {
            openLoginAndContinue(Constants.DESTINATION_RETURN);
        }
    }

    private void openLoginAndContinue(int destination) {
        // Only the profile destination goes to UserSignUpActivity; every other value opens
        // LoginActivity, which reads it in proceed.
        Intent i = new Intent(this, destination == Constants.DESTINATION_MY_PROFILE ? UserSignUpActivity.class : LoginActivity.class);
        i.putExtra(Constants.KEY_LOGIN_DESTINATION_EXTRA, destination);
        startActivity(i);
    }
}
