/*
 * Completes registration for a user arriving from Facebook login. The Facebook id and name come
 * from the launching intent's extras, the user adds area code, phone and email, and the data is
 * posted to the same sign-up service with the Facebook id and a null password. onCreate reads the
 * extras; in addresses mode it replaces them with stored values and prefills email and phone, and
 * then initView fills the name and the area code default and wires the button. getUserInfo
 * validates and calls userSignUp, whose handler saves the returned user id and details to shared
 * preferences and moves on. Pressing back leads to CartActivity.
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

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignUpFacebookActivity extends ActionBarActivity {
   /**
    * Set only in onResume; proceedToAddress relies on it having run before a sign-up response
    * arrives.
    */
   private IDApplication mApp;
   /**
    * Sent as facebookId; taken from the "id" extra, or from the stored Facebook id in addresses
    * mode.
    */
   private String idFacebook;
   private String name;
   private int mDestination;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The Facebook SDK is initialised before the layout is inflated.
      FacebookSdk.sdkInitialize(this.getApplicationContext());
      setContentView(R.layout.activity_user_sign_up_facebook);

      // The launching intent must carry extras, since getExtras is used here without a null check.
      idFacebook = getIntent().getExtras().getString("id");
      name =  getIntent().getExtras().getString("name");

      if(getIntent().hasExtra("KEY_GO_MY_ORDERS_EXTRA")) {
         mDestination = getIntent().getExtras().getInt("KEY_GO_MY_ORDERS_EXTRA", -1);
         // Addresses mode prefers stored account data; each field falls back to a stored value or
         // empty text when its extra is missing, e.g. with no "ddd" extra the area code is left
         // empty here.
         if (mDestination == Constants.DESTINATION_ADDRESSES) {
            idFacebook = Constants.getFacebookId(this);
            name = Constants.getUserName(this);
            EditText etEmail = (EditText) findViewById(R.id.user_signup_email_et);
            EditText etddd = (EditText) findViewById(R.id.new_address_ddd_et);
            EditText etPhone = (EditText) findViewById(R.id.new_address_phone_et);

            etEmail.setText(getIntent().hasExtra("email") ? getIntent().getExtras().getString("email") : Constants.getUserEmail(this));
            // initView runs afterwards and overwrites this area code with the restaurant default
            // whenever a restaurant is stored.
            etddd.setText(getIntent().hasExtra("ddd") ? getIntent().getExtras().getString("ddd") : "");
            etPhone.setText(getIntent().hasExtra("telf") ? getIntent().getExtras().getString("telf") : "");
         }
      }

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
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.user_sign_up, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return super.onOptionsItemSelected(item);
   }

   /**
    * Uses the same first-failure validation as the password form, minus the password: name, area
    * code, phone presence and 8 to 9 character length, then email presence and format.
    */
   private void getUserInfo() {

      EditText etName = (EditText) findViewById(R.id.user_signup_name_et);
      EditText etEmail = (EditText) findViewById(R.id.user_signup_email_et);
      EditText etddd = (EditText) findViewById(R.id.new_address_ddd_et);
      EditText etPhone = (EditText) findViewById(R.id.new_address_phone_et);

      Resources res = getResources();

      if (etName.getText().toString().equals("")) {
         etName.setError(res.getString(R.string.fill_this_field));
         return;
      }  else if (etddd.getText().toString().equals("")) {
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
      } else {
         Client user = new Client();
         user.name = etName.getText().toString();
         user.email = etEmail.getText().toString();
         user.phoneCode = etddd.getText().toString();
         user.phone = etPhone.getText().toString();

         userSignUp(user);
      }

   }

   /**
    * Builds the person body like the password form, but sends the Facebook id and an explicit JSON
    * null password; the posted request and the response handling are otherwise the same.
    */
   private void userSignUp(final Client user) {

      AsyncHttpClient client = new AsyncHttpClient();
      client.setTimeout(Constants.WS_REQUEST_TIMEOUT);


      String url = Constants.getSignUpURL();
      JSONObject jPerson = new JSONObject();
      JSONObject jData = new JSONObject();

      try {
         jPerson.put("name", String.valueOf(user.name));
         jPerson.put("phone", String.valueOf(user.phone));
         jPerson.put("phoneCode", String.valueOf(user.phoneCode));
         jPerson.put("email", String.valueOf(user.email));
         // org.json's put removes the key for a Java null, so a missing Facebook id drops
         // facebookId from the body rather than sending null.
         jPerson.put("facebookId", idFacebook);
         jPerson.put("password", JSONObject.NULL);
         // A stored id of "-1" or "0" becomes JSON null; e.g. "42" is sent unchanged.
         jPerson.put("id", (Constants.getUserId(this).equals("-1") || Constants.getUserId(this).equals("0")) ?  JSONObject.NULL : Constants.getUserId(this));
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

      // Only "-1" maps to an empty header; "0" is sent unchanged.
      client.addHeader("userId", Constants.getUserId(getBaseContext()).equals("-1") ? "" : Constants.getUserId(getBaseContext()));


      client.post(this, url, entity, "application/json", new JsonHttpResponseHandler() {

         @Override
         public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            // Dismissed before parsing, so a JSON error below still closes it.
            progressDialog.cancel();

            Log.i("SignUp", "success: " + response.toString());

            try {
               // A missing SignUpResult throws into the catch, which shows the wrong-format toast.
               JSONObject jResponse = response.getJSONObject("SignUpResult");
               if (jResponse.has("state")) {
                  if (jResponse.getInt("state") == 1) {
                     SharedPreferences settings = getApplicationContext().getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", MODE_PRIVATE);
                     SharedPreferences.Editor editor = settings.edit();
                     editor.putString("KEY_USER_NAME", user.name);
                     editor.putString("KEY_USER_EMAIL", user.email);
                     editor.putString("KEY_USER_PHONE", user.phone);
                     // One editor carries all four values; getLong on non-numeric data throws
                     // before the commit, so none are saved.
                     editor.putLong("KEY_USER_ID", jResponse.getLong("data")).commit();

                     Toast.makeText(getApplicationContext(), getResources().getString(R.string.signup_success_msg), Toast.LENGTH_LONG).show();

                     // Only addresses mode finishes this screen on success, through
                     // proceedToAddress.
                     if (mDestination == Constants.DESTINATION_ADDRESSES) {proceedToAddress();}
                     else{

                        Class activity = "".isEmpty() ? MenuActivity.class : BranchActivity.class;
                        Intent evtAddress = new Intent(getApplicationContext(), activity);
                        startActivity(evtAddress);
                     }
                  } else {
                     // Any state other than 1 shows the server message; getString throws if
                     // message is absent, which falls through to the wrong-format toast.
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

         @Override
         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Log.i("SignUp", "error: " + throwable.toString());
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();

         }

         // Called when the error body was not JSON; behaves like the overload above.
         @Override
         public void onFailure(int statusCode, Header[] headers,
                               String responseString, Throwable throwable) {
            Log.i("SignUp", "error: " + throwable.toString());
            progressDialog.cancel();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();

         }
      });


   }

   /**
    * Always goes to AddressesActivity, without checking the restaurant's observations flag.
    */
   private void proceedToAddress() {
      mApp.addresses.clear();
      Intent evtAddress = new Intent(this, AddressesActivity.class);
      startActivity(evtAddress);
      finish();
      Log.i("Login", "Proceding to addresses");
   }

   /**
    * Fills the name from the extras or the stored name, sets the restaurant's default area code
    * when one is stored, and connects the confirm button to getUserInfo.
    */
   private void initView() {
      EditText name = (EditText) findViewById(R.id.user_signup_name_et);

      name.setText(this.name);

      SharedPreferences preferences = this.getSharedPreferences("KEY_RESTAURANT_GSON", Context.MODE_PRIVATE);
      String restGson = preferences.getString("KEY_RESTAURANT_GSON", null);
      Restaurant rest = new Restaurant();
      rest = Restaurant.create(restGson);
      if(rest != null) {
         EditText etddd = (EditText) findViewById(R.id.new_address_ddd_et);
         etddd.setText(rest.dddDefault);
      }

      Typeface bold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

      Button btAdd = (Button) findViewById(R.id.user_signup_confirm_bt);
      btAdd.setTypeface(bold);
      btAdd.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            getUserInfo();
         }
      });

   }

   /**
    * After the default back handling, opens the cart screen and finishes this one.
    */
   @Override
   public void onBackPressed() {
      super.onBackPressed();
      Intent intent = new Intent(this, CartActivity.class);
      startActivity(intent);
      finish();
   }

   /**
    * Null or empty text fails at once; otherwise Android's email pattern must match the whole
    * text.
    */
   public boolean isValidEmail(CharSequence target) {
      return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
   }


}
