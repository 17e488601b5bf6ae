/*
 * Lets the user add a new delivery address or edit a stored one, saves it through a web service,
 * and updates the app-wide address list in IDApplication. In one mode, the street, city and
 * district come from a zip-code lookup. In the other, the street is typed and the city, district
 * and subarea are picked from cascading spinners built from the restaurant's deliveryCities map.
 * initView wires the views and, when the intent carries a list index, fillFieldsWithAddress
 * preloads that entry. addAddress validates the form, copies it into mAddress and passes it to
 * sendAddress, which changes the list only after the server reports state 1; mEditAddressPosition
 * decides whether that change appends or updates.
 */
package br.com.zalderen.idelivery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalderen.idelivery.entities.Address;
import br.com.zalderen.idelivery.entities.DeliveryAreas;
import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.entities.SubDeliveryAreas;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NewAddressActivity extends AppCompatActivity {

	/**
	 * The street field is read-only in lookup mode and typed by hand in editable mode.
	 */
	private EditText	etStreet, etNumber, etComplement;
	/**
	 * tvCity and tvDistrict show the lookup result in lookup mode; hasSubareas reads them in both
	 * modes to find the matching delivery area.
	 */
	private TextView	tvCity, tvDistrict, tvDistrictHint;
	private Spinner		spinnerCity, spinnerDistrict, spinnerSubarea;
	/**
	 * llCityDistrict holds the text views and llSpinnerCityDistrict holds the spinners; initView
	 * shows exactly one of them, depending on isEditableAddress.
	 */
	private LinearLayout	llCityDistrict, llSpinnerCityDistrict, llSpinnerSubarea;

	/**
	 * Set to true after a successful lookup or after a stored address is loaded, and set back to
	 * false by any later edit of the zip field.
	 */
	private boolean zipCodeChecked = false;
	/**
	 * Index into mApp.addresses of the entry being edited, or -1 for a new address. fillAddress
	 * can move it from -1 to a freshly appended entry.
	 */
	private int mEditAddressPosition = -1;
	private IDApplication mApp;
	/**
	 * Read once in onCreate and fixed for the life of the screen; it selects manual spinner entry
	 * over zip-lookup entry.
	 */
	private boolean isEditableAddress;
	/**
	 * Form state written by the spinner listeners and filled in by addAddress. For an edit it is a
	 * detached Gson copy of the stored entry.
	 */
	private Address mAddress = new Address();
	/**
	 * Replaced in initView by the restaurant read from shared preferences; its deliveryCities map
	 * drives all three spinners and hasSubareas.
	 */
	private Restaurant rest = new Restaurant();
	public NewAddressActivity() {
		
		super();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);

        mApp = (IDApplication) getApplication();
        mApp.assertData(getApplicationContext());
        // The mode is copied here rather than read later, so a change to the application flag does
        // not affect an open screen.
        isEditableAddress = mApp.isEditableAddress;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing extra gives -1, which the rest of the class treats as adding a new address.
		mEditAddressPosition = getIntent().getIntExtra("KEY_ADDRESS_POSITION_EXTRA", -1);

		// initView reads mApp, isEditableAddress and mEditAddressPosition, so it must run after
		// they are set above.
		initView();
    
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		int id = item.getItemId();
        
		// The action-bar up button empties the shared address list before leaving. The system back
		// button does not pass through here and leaves the list as it is.
		if(id == android.R.id.home) {
			mApp.addresses.clear();
			onBackPressed();
			return true;
		}

        return super.onOptionsItemSelected(item);
        
	}

	@Override
    protected void onResume() {
        
		super.onResume();
		mApp.assertData(getApplicationContext());
        
	}

	private void initView(){

		tvCity			= (TextView) findViewById(R.id.tvCity);
		tvDistrict		= (TextView) findViewById(R.id.tvDistrict);
		tvDistrictHint	= (TextView) findViewById(R.id.tvDistrictHint);
		etStreet		= (EditText) findViewById(R.id.etStreet);
		etNumber		= (EditText) findViewById(R.id.etNumber);
		etComplement	= (EditText) findViewById(R.id.etComplement);
		spinnerCity		= (Spinner) findViewById(R.id.spinnerCity);
		spinnerDistrict	= (Spinner) findViewById(R.id.spinnerDistrict);
		spinnerSubarea	= (Spinner) findViewById(R.id.spinnerSubarea);
		llCityDistrict  = (LinearLayout) findViewById(R.id.llCityDistrict);
		llSpinnerCityDistrict = (LinearLayout) findViewById(R.id.llSpinnerCityDistrict);
		llSpinnerSubarea = (LinearLayout) findViewById(R.id.llSpinnerSubarea);
		Button btCep	= (Button) findViewById(R.id.new_address_cep_bt);
		Button btAdd	= (Button) findViewById(R.id.new_address_add_btn);
		EditText etCep	= (EditText) findViewById(R.id.new_address_cep_et);

		etCep.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change to the zip code invalidates whatever the last lookup filled in, so
				// every derived field, selection and error is reset.
				tvCity.setText("");
				tvDistrict.setText("");
				etStreet.setText("");
				etNumber.setText("");
				etComplement.setText("");
				// Spinner selections are reset only in editable mode, where the spinners are
				// visible and have adapters.
				if (llSpinnerCityDistrict.getVisibility() == View.VISIBLE) {
					spinnerCity.setSelection(0);
					spinnerDistrict.setSelection(0);
				}
				llSpinnerSubarea.setVisibility(View.GONE);
				etStreet.setError(null);
				etNumber.setError(null);
				tvCity.setError(null);
				tvDistrict.setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (zipCodeChecked) {
					zipCodeChecked = false;
				}
			}
		});
		btCep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyBoard();
				getAddressByCep();
			}
		});
		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAddress();
			}
		});

		SharedPreferences prefs = getSharedPreferences("KEY_RESTAURANT_GSON", 0);
		String jsonRestaurant = prefs.getString("KEY_RESTAURANT_GSON", null);
		rest = Restaurant.create(jsonRestaurant);

		// In editable mode, the district row stays hidden until loadCities' listener sees a real
		// city selected.
		if (isEditableAddress) {
			etStreet.setEnabled(true);
			etStreet.setFocusable(true);
			etStreet.setFocusableInTouchMode(true);
			llCityDistrict.setVisibility(View.GONE);
			llSpinnerCityDistrict.setVisibility(View.VISIBLE);
			tvDistrictHint.setVisibility(View.GONE);
			spinnerDistrict.setSelection(0);
			spinnerDistrict.setVisibility(View.GONE);
			llSpinnerSubarea.setVisibility(View.GONE);
			loadCities();
		} else {
			etStreet.setEnabled(false);
			etStreet.setFocusable(false);
			etStreet.setFocusableInTouchMode(false);
			llSpinnerCityDistrict.setVisibility(View.GONE);
			llCityDistrict.setVisibility(View.VISIBLE);
		}

		// This runs after the spinners have adapters, so the index lookups in
		// fillFieldsWithAddress can find their items. The intent's index must be valid in
		// mApp.addresses.
		if (mEditAddressPosition >= 0) {

			fillFieldsWithAddress(mApp.addresses.get(mEditAddressPosition));

		}

	}

	/**
	 * A "Selecione" placeholder is added only when there is more than one city. count starts at
	 * the list's size, so it steps past the placeholder only when there is one. For example, with
	 * cities [A, B] the list is [placeholder, A, B], and a stored city B gives sel = 2; with the
	 * single city [A], a stored city A gives sel = 0.
	 */
	private void loadCities() {

		ArrayList<String> deliverCity = new ArrayList<>();
		if (!rest.deliveryCities.isEmpty()) {
			if (rest.deliveryCities.size() > 1) {
				deliverCity.add("Selecione uma cidade...");
			}
		}
		int count = deliverCity.size();
		int sel = 0;

		for (Map.Entry<String, List<DeliveryAreas>> entry : rest.deliveryCities.entrySet()) {
			deliverCity.add(entry.getKey());
			if (mApp.addresses.size() > 0) {
				// When editing, this matches the city of the edited entry; when adding, it matches
				// the first stored entry. With an empty list, sel stays 0.
				if (entry.getKey().equals(mApp.addresses.get(mEditAddressPosition == -1 ? 0 : mEditAddressPosition).city)) {
					sel = count;
				}
			}
			count++;
		}
		SpinnerDeliveryCitiesAdapter adapterCity = new SpinnerDeliveryCitiesAdapter(getApplicationContext(), 0, deliverCity);
		spinnerCity.setAdapter(adapterCity);
		spinnerCity.setSelection(sel);
		// Spinner also reports its initial selection through this listener, so the district list
		// is built for the preselected city without a tap.
		spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<DeliveryAreas> deliverArea = new ArrayList<>();
				// The placeholder text is stored here too; addAddress later overwrites city from
				// the spinner and rejects the placeholder.
				mAddress.city = (String) parent.getItemAtPosition(position);
				if (!mAddress.city.equals("Selecione uma cidade...")) {
					tvDistrictHint.setVisibility(View.VISIBLE);
					spinnerDistrict.setVisibility(View.VISIBLE);
					// Each non-placeholder item is a key of deliveryCities, because the list was
					// built from its entry set.
					deliverArea.addAll(rest.deliveryCities.get(((String) parent.getItemAtPosition(position))));
					loadAreas(deliverArea);
				} else {
					tvDistrictHint.setVisibility(View.GONE);
					spinnerDistrict.setSelection(0);
					spinnerDistrict.setVisibility(View.GONE);
					llSpinnerSubarea.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void loadAreas(ArrayList<DeliveryAreas> deliverArea) {

		ArrayList<DeliveryAreas> deliverAreas = new ArrayList<>();

		int sel = 0;
		// The placeholder with id "-1" takes index 0, so real area i sits at spinner position i +
		// 1. For example, with areas [X, Y] and a stored district Y, sel = 2. An empty input
		// yields an empty spinner with no placeholder.
		if (deliverArea.size() > 0) {
			DeliveryAreas selAreas = new DeliveryAreas();
			selAreas.deliveryAreaId = "-1";
			selAreas.deliveryAreaDistrict = "Selecione um bairro...";
			deliverAreas.add(selAreas);
			for (int i = 0; i < deliverArea.size(); i++) {
				deliverAreas.add(deliverArea.get(i));
				if (mApp.addresses.size() > 0) {
					// The address being edited, or the first stored one when adding, as in loadCities.
					if (deliverArea.get(i).deliveryAreaDistrict.equals(mApp.addresses.get(mEditAddressPosition == -1 ? 0 : mEditAddressPosition).district)) {
						sel = i + 1;
					}
				}
			}
		}

		SpinnerDeliveryAreasAdapter adapterArea = new SpinnerDeliveryAreasAdapter(getApplicationContext(), 0, deliverAreas);
		spinnerDistrict.setAdapter(adapterArea);
		spinnerDistrict.setSelection(sel);
		spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				DeliveryAreas del = (DeliveryAreas) parent.getItemAtPosition(position);
				// The subarea list is rebuilt for the chosen area with no preselection. When
				// editing, the stored subarea id is then selected again, or index 0 if that id is
				// not in the new list.
				loadSubareas(del, "");
				if (mEditAddressPosition >= 0)
					spinnerSubarea.setSelection(getIndexOfDeliverySubareas(spinnerSubarea, mApp.addresses.get(mEditAddressPosition).deliverySubareaId));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

	}

	private void loadSubareas(DeliveryAreas del, String subAreaId) {

		ArrayList<SubDeliveryAreas> deliverySubarea = new ArrayList<>();
		// Areas without subareas hide the subarea row and clear the id, so a previous area's
		// subarea cannot be saved with this one.
		if (del.deliverySubAreas.size() > 0) {
			llSpinnerSubarea.setVisibility(View.VISIBLE);
			SubDeliveryAreas selAreas = new SubDeliveryAreas();
			// The id "-1" marks the placeholder; addAddress refuses to save while it is selected.
			selAreas.subAreaId = "-1";
			selAreas.subAreaDescription = "Selecione uma região...";
			deliverySubarea.add(selAreas);
			for (int i = 0; i < del.deliverySubAreas.size(); i++) {
				// Each entry is copied into a new object holding id, description and fee, so the
				// spinner never holds the restaurant's own list items.
				SubDeliveryAreas subDelivery = new SubDeliveryAreas();
				subDelivery.subAreaId = del.deliverySubAreas.get(i).subAreaId;
				subDelivery.subAreaDescription = del.deliverySubAreas.get(i).subAreaDescription;
				subDelivery.subAreaDeliveryFee = del.deliverySubAreas.get(i).subAreaDeliveryFee;
				deliverySubarea.add(subDelivery);
			}
			SpinnerDeliverySubareasAdapter adapterSubarea = new SpinnerDeliverySubareasAdapter(getApplicationContext(), 0, deliverySubarea);
			spinnerSubarea.setAdapter(adapterSubarea);
			// The loop selects the item whose id equals subAreaId. If none matches, the spinner
			// stays on the first item set by setAdapter, which is the placeholder.
			if (!subAreaId.isEmpty()) {
				for (SubDeliveryAreas subDelivery : deliverySubarea) {
					if (subDelivery.subAreaId.equals(subAreaId)) {
						spinnerSubarea.setSelection(deliverySubarea.indexOf(subDelivery));
					}
				}
			} else {
				spinnerSubarea.setSelection(0);
			}
			spinnerSubarea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					SubDeliveryAreas subDelivery = (SubDeliveryAreas) parent.getItemAtPosition(position);
					// The placeholder's "-1" is written here as well, and addAddress checks for
					// exactly that value.
					mAddress.deliverySubareaId = subDelivery.subAreaId;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else {
			llSpinnerSubarea.setVisibility(View.GONE);
			// An empty id is later sent as null, which leaves deliverySubareaId out of the
			// request.
			mAddress.deliverySubareaId = "";
		}
	}

	private void hideSoftKeyBoard() {
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The keyboard is hidden only while an input method is taking text, using the window token
		// of the focused view.
		if(imm.isAcceptingText()) {
	        
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
		
	}

	private void getAddressByCep(){
		
		EditText etCep	= (EditText) findViewById(R.id.new_address_cep_et);
		String ADDR_URL = Constants.getGetAddressByCepURL();
		
		// Calling service using async http
		final ProgressDialog dialog = ProgressDialog.show(NewAddressActivity.this, "", 
				getResources().getString(R.string.wait_dialog_msg), true);
		
		// The request body is {cep, cnpj}, with cep taken verbatim from the zip field.
		JSONObject jo = new JSONObject();
		try {

			jo.put("cep", etCep.getText().toString());
			if (!"00000000000000".isEmpty()) {
				jo.put("cnpj", "00000000000000");
			} else {
				jo.put("cnpj", Constants.getCustomerCNPJ(this));
			}

		} catch (JSONException e) {
			
			e.printStackTrace();

		}
		
		// The body is encoded as UTF-8, and the Content-type header and post argument mark it as
		// JSON.
		StringEntity se = new StringEntity(jo.toString(), "UTF-8");

		se.setContentType("text/plain");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.WS_REQUEST_TIMEOUT);
		client.addHeader("Content-type", "application/json");
		client.addHeader("appVersion", "2.0.2");
		client.addHeader("OSVersion", Constants.getOsVersion());
		client.addHeader("brandVersion", "android");
		// The userId header is empty when the stored user id is the "-1" marker, and holds the id
		// otherwise.
		client.addHeader("userId", (Constants.
				getUserId(getBaseContext()).equals("-1") ? 
				"" : Constants.getUserId(getBaseContext())));
		client.post(this, ADDR_URL, se, "application/json", new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				// called when response HTTP status is "200 OK"
				Log.i("GetAddress", "success: " + response.toString());
				dialog.cancel();
					
				try {
					
					// A reply without GetAddressResult, or with a state that is not an int, throws
					// JSONException and only logs the trace; the dialog is already cancelled
					// above.
					response = response.getJSONObject("GetAddressResult");
					if (!response.has("state")) {
						
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.wrong_json_format),
								Toast.LENGTH_SHORT).show();
						return;
						
					}

					int state = response.getInt("state");
					if (state == 1) { // State is ok

						// fillAddress runs after this flag is set, and it changes only fields
						// other than the zip, so the watcher does not clear the flag again.
						zipCodeChecked = true;
						fillAddress(response.getJSONObject("data"));

					} else {

						// Any state other than 1 shows the server's message and leaves the form
						// unchanged.
						Toast.makeText(getApplicationContext(),
								       response.getString("message"),
								       Toast.LENGTH_LONG).show();

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}
					
			}
				
			// Called when the error reply body parses as JSON; the overload below handles a
			// plain-text body. Both cancel the dialog and show a message built from the throwable.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				// called when the request fails
				Log.i("GetAddress", "error: " +	throwable.getMessage());
				dialog.cancel();
				Toast.makeText(getApplicationContext(), 
							   Constants.getServiceErrorMessage(throwable, getApplicationContext()), 
							   Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {

				// called when the request fails
				Log.i("GetAddress", "error: " +	throwable.getMessage());
				dialog.cancel();
				Toast.makeText(getApplicationContext(), 
							   Constants.getServiceErrorMessage(throwable, getApplicationContext()), 
							   Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}

	/**
	 * When adding, it appends an Address holding only the district and moves the position from -1
	 * to that new entry's index. A later save then updates that entry instead of appending.
	 */
	private void fillAddress(JSONObject data) {
		
		etStreet.setError(null);
		etNumber.setError(null);
		tvCity.setError(null);
		tvDistrict.setError(null);
		
		try {
			
			// A new zip code means a new address, so number and complement from any earlier entry
			// are cleared.
			etNumber.setText("");
			etComplement.setText("");
			// The stored entry's district is updated right away, before any save, because
			// loadCities and loadAreas match their preselection against mApp.addresses.
			if (mEditAddressPosition >= 0) {
				mApp.addresses.get(mEditAddressPosition).district = data.getString("district");
			} else {
				mEditAddressPosition = mApp.addresses.size();
				Address a = new Address();
				a.district = data.getString("district");
				mApp.addresses.add(a);
			}
			etStreet.setText(data.getString("street"));
			tvCity.setText(data.getString("city"));
			tvDistrict.setText(data.getString("district"));
			// In lookup mode the spinners have no adapter, so their count is 0, the index lookup
			// returns 0 and nothing else happens.
			spinnerCity.setSelection(getIndexOfDeliveryCity(spinnerCity, data.getString("city")));
			spinnerDistrict.setSelection(getIndexOfDeliveryAreas(spinnerDistrict, data.getString("district")));
			// The empty id means no subarea is preselected after a lookup.
			hasSubareas("");

		} catch (JSONException e1) {
			
			e1.printStackTrace();
			
		}
		
	}
	
	private void addAddress(){
		
		EditText etCep	= (EditText) findViewById(R.id.new_address_cep_et);
		Address address;
		
		// Checks run in order, and only the first empty field gets an error message before
		// returning.
		if(etStreet.getText().toString().equals("")){
			
			etStreet.setError(getResources().getString(R.string.fill_this_field));
			return;
			
		}
			
			if(etNumber.getText().toString().equals("")){
				
				etNumber.setError(getResources().getString(R.string.fill_this_field));
				return;
				
			}
		
		// City and district come from the text fields when not editable, otherwise from the spinners
		if (!isEditableAddress) {

			// In lookup mode city and district come only from the zip lookup, so an empty text
			// view means no successful lookup yet.
			if(tvCity.getText().toString().isEmpty()){

				tvCity.setError(getResources().getString(R.string.fill_this_field));
				return;

			}

			if(tvDistrict.getText().toString().isEmpty()){

				tvDistrict.setError(getResources().getString(R.string.fill_this_field));
				return;

			}

		} else {

			// The city placeholder exists only when there are two or more cities, so with one city
			// this check always passes. A district counts as missing if position 0 or the
			// placeholder id "-1" is selected.
			if (((String) spinnerCity.getSelectedItem()).contains("Selecione")) {

				Toast.makeText(this, getResources().getString(R.string.select_city), Toast.LENGTH_LONG).show();
				return;

			} else
			if (spinnerDistrict.getSelectedItemPosition() == 0 || ((DeliveryAreas) spinnerDistrict.getSelectedItem()).deliveryAreaId.equals("-1")) {

				Toast.makeText(this, getResources().getString(R.string.select_area), Toast.LENGTH_LONG).show();
				return;

			}

		}
		
		if (mAddress != null) {

			// For an edit this is the Gson copy from fillFieldsWithAddress, so its addressId and
			// subarea id carry over to the request.
			address = mAddress;

		} else {

			address = new Address();

		}

		// A "-1" here means the subarea row is showing its placeholder; an area with no subareas
		// has set the id to "" instead.
		if (address.deliverySubareaId.equals("-1")) {

			Toast.makeText(this, getResources().getString(R.string.select_subarea), Toast.LENGTH_LONG).show();
			return;

		}

		// Every field is written into the working object just before sending; the stored list
		// entry changes only in sendAddress after a successful save.
		if (!isEditableAddress) {

			address.city = tvCity.getText().toString();
			address.district = tvDistrict.getText().toString();

		} else {

			address.city = (String) this.spinnerCity.getSelectedItem();
			address.district = ((DeliveryAreas) this.spinnerDistrict.getSelectedItem()).deliveryAreaDistrict;

		}
		address.complement = etComplement.getText().toString();
		address.number = etNumber.getText().toString();
		address.street = etStreet.getText().toString();
		address.zipCode = etCep.getText().toString();

		sendAddress(address);
		
	}

	private void sendAddress(final Address address) {

		// The person id comes from the app's private preferences, not from the restaurant
		// preferences read in initView.
		SharedPreferences prefs = getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", Context.MODE_PRIVATE);
		String ADD_ADDR_URL = Constants.getAddAddressURL();
		
		// Calling service using async http
		final ProgressDialog dialog = ProgressDialog.show(NewAddressActivity.this, "", 
				getResources().getString(R.string.wait_dialog_msg), true);
		
		JSONObject jo = new JSONObject();
		JSONObject jAddress = new JSONObject();
		
		try {
			
			// Putting a null value leaves the key out of the request
			if (address.addressId.isEmpty()) {

				jAddress.put("addressId", null);

			} else {

				jAddress.put("addressId", String.valueOf(address.addressId));

			}
			jAddress.put("street", String.valueOf(address.street));
			// An empty zip code is sent as an empty string, not left out as addressId and
			// deliverySubareaId can be.
			jAddress.put("zipCode", address.zipCode.isEmpty()? "" : String.valueOf(address.zipCode));
			jAddress.put("number", String.valueOf(address.number));
			jAddress.put("city", String.valueOf(address.city));
			jAddress.put("district", String.valueOf(address.district));
			jAddress.put("complement", String.valueOf(address.complement));
			jAddress.put("deliverySubareaId", ((address.deliverySubareaId.isEmpty()) ? null : String.valueOf(address.deliverySubareaId)));
			jo.put("address", jAddress);
			// A missing KEY_USER_ID gives 0, which is sent as the string "0".
			jo.put("personId", String.valueOf(prefs.getLong("KEY_USER_ID", 0)));
			if (!"00000000000000".isEmpty()) {
				jo.put("cnpj", "00000000000000");
			} else {
				jo.put("cnpj", Constants.getCustomerCNPJ(this));
			}

		} catch (JSONException e) {
			
			e.printStackTrace();

		}
		
		StringEntity se = new StringEntity(jo.toString(), "UTF-8");
		se.setContentType("text/plain");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.WS_REQUEST_TIMEOUT);
		client.addHeader("Content-type", "application/json");
		client.addHeader("appVersion", "2.0.2");
		client.addHeader("OSVersion", Constants.getOsVersion());
		client.addHeader("brandVersion", "android");
		client.addHeader("userId", (Constants.
				getUserId(getBaseContext()).equals("-1") ? 
				"" : Constants.getUserId(getBaseContext())));
		client.post(this, ADD_ADDR_URL, se, "application/json", new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				// called when response HTTP status is "200 OK"
				Log.i("AddAddress", "success: " + response.toString());
				dialog.cancel();
					
				try {
					
					// The reply must hold AddAddressResult with an int state. Otherwise the
					// JSONException is only logged, and the screen stays open with no message.
					response = response.getJSONObject("AddAddressResult");
					if (!response.has("state")) {
						
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.wrong_json_format),
								Toast.LENGTH_SHORT).show();
						return;
						
					}

					int state = response.getInt("state");
					// A new address appends the sent object. An edit copies the listed fields into
					// the stored entry, which is left as it was when the save fails. Either way the
					// screen then closes.
					if (state == 1) { // State is ok

						// The position is still below zero only for a new address with no
						// successful zip lookup on this screen. After a lookup, fillAddress has
						// already appended an entry, and this branch updates it.
						if (mEditAddressPosition < 0)
							mApp.addresses.add(address);
						else {
							mApp.addresses.get(mEditAddressPosition).city = address.city;
							mApp.addresses.get(mEditAddressPosition).complement = address.complement;
							mApp.addresses.get(mEditAddressPosition).district = address.district;
							mApp.addresses.get(mEditAddressPosition).number = address.number;
							mApp.addresses.get(mEditAddressPosition).street = address.street;
							mApp.addresses.get(mEditAddressPosition).zipCode = address.zipCode;
							mApp.addresses.get(mEditAddressPosition).deliverySubareaId = address.deliverySubareaId;
						}
						onBackPressed();

					} else {

						Toast.makeText(getApplicationContext(),
								       response.getString("message"),
								       Toast.LENGTH_SHORT).show();

					}

				} catch (JSONException e) {

					e.printStackTrace();

				}
					
			}
				
			// Both failure overloads show the same fixed cannot-connect message, unlike the
			// lookup, which builds its message from the throwable.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				// called when the request fails
				Log.i("AddAddress", "error: " + throwable.toString());
				dialog.cancel();
				Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.cannot_connect_server),
						Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {

				// called when the request fails
				Log.i("AddAddress", "error: " + throwable.toString());
				dialog.cancel();
				Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.cannot_connect_server),
						Toast.LENGTH_SHORT).show();
				
			}
		});
		
	}

	/**
	 * Fills the form from a stored entry. mAddress becomes a copy of that list element, so the
	 * form and the spinner listeners change the stored entry only once the save succeeds.
	 */
	private void fillFieldsWithAddress(Address address) {

		mAddress = new Gson().fromJson(new Gson().toJson(address), Address.class);
		EditText etCep	= (EditText) findViewById(R.id.new_address_cep_et);
		// The zip must be set first: its watcher clears street, number, complement, city and
		// district and hides the subarea row. Setting it after the fields below would wipe them.
		etCep.setText(address.zipCode);
		etStreet.setText(address.street);
		etNumber.setText(address.number);
		etComplement.setText(address.complement);
		tvCity.setText(address.city);
		tvDistrict.setText(address.district);
		// In lookup mode the spinners have no adapter, so these selections fall back to index 0
		// and do nothing.
		spinnerCity.setSelection(getIndexOfDeliveryCity(spinnerCity, address.city));
		spinnerDistrict.setSelection(getIndexOfDeliveryAreas(spinnerDistrict, address.district));
		// The stored subarea id is passed on so loadSubareas can preselect it.
		hasSubareas(address.deliverySubareaId);
		// Set last, because the watcher's afterTextChanged cleared the flag when the zip text was
		// set above.
		zipCodeChecked = true;

	}

	/**
	 * Matches tvCity, then tvDistrict, case-insensitively against the areas of the matched city and
	 * loads the subareas of the match. The break ends only the scan of that city's list. With no
	 * match, the subarea row is hidden.
	 */
	private void hasSubareas(String subAreaId) {

		boolean hasSubarea = false;
		if (!rest.deliveryCities.isEmpty()) {

			for (String city : rest.deliveryCities.keySet()) {

				// The city name and area district are compared case-insensitively here, whereas
				// the getIndexOf helpers below use exact equals.
				if (tvCity.getText().toString().equalsIgnoreCase(city)) {

					for (final DeliveryAreas deliveryAreas : rest.deliveryCities.get(city)) {

						if (tvDistrict.getText().toString().equalsIgnoreCase(deliveryAreas.deliveryAreaDistrict)) {

							hasSubarea = true;
							loadSubareas(deliveryAreas, subAreaId);
							break;

						}
					}
				}
			}
		}
		if (!hasSubarea)
			llSpinnerSubarea.setVisibility(View.GONE);
	}

	/**
	 * Returns the first item equal to cityName, or 0 when none matches. Index 0 is the placeholder
	 * with two or more cities, but the only real city when there is just one.
	 */
	private int getIndexOfDeliveryCity(Spinner spinnerCity, String cityName) {

		for(int i = 0; i < spinnerCity.getCount(); i++){

			if(spinnerCity.getItemAtPosition(i).equals(cityName)){
				return i;
			}
		}

		return 0;
	}

	/**
	 * Returns 0 when no district matches, which selects the "-1" placeholder whenever the list is
	 * not empty.
	 */
	private int getIndexOfDeliveryAreas(Spinner spinnerDistrict, String districtName) {

		for(int i = 0; i < spinnerDistrict.getCount(); i++){

			if(((DeliveryAreas) spinnerDistrict.getItemAtPosition(i)).deliveryAreaDistrict.equals(districtName)){
                return i;
			}
		}

		return 0;
	}

	/**
	 * Returns 0 when the id is absent, and so falls back to the subarea placeholder.
	 */
	private int getIndexOfDeliverySubareas(Spinner spinnerSubarea, String subAreaID) {

		for(int i = 0; i < spinnerSubarea.getCount(); i++){

			if(((SubDeliveryAreas) spinnerSubarea.getItemAtPosition(i)).subAreaId.equals(subAreaID)){
				return i;
			}
		}

		return 0;
	}

	/**
	 * No items are added; the only action handled is the home button enabled in onCreate.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Renders the city names with the payment-method spinner row layout. The list passed in is
	 * also the one given to ArrayAdapter, so getCount matches the items the spinner returns.
	 */
	public class SpinnerDeliveryCitiesAdapter extends ArrayAdapter {

		private ArrayList<String> deliverCity;

		@SuppressWarnings("unchecked")
		SpinnerDeliveryCitiesAdapter(Context context, int textViewResourceId, ArrayList<String> deliverCity) {
			super(context, textViewResourceId, deliverCity);
			this.deliverCity = deliverCity;
		}

		/**
		 * A new row is inflated on every call and convertView is never reused. The same view
		 * serves both the closed spinner and its dropdown.
		 */
		View getCustomView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater  = getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.activity_payment_method_spinner, parent, false);

			TextView main_text = mySpinner.findViewById(R.id.payment_text);

			main_text.setText(deliverCity.get(position));


			return mySpinner;
		}

		@Override
		public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		@NonNull
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public int getCount() {

			return deliverCity.size();
		}
	}

	/**
	 * Like the city adapter, but each row shows the area's district name and the items are
	 * DeliveryAreas objects, which the listeners and getIndexOfDeliveryAreas cast back.
	 */
	public class SpinnerDeliveryAreasAdapter extends ArrayAdapter {

		private ArrayList<DeliveryAreas> deliverArea;

		@SuppressWarnings("unchecked")
		SpinnerDeliveryAreasAdapter(Context context, int textViewResourceId, ArrayList<DeliveryAreas> deliverArea) {
			super(context, textViewResourceId, deliverArea);
			this.deliverArea = deliverArea;
		}

		View getCustomView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater  = getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.activity_payment_method_spinner, parent, false);

			TextView main_text = mySpinner.findViewById(R.id.payment_text);

			main_text.setText(deliverArea.get(position).deliveryAreaDistrict);


			return mySpinner;
		}

		@Override
		public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		@NonNull
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public int getCount() {

			return deliverArea.size();
		}
	}

	/**
	 * Like the area adapter, but each row shows the subarea description;
	 * getIndexOfDeliverySubareas and the subarea listener cast items back to SubDeliveryAreas.
	 */
	public class SpinnerDeliverySubareasAdapter extends ArrayAdapter {

		private ArrayList<SubDeliveryAreas> deliverSubarea;

		@SuppressWarnings("unchecked")
		SpinnerDeliverySubareasAdapter(Context context, int textViewResourceId, ArrayList<SubDeliveryAreas> deliverSubarea) {
			super(context, textViewResourceId, deliverSubarea);
			this.deliverSubarea = deliverSubarea;
		}

		View getCustomView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater  = getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.activity_payment_method_spinner, parent, false);

			TextView main_text = mySpinner.findViewById(R.id.payment_text);

			main_text.setText(deliverSubarea.get(position).subAreaDescription);


			return mySpinner;
		}

		@Override
		public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		@NonNull
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public int getCount() {

			return deliverSubarea.size();
		}
	}

}
