/*
 * Checks the e-mail and password fields, posts them as JSON to the login web service, and on a
 * state of 1 writes the returned user's name, e-mail, phone, Facebook id and id to the app
 * preferences. The destination extra read in onCreate is passed on to sign-up, and proceed uses it
 * to decide which screen, if any, follows before this activity finishes. If the server answers
 * without a state or with another state, or the connection fails, a toast appears and the user
 * stays on this screen.
 */
package br.com.zalderen.idelivery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail and password login. A successful login stores the user and goes on by the destination
 * extra: back, my orders, the order's observations or addresses, or the profile.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * One of the Constants DESTINATION_ values, DESTINATION_RETURN when the intent carries no
     * extra.
     */
    private int mDestination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mDestination = getIntent().getIntExtra(Constants.KEY_LOGIN_DESTINATION_EXTRA, Constants.DESTINATION_RETURN);

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, UserSignUpActivity.class);
                // Sign-up receives the same destination so it can continue the flow this screen
                // was opened for.
                intent.putExtra(Constants.KEY_LOGIN_DESTINATION_EXTRA, mDestination);
                startActivity(intent);
            }
        });
    }

    private void login() {
        EditText etEmail = (EditText) findViewById(R.id.login_email_et);
        EditText etPassword = (EditText) findViewById(R.id.login_password_et);

        // The e-mail is checked first, so when both fields are empty only the e-mail field shows
        // the error.
        if (etEmail.getText().toString().equals("")) {
            etEmail.setError(getResources().getString(R.string.fill_this_field));
            return;
        } else if (etPassword.getText().toString().equals("")) {
            etPassword.setError(getResources().getString(R.string.fill_this_field));
            return;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("email", etEmail.getText().toString());
            jsonParams.put("password", etPassword.getText().toString());
            jsonParams.put("cnpj", "00000000000000");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is the JSON text encoded in UTF-8; the Content-type header added below declares
        // it as JSON.
        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        entity.setContentType("text/plain");

        // An indeterminate wait dialog; every response handler cancels it before doing anything
        // else.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.wait_dialog_msg), true);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(Constants.WS_REQUEST_TIMEOUT);
        client.addHeader("Content-type", "application/json");
        client.addHeader("appVersion", "2.0.2");
        client.addHeader("OSVersion", Constants.getOsVersion());
        client.addHeader("brandVersion", "android");
        // A stored user id of -1 is sent as an empty header value.
        client.addHeader("userId", Constants.getUserId(getBaseContext()).equals("-1") ? "" : Constants.getUserId(getBaseContext()));
        client.post(this, Constants.getLoginURL(), entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                dialog.cancel();
                Log.i("Login", "success: " + response);

                try {
                    // Expected shape: LoginResult holding state, a message when state is not 1,
                    // and data with the user when it is.
                    JSONObject result = response.getJSONObject("LoginResult");
                    if (!result.has("state")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (result.getInt("state") != 1) {
                        Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // If any field is missing from data, a JSONException is thrown before commit,
                    // so nothing is saved and proceed is never reached.
                    JSONObject data = result.getJSONObject("data");
                    SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString(Constants.KEY_USER_NAME, data.getString("name"));
                    editor.putString(Constants.KEY_USER_EMAIL, data.getString("email"));
                    editor.putString(Constants.KEY_USER_PHONE, data.getString("phone"));
                    editor.putString(Constants.KEY_USER_FACEBOOK_ID, data.getString("facebookId"));
                    // commit writes synchronously, so the user is already stored when proceed
                    // starts the next screen.
                    editor.putLong(Constants.KEY_USER_ID, data.getLong("id")).commit();

                    proceed();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // There are two failure overloads, this one for a JSON error body and the next for any
            // other body; both react the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.cancel();
                Log.i("Login", "error: " + throwable.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.cancel();
                Log.i("Login", "error: " + throwable.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Destination 2 goes on as UserSignUpActivity.proceedToAddress does.
     */
    private void proceed() {
        // Stays null for DESTINATION_RETURN and any unmatched value, so the activity simply
        // finishes and the caller is shown again.
        Intent intent = null;
        if (mDestination == Constants.DESTINATION_MY_ORDERS) {
            intent = new Intent(this, MyOrdersActivity.class);
        } else if (mDestination == Constants.DESTINATION_ADDRESSES) {
            // The restaurant is read back as text from its own preferences file, stored under the
            // same key as the file name.
            Restaurant rest = Restaurant.create(getSharedPreferences(Constants.KEY_RESTAURANT_GSON, Context.MODE_PRIVATE)
                    .getString(Constants.KEY_RESTAURANT_GSON, null));
            ((IDApplication) getApplication()).addresses.clear();
            // Observations come first only when the stored restaurant exists and asks for a
            // general observation; ObservationsActivity then continues to AddressesActivity.
            intent = new Intent(this, rest != null && rest.showGeneralObs ? ObservationsActivity.class : AddressesActivity.class);
        } else if (mDestination == Constants.DESTINATION_MY_PROFILE) {
            intent = new Intent(this, UserSignUpActivity.class);
            intent.putExtra(Constants.KEY_LOGIN_DESTINATION_EXTRA, Constants.DESTINATION_MY_PROFILE);
        }
        if (intent != null) {
            startActivity(intent);
        }
        // Finishes in every case, so Back from the next screen skips the login.
        finish();
    }
}
