/*
 * Collects a customer's name, area code, phone, email and password, checks them, and posts them as
 * a JSON "person" object to the sign-up web service. onCreate reads the destination extra and
 * calls initView. initView prefills the form from the current order's client, from stored profile
 * data in profile mode, and from the stored restaurant's area code, then wires the confirm button
 * to getUserInfo. getUserInfo validates the fields in a fixed order and hands a Client to
 * userSignUp, whose response handler stores the returned user id and details in shared preferences
 * and opens the next screen. mDestination, set once in onCreate, steers both the prefill and where
 * a successful sign-up leads.
 */
package br.com.zalderen.idelivery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.zalderen.idelivery.entities.Client;
import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignUpActivity extends ActionBarActivity {

   /**
    * Application object; assigned in initView and again on every onResume, and read by
    * proceedToAddress to clear its address list.
    */
   private IDApplication mApp;
   /**
    * Destination code from the KEY_GO_MY_ORDERS_EXTRA extra; it keeps the int default 0 when the
    * extra is absent.
    */
   private int mDestination;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_user_sign_up);
      // hasExtra guards the lookup, so the -1 fallback applies only when the key exists but holds
      // no int.
      if(getIntent().hasExtra("KEY_GO_MY_ORDERS_EXTRA"))
         mDestination = getIntent().getExtras().getInt("KEY_GO_MY_ORDERS_EXTRA", -1);

      // Must run after setContentView and after mDestination is set, because it finds views by id
      // and branches on the destination.
      initView();
   }

   @Override
   protected void onResume() {
      super.onResume();
      mApp = (IDApplication) getApplication();
      mApp.assertData(getApplicationContext());
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.user_sign_up, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return super.onOptionsItemSelected(item);
   }

   /**
    * Checks the form top to bottom and stops at the first failing field, marking only that field
    * with an error; only when every check passes is a Client built and sent. Example: name and
    * area code filled, phone "1234567" has 7 characters, so the phone field gets the
    * invalid-number error and the email is not checked yet.
    */
   private void getUserInfo() {

      EditText etName = (EditText) findViewById(R.id.user_signup_name_et);
      EditText etEmail = (EditText) findViewById(R.id.user_signup_email_et);
      EditText etPassword = (EditText) findViewById(R.id.user_signup_password_et);
      EditText etddd = (EditText) findViewById(R.id.new_address_ddd_et);
      EditText etPhone = (EditText) findViewById(R.id.new_address_phone_et);


      Resources res = getResources();

      if (etName.getText().toString().equals("")) {
         etName.setError(res.getString(R.string.fill_this_field));
         return;
      } else if (etddd.getText().toString().equals("")) {
         etddd.setError(getResources().getString(R.string.fill_this_field));
         return;
      } else if (etPhone.getText().toString().equals("")) {
         etPhone.setError(getResources().getString(R.string.fill_this_field));
         return;
      } else if (etPhone.getText().toString().length() < 8 || etPhone.getText().toString().length() > 9) {
         etPhone.setError("Número de telefone inválido");
         return;
      } else if (etEmail.getText().toString().equals("")) {
         etEmail.setError(res.getString(R.string.fill_this_field));
         return;
      } else if (!isValidEmail(etEmail.getText().toString())) {
         etEmail.setError("Email inválido");
         return;
      }  else if (etPassword.getVisibility() == View.VISIBLE && etPassword.getText().toString().equals("")) {
         etPassword.setError(res.getString(R.string.fill_this_field));
         return;
      } else {

         Client user = new Client();
         user.name = etName.getText().toString();
         user.email = etEmail.getText().toString();
         // Copied even when the field is hidden, so the request then carries whatever text that
         // field holds.
         user.password = etPassword.getText().toString();
         user.phoneCode = etddd.getText().toString();
         user.phone = etPhone.getText().toString();

         userSignUp(user);
      }
   }

   /**
    * Builds the {"person": {...}} body, shows a blocking progress dialog and posts asynchronously;
    * the handler below runs later and dismisses the dialog in each of its three callbacks.
    */
   private void userSignUp(final Client user) {

      AsyncHttpClient client = new AsyncHttpClient();
      client.setTimeout(Constants.WS_REQUEST_TIMEOUT);

      String url = Constants.getSignUpURL();
      JSONObject jPerson = new JSONObject();
      JSONObject jData = new JSONObject();

      try {
         // A stored user id of "-1" or "0" is sent as JSON null, any other value as the id string,
         // e.g. "42" is sent as "42".
         jPerson.put("id", (Constants.getUserId(this).equals("-1") || Constants.getUserId(this).equals("0")) ?  JSONObject.NULL : Constants.getUserId(this));
         jPerson.put("name", String.valueOf(user.name));
         jPerson.put("phone", String.valueOf(user.phone));
         jPerson.put("phoneCode", String.valueOf(user.phoneCode));
         jPerson.put("email", String.valueOf(user.email));
         jPerson.put("password", String.valueOf(user.password));
         // A missing or empty stored Facebook id becomes JSON null, so the key is still present in
         // the body.
         jPerson.put("facebookId", Constants.getFacebookId(this) == null || Constants.getFacebookId(this).equals("") ?  JSONObject.NULL : Constants.getFacebookId(this));

         if (!"00000000000000".isEmpty()) {
            jPerson.put("cnpj", "00000000000000");
         } else {
            jPerson.put("cnpj", Constants.getCustomerCNPJ(this));
         }

         if (!"".isEmpty()) {
            jPerson.put("branchCode", "");
         }

         jData.put("person", jPerson);

      } catch (JSONException e) {
         e.printStackTrace();
      }

      StringEntity entity = new StringEntity(jData.toString(), "UTF-8");
      entity.setContentType("text/plain");

      final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.wait_dialog_msg), true);

      client.addHeader("Content-type", "application/json");
      client.addHeader("appVersion", "2.0.2");
      client.addHeader("OSVersion", Constants.getOsVersion());
      client.addHeader("brandVersion", "android");

      // Unlike the body id, only "-1" maps to an empty header here; a stored "0" is sent as "0".
      client.addHeader("userId", Constants.getUserId(getBaseContext()).equals("-1") ? "" : Constants.getUserId(getBaseContext()));


      client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {

         @Override
         public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            // Cancelled first so the dialog closes even if parsing below throws.
            progressDialog.cancel();

            Log.i("SignUp", "success: " + response.toString());

            try {
               // getJSONObject throws when SignUpResult is absent, which lands in the catch below
               // and shows the wrong-format message.
               JSONObject jResponse = response.getJSONObject("SignUpResult");
               if (jResponse.has("state")) {
                  // State 1 means success; any other number shows the server's message text, and a
                  // missing state shows the wrong-format message.
                  if (jResponse.getInt("state") == 1) {
                     SharedPreferences settings = getApplicationContext().getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", MODE_PRIVATE);
                     SharedPreferences.Editor editor = settings.edit();
                     editor.putString("KEY_USER_NAME", user.name);
                     editor.putString("KEY_USER_EMAIL", user.email);
                     editor.putString("KEY_USER_PHONE", user.phone);
                     // putLong returns the same editor, so this commit saves all four values; if
                     // data is not numeric, getLong throws before the commit and nothing is saved.
                     editor.putLong("KEY_USER_ID", jResponse.getLong("data")).commit();

                     Toast.makeText(getApplicationContext(), getResources().getString(R.string.signup_success_msg), Toast.LENGTH_LONG).show();

                     // The addresses destination goes through proceedToAddress, which also
                     // finishes this activity; otherwise a new screen is started on top of this
                     // one.
                     if (mDestination == Constants.DESTINATION_ADDRESSES) {proceedToAddress();}
                     else{

                        Class activity = "".isEmpty() ? MenuActivity.class : BranchActivity.class;
                        Intent evtAddress = new Intent(getApplicationContext(), activity);
                        startActivity(evtAddress);
                     }

                  } else {
                     String error = jResponse.getString("message");
                     Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                  }
               } else {
                  Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
               }
            } catch (JSONException e) {
               e.printStackTrace();
               Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
            }
         }

         // Both failure overloads behave the same; the library picks one depending on whether the
         // error body parsed as a JSON object.
         @Override
         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Log.i("SignUp", "error: " + throwable.toString());
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.i("SignUp", "error: " + throwable.toString());
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();

         }
      });
   }

   /**
    * Reads the restaurant saved as JSON under KEY_RESTAURANT_GSON. When one is stored and asks for
    * general observations, the user goes to ObservationsActivity, otherwise to AddressesActivity.
    * Relies on mApp having been set by initView or onResume.
    */
   private void proceedToAddress() {

      SharedPreferences preferences = this.getSharedPreferences("KEY_RESTAURANT_GSON", Context.MODE_PRIVATE);
      String restGson = preferences.getString("KEY_RESTAURANT_GSON", null);
      Restaurant rest = new Restaurant();
      rest = Restaurant.create(restGson);

      // Empties the application's cached address list before either next screen opens.
      mApp.addresses.clear();
      if(rest != null && rest.showGeneralObs){
         Intent intent = new Intent(getApplicationContext(), ObservationsActivity.class);
         startActivity(intent);
      } else {
         Intent evtAddress = new Intent(this, AddressesActivity.class);
         startActivity(evtAddress);
         Log.i("Login", "Proceding to addresses");
      }
      // Removes the sign-up screen from the back stack, so back does not return to the form.
      finish();
   }

   /**
    * Prefills the form in layers, each overwriting earlier text in the fields it touches: first
    * the current order's client name and email, then in profile mode the stored name, email and
    * phone, and finally the restaurant's default area code.
    */
   private void initView() {
      mApp = (IDApplication) getApplication();
      if (mApp.order != null && mApp.order.getClient() != null) {
         Client user = mApp.order.getClient();

         EditText etName = (EditText) findViewById(R.id.user_signup_name_et);
         EditText etEmail = (EditText) findViewById(R.id.user_signup_email_et);

            etName.setText(user.name);
            etEmail.setText(user.email);
      }

      // Profile mode edits an existing account: the email is locked, and the password field is
      // shown only for users with no stored Facebook id.
      if(mDestination == Constants.DESTINATION_MY_PROFILE){
         EditText etName = (EditText) findViewById(R.id.user_signup_name_et);
         EditText etEmail = (EditText) findViewById(R.id.user_signup_email_et);
         EditText etTelefone = (EditText) findViewById(R.id.new_address_phone_et);
         EditText etPassword = (EditText) findViewById(R.id.user_signup_password_et);

            etName.setText(Constants.getUserName(this));
            etEmail.setText(Constants.getUserEmail(this));
            etEmail.setEnabled(false);
            etTelefone.setText(Constants.getUserPhone(this));

         if (Constants.getFacebookId(this) == null || Constants.getFacebookId(this).equals("")) {
            etPassword.setVisibility(View.VISIBLE);
         } else {
            etPassword.setVisibility(View.GONE);
         }
      }

      SharedPreferences preferences = this.getSharedPreferences("KEY_RESTAURANT_GSON", Context.MODE_PRIVATE);
      String restGson = preferences.getString("KEY_RESTAURANT_GSON", null);
      Restaurant rest = new Restaurant();
      rest = Restaurant.create(restGson);
      // When create returns null, the area code field keeps its laid-out text.
      if(rest != null) {
         EditText etddd = (EditText) findViewById(R.id.new_address_ddd_et);
         etddd.setText(rest.dddDefault);
      }

      Typeface bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

      Button btAdd = (Button) findViewById(R.id.user_signup_confirm_bt);
      btAdd.setTypeface(bold);
      // Profile mode relabels the confirm button.
      if(mDestination == Constants.DESTINATION_MY_PROFILE){
         btAdd.setText(getResources().getString(R.string.add_lbl));
      }

      btAdd.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            getUserInfo();
         }
      });

   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   public boolean isValidEmail(CharSequence target) {
      return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
   }
}
