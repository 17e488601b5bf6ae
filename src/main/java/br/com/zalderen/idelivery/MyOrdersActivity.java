/*
 * Loads the signed-in user's orders from a web service and shows them in a sticky-header list.
 * Both onCreate and onResume call getOrders, which clears mOrders, posts the stored user id and,
 * on success, turns the JSON into Order, OrderProduct and ProductComplement objects in mOrders.
 * The result then either builds the adapter through initView or is pushed to the existing one
 * through refreshOrdersList. A failed request shows a toast and leaves the screen with a back
 * press.
 */
package br.com.zalderen.idelivery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalderen.idelivery.adapters.OrdersAdapter;
import br.com.zalderen.idelivery.entities.Order;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.entities.ProductComplement;
import br.com.zalderen.idelivery.internal.Constants;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyOrdersActivity extends ActionBarActivity {
	
	/**
	 * Stays null until the first successful load reaches initView, which is why refreshOrdersList
	 * checks for null.
	 */
	OrdersAdapter mOrdersAdapter;
	private TextView empty_text;
	private boolean mRequestingOrders = false;

	/**
	 * Shared by the request callback, which fills it, and the adapter, which is handed this same
	 * list.
	 */
	ArrayList<Order> mOrders = new ArrayList<Order>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_my_orders);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		empty_text = (TextView) findViewById(R.id.my_orders_empty_txt);
		
		getOrders(false);
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	getOrders(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The action bar's up arrow behaves like the back button; the item still goes on to the
		// superclass.
		if (item.getItemId() == android.R.id.home)
		{
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Creates a new adapter each time it runs, so it is only called when no adapter exists yet or
	 * the load was not a refresh.
	 */
	public void initView()
	{
		mOrdersAdapter = new OrdersAdapter(MyOrdersActivity.this, mOrders);
		
		StickyListHeadersListView lv = (StickyListHeadersListView)findViewById(R.id.my_orders_lv);
		lv.setAdapter(mOrdersAdapter);
			
	}
	
	public void refreshOrdersList()
	{
		if (mOrdersAdapter != null)
			mOrdersAdapter.setContent(mOrders);
	}
	
	public void getOrders(final boolean refresh) {

		// onCreate loads with refresh=false and onResume runs right after with refresh=true. This
		// flag makes the second call return, so the first load builds the list view once. It is
		// cleared in every success path and in both failure handlers.
		if (mRequestingOrders)
			return;
		
		mRequestingOrders = true;
		
		// The list is emptied before the request starts, but the adapter only hears of the change
		// in the success handler.
		mOrders.clear();
		
	  	// make HTTP POST call to load the user's orders
		SharedPreferences settings = getApplicationContext().getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", Context.MODE_PRIVATE);
		final String URL = Constants.getGetMyOrdersURL();

		final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.wait_dialog_msg), true);

		JSONObject jsonParams = new JSONObject();
		try {
			// A missing stored id falls back to 0, so the request still goes out with personId 0.
			jsonParams.put("personId", settings.getLong("KEY_USER_ID", 0));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
		entity.setContentType("text/plain");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.WS_REQUEST_TIMEOUT);
		client.addHeader("Content-type", "application/json");
		client.addHeader("appVersion", "2.0.2");
		client.addHeader("OSVersion", Constants.getOsVersion());
		client.addHeader("brandVersion", "android");
		// A user id of "-1" is sent as an empty header value instead of the literal "-1".
		client.addHeader("userId", Constants.getUserId(getBaseContext()).equals("-1") ? "" : Constants.getUserId(getBaseContext()));
		
		client.post(this, URL, entity, "application/json", 
				new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("GetMyOrders", "success: " + response);
				
				// Closing the dialog and clearing the flag before parsing means the early returns
				// below still leave a new request possible.
				dialog.cancel();
				mRequestingOrders = false;
				try {
					JSONObject result = response.getJSONObject("GetMyOrdersResult");
					//Checks if json contains "state" information
					if (!result.has("state")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
						// Returning here, or at the state check, skips the adapter step at the
						// end, so the list view is left as it was.
						return;
					}
					if (result.getInt("state") != 1) {
						String toastMsg = result.getString("message");
						Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();				    	
						return;
					}
					
					JSONArray dataJsonArray = result.getJSONArray("data");
					
					// Shown when the server returns no orders, and hidden again when a later load
					// returns some.
					if (dataJsonArray.length() == 0) {
						empty_text.setVisibility(View.VISIBLE);
					}
					else {
						empty_text.setVisibility(View.GONE);
						for (int i = 0; i < dataJsonArray.length(); i++) {
							JSONObject orderJson = dataJsonArray.getJSONObject(i);
							Order order = new Order();
							
							// The pattern has no year, so the parsed date uses the 1970 default
							// year. The text is read as UTC and rewritten in the device's zone.
							// For example, "05/03 14:30" on a device at UTC-3 becomes "05/03
							// 11:30". If parsing fails, the order keeps no date and the loop
							// carries on.
							SimpleDateFormat readInputDateFormat = new SimpleDateFormat("dd/MM HH:mm", new Locale("pt", "BR"));
							readInputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
							try {
								Date date = readInputDateFormat.parse(orderJson.getString("dateHour"));
								readInputDateFormat.setTimeZone(TimeZone.getDefault());
								order.setDate(readInputDateFormat.format(date));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							order.setId(orderJson.getInt("orderId"));
							order.setCustomerName(orderJson.getString("customerName"));
							order.setDelivery(orderJson.getDouble("deliveryFee"));
							order.statusName = orderJson.getString("statusName");
						
							// The running total starts at the delivery fee and then collects
							// complement fees and product subtotals.
							double additionalFee = 0;
							additionalFee = order.getDelivery();
							
							JSONArray productsJsonArray = orderJson.getJSONArray("products");
							for (int j = 0; j < productsJsonArray.length(); j++) {
								OrderProduct product = new OrderProduct(productsJsonArray.getJSONObject(j).getLong("id"));
								product.setName(productsJsonArray.getJSONObject(j).getString("name"));
								product.setPrice(productsJsonArray.getJSONObject(j).getDouble("price"));
								product.setQuantity(productsJsonArray.getJSONObject(j).getLong("quantity"));
								
								JSONArray selectedComplementsJsonArray = productsJsonArray.getJSONObject(j).getJSONArray("selectedComplements");
								for (int k = 0; k < selectedComplementsJsonArray.length(); k++) {
									JSONObject complementJson = selectedComplementsJsonArray.getJSONObject(k);
									ProductComplement complement = new ProductComplement();
									
									complement.setAdditionalFee(complementJson.getDouble("additionalFee"));
									if (complement.getAdditionalFee() > 0)
										additionalFee += complement.getAdditionalFee();
									complement.setQuantity(complementJson.getInt("quantity"));
									complement.setComplementGroupTitle(complementJson.getString("complementTypeTitle"));
									complement.setName(complementJson.getString("complementTitle"));
									
									product.addSelectedComplement(complement);
								}
								
								additionalFee += productsJsonArray.getJSONObject(j).getDouble("price") * productsJsonArray.getJSONObject(j).getLong("quantity");
								
								order.addProduct(product);
							}
							// The total is computed here rather than taken from the server.
							order.setTotalPrice(additionalFee);
							
							mOrders.add(order);
						}
						
					}
					
				} catch (JSONException e) {
					// Any missing key or wrong type ends parsing, and orders already added stay in
					// mOrders. Execution then falls through to the adapter step, so a partial list
					// can still be shown.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
				}
				
				// The first load that gets this far creates the adapter and list view. Later loads
				// only push the new list to the existing adapter.
				if (refresh && mOrdersAdapter != null)
					refreshOrdersList();
				else
					initView();
			}
			  
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				Log.i("GetMyOrders", "error: " + e.getMessage());
				dialog.cancel();
				mRequestingOrders = false;
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
				MyOrdersActivity.this.onBackPressed();
			}
			  
			@Override
			public void onFailure(int statusCode, Header[] headers, final String responseString, Throwable throwable) {
				Log.i("GetMyOrders", "error: " + throwable.getMessage());
				dialog.cancel();
				mRequestingOrders = false;
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
				MyOrdersActivity.this.onBackPressed();
			}
		});
	}
}
