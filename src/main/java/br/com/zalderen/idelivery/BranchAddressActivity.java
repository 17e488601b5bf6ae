/*
 * Collects a branch address in six text fields, can fill street, district and city from a web
 * lookup keyed by the CEP field, and keeps every field in private shared preferences between
 * visits. Fields are restored in onResume and written back in onPause, so the preferences, not an
 * intent, carry the values to the next screen. Typing in the CEP field blanks the other fields.
 * The search button sends the CEP to getAddress, and the save button checks the required fields
 * before opening BranchActivity. Going back clears all six fields and restarts BranchActivity as
 * the only task.
 */
package br.com.zalderen.idelivery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.zalderen.idelivery.internal.Constants;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchAddressActivity extends AppCompatActivity {

    private EditText etCEP;
    private EditText etStreet;
    private EditText etNumber;
    private EditText etComplement;
    private EditText etDistrict;
    private EditText etCity;

    private Button btnSearchCEP;
    private Button btnSave;

    /**
     * Private store shared by onResume and onPause, holding one string per field under the keys
     * "cep", "street", "number", "complement", "district" and "city".
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", MODE_PRIVATE);

        etCEP = (EditText) findViewById(R.id.etCEP);
        etStreet = (EditText) findViewById(R.id.etStreet);
        etNumber = (EditText) findViewById(R.id.etNumber);
        etComplement = (EditText) findViewById(R.id.etComplement);
        etDistrict = (EditText) findViewById(R.id.etDistrict);
        etCity = (EditText) findViewById(R.id.etCity);

        btnSearchCEP = (Button) findViewById(R.id.btnSearchCEP);
        btnSave = (Button) findViewById(R.id.btnSave);

        // Must run after the lookups above, since it attaches listeners to these views.
        setViewListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){
        super.onResume();

        // CEP is restored first because setting it fires the CEP watcher, which blanks the other
        // five fields; restoring them afterwards keeps their saved values.
        etCEP.setText(prefs.getString("cep", ""));
        etStreet.setText(prefs.getString("street", ""));
        etNumber.setText(prefs.getString("number", ""));
        etComplement.setText(prefs.getString("complement", ""));
        etDistrict.setText(prefs.getString("district", ""));
        etCity.setText(prefs.getString("city", ""));
    }

    @Override
    public void onPause(){
        super.onPause();

        // Runs on every pause, so whatever the fields hold at that moment, empty or not, replaces
        // the stored values.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cep", etCEP.getText().toString());
        editor.putString("street", etStreet.getText().toString());
        editor.putString("number", etNumber.getText().toString());
        editor.putString("complement", etComplement.getText().toString());
        editor.putString("district", etDistrict.getText().toString());
        editor.putString("city", etCity.getText().toString());
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar shows only the up arrow.
        return true;
    }

    private void setViewListeners(){

        etCEP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit to the CEP, including the programmatic ones in onResume and onBackPressed,
            // invalidates a previous lookup, so the looked-up and hand-typed fields are blanked
            // and their errors cleared.
            @Override
            public void afterTextChanged(Editable s) {
                etStreet.setText("");
                etNumber.setText("");
                etComplement.setText("");
                etDistrict.setText("");
                etCity.setText("");

                etStreet.setError(null);
                etNumber.setError(null);
                etDistrict.setError(null);
                etCity.setError(null);
            }
        });

        btnSearchCEP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etStreet.setError(null);
                etNumber.setError(null);
                etDistrict.setError(null);
                etCity.setError(null);

                // Only an exact length of 8 is sent. For example, "12345678" goes to the lookup,
                // while "1234567" or "123456789" gets the error instead; the characters themselves
                // are not checked here.
                if (etCEP.getText().toString().length() != 8) {
                    etCEP.setError(getResources().getString(R.string.fill_this_field));
                } else {
                    // Hides the keyboard before the progress dialog appears, using the focused
                    // view's window token, so some view must hold focus at this point.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    getAddress();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check runs regardless of earlier failures, so every empty required field is
                // marked at once; the complement is the only optional field.
                Boolean valid = true;

                if(etCEP.getText().toString().isEmpty()) {
                    etCEP.setError(getResources().getString(R.string.fill_this_field));
                    valid = false;
                }

                if(etStreet.getText().toString().isEmpty()) {
                    etStreet.setError(getResources().getString(R.string.fill_this_field));
                    valid = false;
                }

                if(etNumber.getText().toString().isEmpty()) {
                    etNumber.setError(getResources().getString(R.string.fill_this_field));
                    valid = false;
                }

                if(etDistrict.getText().toString().isEmpty()) {
                    etDistrict.setError(getResources().getString(R.string.fill_this_field));
                    valid = false;
                }

                if(etCity.getText().toString().isEmpty()) {
                    etCity.setError(getResources().getString(R.string.fill_this_field));
                    valid = false;
                }

                // Nothing is sent from here; the values reach storage through onPause when
                // BranchActivity starts.
                if(valid) {
                    Intent intent = new Intent(BranchAddressActivity.this, BranchActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    private void getAddress() {

        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(Constants.WS_REQUEST_TIMEOUT);

        final String url = Constants.getGetAddressOnlyByCep();

        // Warn when the endpoint is not the production one
        if (!url.contains("prodservices")) {
            Toast.makeText(BranchAddressActivity.this, "Staging", Toast.LENGTH_LONG).show();
        }

        // The indeterminate dialog stays up until one of the three callbacks below cancels it, and
        // each of them does so before touching the fields or showing a toast.
        final ProgressDialog mDialog = ProgressDialog.show(BranchAddressActivity.this, "", getResources().getString(R.string.wait_dialog_msg), true);

        // The request body is a JSON object holding only the CEP text, e.g. {"cep":"12345678"}.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("cep", etCEP.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
        entity.setContentType("text/plain");

        client.addHeader("Content-type", "application/json");
        client.post(BranchAddressActivity.this, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("GetCustomersBranch", "success: " + response);
                mDialog.cancel();

                try {
                    // Expected reply: GetAddressByCepResult with state, message and data holding
                    // street, district and city. A missing state shows a format error, and any
                    // state other than 1 shows the server's message and leaves the fields
                    // unchanged.
                    JSONObject address = response.getJSONObject("GetAddressByCepResult");

                    if(!address.has("state")){
                        Toast.makeText(getApplication(), getResources().getString(R.string.wrong_json_format), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(address.getInt("state") != 1){
                        Toast.makeText(getApplication(), address.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only these three fields are filled; number and complement stay as the user
                    // left them, which is blank if the CEP changed since. A missing key throws
                    // into the catch below, which only prints the trace, so fields set before it
                    // keep their new values.
                    etStreet.setText(address.getJSONObject("data").getString("street"));
                    etDistrict.setText(address.getJSONObject("data").getString("district"));
                    etCity.setText(address.getJSONObject("data").getString("city"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Called when the error reply parses as JSON; the overload below covers a non-JSON
                // body, and both show the same connection message.
                Log.i("GetAddressByCep", "error: " + throwable.getMessage());
                mDialog.cancel();

                Toast.makeText(getApplication(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i("GetAddressByCep", "error: " + throwable.getMessage());
                mDialog.cancel();

                Toast.makeText(getApplication(), getResources().getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Clearing before leaving means the onPause that follows stores empty values, so the next
        // visit starts with an empty form.
        etCEP.setText("");
        etStreet.setText("");
        etNumber.setText("");
        etComplement.setText("");
        etDistrict.setText("");
        etCity.setText("");

        Intent intent = new Intent(BranchAddressActivity.this, BranchActivity.class);
        // These flags start BranchActivity in a fresh task with the current task's activities
        // removed, so back does not return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
