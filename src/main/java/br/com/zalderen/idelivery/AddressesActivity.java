/*
 * Lists the user's saved addresses and lets them pick one for the current order. Each resume takes
 * the application's address list, installs the list's tap handlers and posts a request for the
 * user's addresses. The response refills that same list, sets the order's delivery fee and
 * attaches a new adapter. Tapping an address inside the delivery area stores it on the order and
 * opens the payment-method screen. A result with no non-take-away address opens the new-address
 * screen the first time, and an entry missing phone, area code or email opens the sign-up screen.
 */
package br.com.zalderen.idelivery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.zalderen.idelivery.adapters.AddressesAdapter;
import br.com.zalderen.idelivery.entities.Address;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddressesActivity extends ActionBarActivity {

	private StickyListHeadersListView mList;
	private AddressesAdapter mAdapter;
	/**
	 * After onResume this is the application's own list, not a copy, so clearing and refilling it
	 * in getAddresses also changes app.addresses.
	 */
	private ArrayList<Address> mAddresses;

	/**
	 * Item taps only act while this is false.
	 */
	private boolean mSelectionMode = false;
	/**
	 * Lets an empty or take-away-only result open the new-address screen just once; coming back
	 * here fetches again, and this flag makes that later result show the list instead of reopening
	 * the form.
	 */
	private boolean mCallNewAddress=true;//por causa do refresh que chama onResume
	// The addresses request and its dialog, ended when the screen pauses; onResume asks again.
	private RequestHandle mAddressesRequest;
	private ProgressDialog mAddressesDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adresses);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((IDApplication) getApplication())
				.assertData(getApplicationContext());

		// initialize a new one:
		mAddresses = new ArrayList<Address>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IDApplication app = (IDApplication) getApplication();
		app.assertData(getApplicationContext());
		// Replaces the empty list made in onCreate with the shared one before initView starts the
		// fetch that fills it.
		mAddresses = app.addresses;
		initView();

		// Runs before the request returns, so the menu reflects the list as it is now; the success
		// path invalidates the menu again once addresses arrive.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handle and dialog are assigned together in getAddresses, so a non-null handle means
		// the dialog exists; cancel(true) allows the running request to be interrupted.
		if (mAddressesRequest != null) {
			mAddressesRequest.cancel(true);
			mAddressesDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.adresses, menu);

		if (menu != null) {
			MenuItem mnuAdd = menu.findItem(R.id.action_add);
			MenuItem mnuEdit = menu.findItem(R.id.action_edit);

			// Exactly one of add and edit is visible: edit when at least one address exists, add
			// when the list is null or empty.
			if (mAddresses != null && !mAddresses.isEmpty()) {
				mnuAdd.setVisible(false);
				mnuEdit.setVisible(true);
			} else {
				mnuAdd.setVisible(true);
				mnuEdit.setVisible(false);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Home falls through to the superclass after going back, while add and edit return true to
		// consume the event.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_add:
			openNewAddress();
			return true;
		case R.id.action_edit:
			editSelectedAddress();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called on every resume, so the listeners are set again and a new fetch starts each time.
	 */
	private void initView() {
		mList = (StickyListHeadersListView) findViewById(R.id.addresses_list);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				if (!mSelectionMode) {
					IDApplication app = (IDApplication) getApplication();

					// The position indexes mAddresses directly, the same list the adapter was
					// built from.
					Address address = mAddresses.get(position);

					// An address outside the delivery area only shows an alert and is never set on
					// the order.
					if (address.isDeliveryArea == false) {
						new AlertDialog.Builder(AddressesActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(R.string.delivery_not_delivery)
								.setPositiveButton(R.string.ok, null).show();

						return;
					}

					app.order.setAddress(address);

					Intent i = new Intent(getApplicationContext(),
							PaymentMethodActivity.class);
					i.putExtra("takeAway", address.takeAway);
					startActivity(i);

				}
			}
		});

		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves long presses unhandled.
				return false;
			}
		});

		getAddresses();
	}

	private void refreshView() {
		getAddresses();
	}

	@SuppressWarnings("deprecation")
	private void getAddresses() {
		// Same preferences file and key that BaseActivity.isLoggedIn reads; a missing id is sent
		// as 0.
		SharedPreferences sharedPrefs = getSharedPreferences(
				"br.com.zalderen.idelivery.PREFS_NAME", 0);
		String endpoint = Constants.getGetAddressesURL();

		final ProgressDialog d = ProgressDialog.show(AddressesActivity.this,
				"", getResources().getString(R.string.wait_dialog_msg), true);
		// Kept so onPause can close the dialog along with the request.
		mAddressesDialog = d;

		JSONObject json = new JSONObject();
		try {
			json.put("personId", sharedPrefs.getLong("KEY_USER_ID", 0));
			if(!"YOUR_CNPJ".isEmpty()){
				json.put("cnpj", "YOUR_CNPJ");
			} else {
				json.put("cnpj", Constants.getCustomerCNPJ(this));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The body is the JSON text; post below is given application/json as its content type.
		StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		entity.setContentType("text/plain");

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.WS_REQUEST_TIMEOUT);

		client.addHeader("Content-type", "application/json");
		client.addHeader("appVersion", "2.0.2");
		client.addHeader("OSVersion", Constants.getOsVersion());
		client.addHeader("brandVersion", "android");
		// A stored id of "-1" is sent as an empty header value.
		client.addHeader("userId", Constants.getUserId(getBaseContext()).equals("-1")?"":Constants.getUserId(getBaseContext()));
		final AddressesActivity activity = this;
		mAddressesRequest = client.post(this, endpoint, entity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						Log.i("GetAddresses", "success: " + json);
						// Closed first so the dialog goes away on every success path, including
						// the error returns below.
						d.cancel();

						try {
							JSONObject resultObject = json
									.getJSONObject("GetAddressesResult");
							// Both error returns happen before mAddresses.clear(), so the list
							// keeps its previous contents.
							if (!resultObject.has("state")) {
								Toast.makeText(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.wrong_json_format),
										Toast.LENGTH_SHORT).show();
								return;
							} else if (resultObject.getInt("state") != 1) {
								String message = resultObject
										.getString("message");
								Toast.makeText(getApplicationContext(), message,
										Toast.LENGTH_SHORT).show();
								return;
							}

							// Clears the application's list as well, since both names refer to one
							// object.
							mAddresses.clear();
							JSONArray data = resultObject.getJSONArray("data");
							// Counts non-take-away addresses; for example two entries with one
							// take-away give cont = 1, which takes the list branch below.
							int cont=0;
							boolean askedToComplete = false;
							if (data.length() > 0) {

								for (int i = 0; i < data.length(); i++) {
									JSONObject obj = data.getJSONObject(i);

									// The first address with an empty phone, area code or email
									// starts the sign-up screen, once per response.
									if(!askedToComplete && (obj.getString("deliveryDDDPhone").isEmpty() || obj.getString("deliveryPhone").isEmpty() || obj.getString("deliveryEmail").isEmpty())){
										Toast.makeText(getApplicationContext(), "Por favor, complete seu cadastro", Toast.LENGTH_LONG).show();
										proceedToUserSignUpFacebook(obj.getString("deliveryDDDPhone"),obj.getString("deliveryPhone"),obj.getString("deliveryEmail"));
										askedToComplete = true;
									}

									Address addr = new Address();
									addr.addressId = obj.getString("addressId");
									addr.city = obj.getString("city");
									addr.complement = obj.getString("complement");
									addr.deliverySubareaDistrict = obj.getString("deliverySubareaDistrict");
									addr.deliverySubareaId = obj.getString("deliverySubareaId");
									addr.district = obj.getString("district");
									// Only the exact string "1" marks the address as deliverable.
									addr.isDeliveryArea = obj.getString(
											"isDeliveryArea").equals("1") ? true
											: false;
									// The fee is parsed only for deliverable addresses, with a
									// comma decimal turned into a dot: "5,50" becomes 5.5.
									if (addr.isDeliveryArea == true)
										addr.deliveryFee = Float.valueOf(obj
												.getString("deliveryFee")
												.replace(",", "."));
									addr.number = obj.getString("number");
									addr.state = obj.getString("state");
									addr.street = obj.getString("street");
									addr.zipCode = obj.getString("zipCode");
									addr.deliveryEmail = obj.getString("deliveryEmail");
									addr.takeAway = obj.getBoolean("takeAway");

									mAddresses.add(addr);
									if (!addr.takeAway)
										cont++;

									// seta valor da entrega
									// default
									IDApplication app = (IDApplication) getApplication();
									// Runs once per entry, so the order ends with the last parsed
									// address's fee: fees 5.0 then 7.5 leave 7.5.
									app.order.setDelivery(addr.deliveryFee);


								}
							}
							// True both for an empty data array and for one holding only take-away
							// addresses; this branch does not invalidate the menu.
							if(cont==0){
								if(mCallNewAddress == true) {
									openNewAddress();
									mCallNewAddress=false;
								}else {
									mAdapter = new AddressesAdapter(
											getApplicationContext(), mAddresses);
									mList.setAdapter(mAdapter);
								}
							}else {
								mAdapter = new AddressesAdapter(
										getApplicationContext(), mAddresses);
								mList.setAdapter(mAdapter);

								// Sets the list again on the fresh adapter and notifies it so the
								// rows draw from the new contents.
								mAdapter.setContent(mAddresses);
								mAdapter.notifyDataSetChanged();

								activity.supportInvalidateOptionsMenu();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Two failure overloads cover JSON and plain-text error bodies; each closes
					// the dialog, logs and shows the same connection message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						d.cancel();
						Log.i("GetAddresses", "error: " + throwable.getMessage());
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.cannot_connect_server),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String s, Throwable throwable) {
						d.cancel();
						Log.i("GetAddresses", "error: " + throwable.getMessage());
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.cannot_connect_server),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void openNewAddress() {
		Intent i = new Intent(this, NewAddressActivity.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void editSelectedAddress() {
			// Always passes 0 as the address position extra.
			Intent i = new Intent(this, NewAddressActivity.class);
			i.putExtra("KEY_ADDRESS_POSITION_EXTRA",
					0);
			startActivity(i);

	}



	/**
	 * Passes the entry's current area code, phone and email, and Constants.DESTINATION_ADDRESSES
	 * as the destination extra.
	 */
	private void proceedToUserSignUpFacebook(String ddd, String telf, String mail) {
		Intent intent = new Intent(this, UserSignUpFacebookActivity.class);
		intent.putExtra("ddd", ddd);
		intent.putExtra("telf", telf);
		intent.putExtra("email", mail);
		intent.putExtra(
				"KEY_GO_MY_ORDERS_EXTRA", Constants.DESTINATION_ADDRESSES);
		startActivity(intent);
	}

}
