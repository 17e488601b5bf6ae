/*
 * Shows the order kept in the application object for a final check and, on confirm, posts it to
 * the order endpoint as JSON. onResume rechecks the app data and rebuilds the whole view on each
 * resume, so the screen follows the current order. initView fills the address, payment and price
 * lines and wires the button to sendOrder. sendOrder needs a stored user id, turns the address,
 * payment and each product's selected complements into the request, and reads the reply. A reply
 * with state 1 empties the cart and opens a new, cleared task through goToOrderCompleted.
 */
package br.com.zalderen.idelivery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalderen.idelivery.adapters.OrderProductsAdapter;
import br.com.zalderen.idelivery.entities.Address;
import br.com.zalderen.idelivery.entities.ComplementType;
import br.com.zalderen.idelivery.entities.Order;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.entities.ProductComplement;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		
		((IDApplication) getApplication()).assertData(getApplicationContext()); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.confirm_order, menu);
		return true;
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        ((IDApplication) getApplication()).assertData(getApplicationContext()); 
        // Runs on every resume, not only the first, so everything initView sets must be safe to
        // repeat.
        initView();
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up behaves like Back, and the item is still passed on to the superclass afterwards.
            onBackPressed();
        }
        
        return super.onOptionsItemSelected(item);
    }
	
	@SuppressLint("InflateParams")
	private void initView() {
		TextView address = (TextView) findViewById(R.id.confirm_order_address_tv);
		TextView order = (TextView) findViewById(R.id.confirm_order_order);
		TextView delivery_fee = (TextView) findViewById(R.id.confirm_order_delivery);
		TextView payment_method= (TextView) findViewById(R.id.confirm_order_payment_method_tv);
		TextView total = (TextView) findViewById(R.id.confirm_order_total_tv);
		TextView troco = (TextView) findViewById(R.id.confirm_order_troco);	
		Button confirm_btn = (Button) findViewById(R.id.confirm_order_confirm_btn);
		Typeface robotoFont = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");
		
		// products list 
		ListView productsListView = (ListView) findViewById(R.id.confirm_order_lv);
		productsListView.setVisibility(View.VISIBLE);
		
		// initView runs on each resume, so without this check every resume would add another copy
		// of the header to the list.
		if (productsListView.getHeaderViewsCount() == 0) {
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View headerView = inflater.inflate(R.layout.header_order_product_cell, null);
			TextView productName = (TextView) headerView.findViewById(R.id.header_order_product_cell_name_tv);
			TextView productSubtotal = (TextView) headerView.findViewById(R.id.header_order_product_cell_subtotal_tv);
			
			productName.setText(R.string.header_product_item);
			productName.setTypeface(robotoFont);
			productSubtotal.setText(R.string.header_product_subtotal);
			productSubtotal.setTypeface(robotoFont);
			productsListView.addHeaderView(headerView);
		}
		
		IDApplication idApplication = ((IDApplication) getApplication());
		// A new adapter over the live product list of the order is set on each rebuild.
		productsListView.setAdapter(new OrderProductsAdapter(this.getApplicationContext(), 
				idApplication.order.getProducts(), true, true));
		
		
        Address customerAddress = idApplication.order.getAddress();
        // For example, street "Rua A", number "10", district "Centro", city "X" and an empty
        // complement give "Rua A, 10 - Centro - X", because the complement part is only added when
        // it is not empty.
        String fullAddress = customerAddress.street + ", " + customerAddress.number;
        if (!customerAddress.complement.equals("")) {
            fullAddress += ", " + customerAddress.complement;
        }
        fullAddress += " - " + customerAddress.district + " - " + customerAddress.city;
        
        address.setText((customerAddress.takeAway ? getResources().getString(R.string.delivery_on_local_lbl)
                        : getResources().getString(R.string.delivery_address_lbl)) + " " + fullAddress);
        address.setTypeface(robotoFont);

		// Brazilian currency format, so 12.5 is shown as "R$ 12,50".
		NumberFormat fmt = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
		// The change line stays hidden unless the payment is in money and a positive change amount
		// was given.
		troco.setVisibility(View.GONE);
		
		// Any payment method string that matches none of the four values falls through to the
		// check label.
		if (idApplication.order.getPaymentMethod().equals("PAYMENT_BY_MONEY")) {
			payment_method.setText(getResources().getString(R.string.payment_method_lbl) + " " + getResources().getString(R.string.payment_money));
			if (idApplication.order.getChangeFor() > 0.0) {
				troco.setText(getResources().getString(R.string.change_for_hint) + " "
							+ fmt.format(idApplication.order.getChangeFor()));
				troco.setVisibility(View.VISIBLE);
				troco.setTypeface(robotoFont);
			}
		} else if (idApplication.order.getPaymentMethod().equals("PAYMENT_BY_DEBIT_CARD")) {
			payment_method.setText(getResources().getString(R.string.payment_method_lbl) + " " + getResources().getString(R.string.payment_debit_card) + " - " + idApplication.order.paymentMethodName);
		} else if (idApplication.order.getPaymentMethod().equals("PAYMENT_BY_CREDIT_CARD")) {
			payment_method.setText(getResources().getString(R.string.payment_method_lbl) + " " + getResources().getString(R.string.payment_credit_card) + " - " + idApplication.order.paymentMethodName);
		} else if (idApplication.order.getPaymentMethod().equals("PAYMENT_BY_OTHERS")) {
			payment_method.setText(getResources().getString(R.string.payment_method_lbl) + " " + idApplication.order.paymentMethodName);
		} else { // check
			payment_method.setText(getResources().getString(R.string.payment_method_lbl) + " " + getResources().getString(R.string.payment_check));
		}
		payment_method.setTypeface(robotoFont);
		
		order.setText(getResources().getString(R.string.order_order_lbl) + " " + fmt.format(idApplication.order.getOrderTotal()));
		order.setTypeface(robotoFont);

		// A fee of zero or less shows a fallback text instead of an amount, but the total below
		// still adds the raw fee.
		String mDeliveryFee = idApplication.order.getAddress().deliveryFee > 0 ? 
				fmt.format(idApplication.order.getAddress().deliveryFee) : getResources().getString(R.string.could_not_get_delivery_fee);
		delivery_fee.setText(getResources().getString(R.string.delivery_total_lbl) + " " + mDeliveryFee);
		delivery_fee.setTypeface(robotoFont);
		
		// For example, an order total of 30.0 and a fee of 5.0 show a total of R$ 35,00.
		total.setText(getResources().getString(R.string.total_lbl) + " " + 
				fmt.format(idApplication.order.getOrderTotal() + idApplication.order.getAddress().deliveryFee));
		total.setTypeface(robotoFont);
		
        // For take-away the fee and order lines are hidden, and only the total stays visible.
        if (customerAddress.takeAway) {
        	delivery_fee.setVisibility(View.GONE);
        	order.setVisibility(View.GONE);
        }

		confirm_btn.setTypeface(robotoFont);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOrder();
			}
		});

	}
	
	private void sendOrder() {
		final IDApplication mApp = (IDApplication) getApplication();
		final Order order = mApp.order;
		
		SharedPreferences fbPrefs = getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", MODE_PRIVATE);
		// 0 is the default when no id is stored, and in that case the method stops before any
		// dialog is shown or any request is built.
		long clientId = fbPrefs.getLong("KEY_USER_ID", 0);
		
		if(clientId == 0) {
			Toast.makeText(this, getResources().getString(R.string.not_logged_in), 
					Toast.LENGTH_SHORT).show();
			return;
		}

		String branchId = "00000000000000";
		
		String url = Constants.getMakeOrderURL();
		// The dialog is shown before the JSON is built and is cancelled first thing in each
		// success and failure callback.
		final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.wait_dialog_msg), true);
		
		JSONObject jSon_request = new JSONObject();
		JSONObject jSon_order = new JSONObject();
		
		try {
			// set troco. has to be sent to the server in string format with point separating the cents.
			jSon_order.put("amountPaid", String.valueOf(order.getChangeFor()));
			jSon_order.put("clientId", String.valueOf(clientId));
			if(branchId.isEmpty()) {
				jSon_order.put("cnpj", Constants.getCustomerCNPJ(this));
			} else {
				jSon_order.put("cnpj", branchId);
			}
			
			JSONObject jSon_delivery = new JSONObject();
			jSon_delivery.put("zipCode", mApp.order.getAddress().zipCode);
			jSon_delivery.put("city", mApp.order.getAddress().city);
			jSon_delivery.put("district", mApp.order.getAddress().district);
			jSon_delivery.put("number", mApp.order.getAddress().number);
			jSon_delivery.put("street", mApp.order.getAddress().street);
			jSon_delivery.put("takeAway", mApp.order.getAddress().takeAway);
			jSon_delivery.put("complement", mApp.order.getAddress().complement);
			jSon_delivery.put("deliverySubareaDistrict", mApp.order.getAddress().deliverySubareaDistrict.isEmpty() ?
							"" : mApp.order.getAddress().deliverySubareaDistrict);
			
			jSon_order.put("deliveryAddress", jSon_delivery);
			
			// add observation
			jSon_order.put("observation", mApp.order.observation);
			
			// add delivery fee
			jSon_order.put("deliveryFee", mApp.order.getAddress().deliveryFee);
			
			// set payment method
			jSon_order.put("paymentId", String.valueOf(order.getPaymentId()));
			jSon_order.put("checkName", String.valueOf(order.getCheckName()));
			jSon_order.put("checkCPF", String.valueOf(order.getCheckCPF()));
			
			JSONArray jSon_products = new JSONArray();
			// Both sums take unitaryPrice times quantity per product, and only orderTotal later
			// gets the delivery fee. For example, 10×2 and 5×1 give 25 in each, and a fee of 4
			// makes totalOrder 29 while totalProduct stays 25.
			double orderTotal = 0, productsTotal = 0;
			for (OrderProduct product : order.getProducts()) {
				JSONObject p = new JSONObject();
				p.put("id", product.getId());
				p.put("quantity", product.getQuantity());
				p.put("observations", product.getObservations());	
				
				orderTotal += product.unitaryPrice * product.getQuantity();
				productsTotal += product.unitaryPrice * product.getQuantity();
				
				JSONArray json_complements = new JSONArray();
					// feeTotal is the per-unit complement cost of this product. Only complements
					// with a quantity above zero count and are sent. When chargeByHighestPrice is
					// "1" a complement adds highestFee×quantity, otherwise it adds
					// getAdditionalFee().
					double feeTotal = 0;
					for (ComplementType type : product.getComplementTypes()) {
						for (ProductComplement complement : type.getComplements()) {
							if (complement.quantity > 0) {
								feeTotal += complement.chargeByHighestPrice.equals("1") ? 
										complement.highestFee * complement.quantity : 
										complement.getAdditionalFee();
								JSONObject json_complement = new JSONObject();
								// The fee sent for each complement is scaled by the product
								// quantity. For example, highestFee 2, complement quantity 3 and
								// product quantity 2 add 6 to feeTotal, send additionalFee 12 and
								// send quantity 6. Without the highest-price rule the complement
								// quantity is sent unscaled.
								json_complement.put("additionalFee", 
										(complement.chargeByHighestPrice.equals("1") ? 
												complement.highestFee * complement.quantity : 
												complement.getAdditionalFee()) * product.getQuantity());
								json_complement.put("complementId", complement.getId());
								json_complement.put("orderProductComplementQuantity", 
										complement.chargeByHighestPrice.equals("1") ?
												complement.quantity * product.getQuantity() :
												complement.quantity);
								json_complements.put(json_complement);
							}
						}
					}
					
					// The price sent excludes the complement fees, so price plus additionalFee
					// equals unitaryPrice. For example, a unitaryPrice of 20 with a feeTotal of 6
					// sends a price of 14.
					p.put("price", product.unitaryPrice - feeTotal);
					p.put("selectedComplements", json_complements);
					p.put("additionalFee", feeTotal);
				jSon_products.put(p);
			}

			jSon_order.put("products", jSon_products);
		
			// set total price
			orderTotal += mApp.order.getAddress().deliveryFee;
			jSon_order.put("totalOrder", orderTotal);
			jSon_order.put("totalProduct", productsTotal);
			jSon_request.put("order", jSon_order);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		final StringEntity entity = new StringEntity(jSon_request.toString(), "UTF-8");
		entity.setContentType("text/plain");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.WS_REQUEST_TIMEOUT);
		client.addHeader("Content-type", "application/json");
		client.addHeader("appVersion", "2.0.2");
		client.addHeader("OSVersion", Constants.getOsVersion());
		client.addHeader("brandVersion", "android");
		String userId = Constants.getUserId(getBaseContext());
		// A user id of "-1" from Constants is sent as an empty userId header.
		if (userId.equals("-1")) {
			client.addHeader("userId", "");
		} else {
			client.addHeader("userId", Constants.getUserId(getBaseContext()));
		}

		client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				dialog.cancel();
				JSONObject resultObj;
				try {
					// The reply must wrap a MakeOrderResult object. Its state decides success, and
					// its message is either shown as the error or passed on as the argument to
					// goToOrderCompleted.
					resultObj = response.getJSONObject("MakeOrderResult");
				    if(resultObj.has("state")) {
						int state = resultObj.getInt("state");
						if (state == 1) {	// OK
							// The cart is emptied before leaving, so a new order starts with no
							// products.
							mApp.order.getProducts().clear();
							goToOrderCompleted(resultObj.getString("message"));
						} else { 
							String err = resultObj.getString("message");
							Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), getResources().
								getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// If MakeOrderResult, state or message cannot be read, only a trace is printed
					// and no toast is shown. The dialog was already cancelled above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
				dialog.cancel();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), 
						Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
				dialog.cancel();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), 
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * orderId receives the server's message text, which is added after the confirmation text in
	 * the extra the next screen reads.
	 */
	public void goToOrderCompleted(String orderId) {
		String branchName = "";
		
		Class<?> cls;
		if(branchName.isEmpty()) {
			cls = MenuActivity.class;
		} else {
			cls = BranchActivity.class;
		}
		
		Intent intent = new Intent(getApplicationContext(), cls);
		// These flags start the target in a new, cleared task so Back cannot return to this
		// confirmation, and finish ends this activity as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("orderCompleted", getResources().getString(R.string.confirmed_delivery) + ". " + orderId);
		startActivity(intent);
		finish();
	}
}
