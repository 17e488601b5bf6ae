/*
 * Base for screens that reload the restaurant's data when the application reports it was in the
 * background. onResume sets the application reference, posts a restaurant request if the
 * wasInBackground flag is set, then stops the application's transition timer; onPause starts that
 * timer again, so every screen change starts it and every resume stops it. The response becomes a
 * Restaurant with its payment methods and delivery areas grouped by city. It is saved serialized
 * in preferences, its open and address-editing flags are copied onto the application, and a
 * broadcast announces the update. Subclasses can also check sign-in through isLoggedIn.
 */
package br.com.zalderen.idelivery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import br.com.zalderen.idelivery.entities.DeliveryAreas;
import br.com.zalderen.idelivery.entities.PaymentMethod;
import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.entities.SubDeliveryAreas;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Assigned in onResume and read by the success handler, so getRestaurant must not run before
	 * the first onResume or that handler will find it null.
	 */
	private IDApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onResume(){
		super.onResume();
		myApp = (IDApplication)this.getApplication();

		// The request runs asynchronously; the timer is stopped right after it is posted, without
		// waiting for the response.
		if (myApp.wasInBackground)
		{
			//ao voltar para a aplicacao tenta atualizar se o restaurante ta aberto ou n
			getRestaurant();
		}

		myApp.stopActivityTransitionTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		((IDApplication) this.getApplication())
				.startActivityTransitionTimer();
	}

	protected boolean isLoggedIn() {
		SharedPreferences sharedPrefs = getSharedPreferences(
				"br.com.zalderen.idelivery.PREFS_NAME", 0);
		// A missing key returns 0, so absent, zero and negative ids all count as signed out.
		return sharedPrefs.getLong("KEY_USER_ID", 0) > 0;
	}

	/**
	 * Shows no wait dialog and keeps no request handle, so this request cannot be cancelled from
	 * the screen's lifecycle.
	 */
	protected void getRestaurant(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constants.WS_REQUEST_TIMEOUT);
		String endpoint = Constants.getGetRestaurantData();

		JSONObject json = new JSONObject();
		try {
			if(!"YOUR_CNPJ".isEmpty()){
				json.put("cnpj", "YOUR_CNPJ");
			} else {
				json.put("cnpj", Constants.getCustomerCNPJ(this));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		entity.setContentType("text/plain");

		client.addHeader("Content-type", "application/json");
		client.addHeader("Content-type", "application/json");
		client.addHeader("appVersion", "2.0.2");
		client.addHeader("OSVersion", Constants.getOsVersion());
		client.addHeader("brandVersion", "android");
		client.addHeader("userId", Constants.getUserId(getBaseContext()).equals("-1")?"":Constants.getUserId(getBaseContext()));
		client.post(this, endpoint, entity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject json) {
						Log.i("GetRestaurants", "success: " + json);

						try {
							JSONObject resultObject = json
									.getJSONObject("GetRestaurantResult");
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

							JSONObject jsonObject=resultObject.getJSONObject("data");
							Restaurant restaurant = new Restaurant();
							// The id arrives as a string and is parsed to a long; a non-numeric
							// value throws NumberFormatException, which the JSONException catch
							// does not handle.
							restaurant.setId(Long.parseLong(jsonObject.getString("id")));

							restaurant.setOpen(jsonObject.getBoolean("isOpen"));

							// canEditAddress is the only optional field and defaults to false; any
							// other missing field throws JSONException, and nothing is saved,
							// copied or broadcast.
							if(jsonObject.has("canEditAddress"))
								restaurant.setEditableAddress(jsonObject.getBoolean("canEditAddress"));
							else
								restaurant.setEditableAddress(false);

							restaurant.setMinOrderValue(jsonObject.getDouble("minOrderValue"));
							restaurant.dddDefault = jsonObject.getString("dddDefault");
							restaurant.restaurantMessage = jsonObject.getString("restaurantMessage");
							restaurant.institutionalImage = jsonObject.getString("institutionalImage");
							restaurant.institutionalText = jsonObject.getString("institutionalText");
							restaurant.showGeneralObs = jsonObject.getBoolean("showGeneralObs");
							restaurant.generalObsTitle = jsonObject.getString("generalObsTitle");

							JSONArray paymentMethods = jsonObject.getJSONArray("paymentMethods");
							for(int j=0; j<paymentMethods.length(); j++){
								JSONObject paymentMethod = paymentMethods.getJSONObject(j);
								PaymentMethod aPaymentMethod = new PaymentMethod();

								aPaymentMethod.code = paymentMethod.getString("code");
								aPaymentMethod.id = paymentMethod.getInt("id");
								aPaymentMethod.name = paymentMethod.getString("name");

								restaurant.addPaymentMethod(aPaymentMethod);
							}

							JSONArray deliveryDistricts = jsonObject.getJSONArray("deliveryDistricts");
							for(int k=0; k<deliveryDistricts.length(); k++){
								JSONObject deliveryDistrict = deliveryDistricts.getJSONObject(k);
								DeliveryAreas deliveryAreas = new DeliveryAreas();

								deliveryAreas.deliveryAreaDeliveryFee = deliveryDistrict.getString("deliveryAreaDeliveryFee");
								deliveryAreas.deliveryAreaCity = deliveryDistrict.getString("deliveryAreaCity");
								deliveryAreas.deliveryAreaDistrict = deliveryDistrict.getString("deliveryAreaDistrict");
								deliveryAreas.deliveryAreaId = deliveryDistrict.getString("deliveryAreaId");

								JSONArray deliverySubAreas = deliveryDistrict.getJSONArray("deliverySubAreas");
								for(int l=0; l<deliverySubAreas.length(); l++){
									JSONObject deliverySubArea = deliverySubAreas.getJSONObject(l);
									SubDeliveryAreas subDeliveryAreas = new SubDeliveryAreas();

									subDeliveryAreas.subAreaId = deliverySubArea.getString("subareaId");
									// The subarea fee is parsed straight from its string, for
									// example "4.5" gives 4.5f.
									subDeliveryAreas.subAreaDeliveryFee = Float.valueOf(deliverySubArea.getString("subareaDeliveryFee"));
									subDeliveryAreas.subAreaDescription = deliverySubArea.getString("subareaDescription");

									deliveryAreas.deliverySubAreas.add(subDeliveryAreas);
								}

								// Groups areas by city: the first district of a city creates its
								// list and later districts of that city are appended to it.
								if(restaurant.deliveryCities.containsKey(deliveryDistrict.getString("deliveryAreaCity"))){
									restaurant.deliveryCities.get(deliveryDistrict.getString("deliveryAreaCity")).add(deliveryAreas);
								} else {
									List<DeliveryAreas> deliveryAreases=new ArrayList<>();
									deliveryAreases.add(deliveryAreas);
									restaurant.deliveryCities.put(deliveryDistrict.getString("deliveryAreaCity"), deliveryAreases);
								}
							}

							// Stored in a preferences file and under a key that share the same
							// name; commit writes synchronously before the flags change.
							String restaurantGSON = restaurant.serialize();
							SharedPreferences.Editor editor = getSharedPreferences("KEY_RESTAURANT_GSON", 0).edit();
							editor.putString("KEY_RESTAURANT_GSON", restaurantGSON);
							editor.commit();

							// The application flags are updated before the broadcast, so receivers
							// that read them see the new values.
							myApp.isOpen = restaurant.isOpen();
							myApp.isEditableAddress = restaurant.isEditableAddress();
							Intent intent = new Intent();
							intent.setAction("br.com.zalderen.idelivery.BROADCAST_ACTION_UPDATE_OPEN_CLOSE");
							sendBroadcast(intent);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Failures only log and show a message; the application flags and the stored
					// restaurant keep their earlier values.
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject json) {
						Log.i("GetSpecialties",
								"error: " + throwable.getMessage());
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.cannot_connect_server),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String s, Throwable throwable) {
						Log.i("GetSpecialties",
								"error: " + throwable.getMessage());
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.cannot_connect_server),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
