/*
 * Shows the stored restaurant's general-observation title, lets the user edit the observation of
 * the app-wide order, and saves it there before opening AddressesActivity.
 */
package br.com.zalderen.idelivery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

/**
 * The order's general observation, asked for when the restaurant shows one; then the addresses.
 */
public class ObservationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observations);

        final IDApplication app = (IDApplication) getApplication();
        Restaurant rest = Restaurant.create(getSharedPreferences(Constants.KEY_RESTAURANT_GSON, MODE_PRIVATE)
                .getString(Constants.KEY_RESTAURANT_GSON, null));
        ((TextView) findViewById(R.id.observations_title_tv)).setText(rest.generalObsTitle);

        final EditText etObservation = (EditText) findViewById(R.id.observations_et);
        // Prefilled from the order, so returning to this screen shows the text entered before.
        etObservation.setText(app.order.observation);

        findViewById(R.id.observations_continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The observation is saved only on continue; leaving with Back keeps the previous
                // one.
                app.order.observation = etObservation.getText().toString();
                startActivity(new Intent(ObservationsActivity.this, AddressesActivity.class));
            }
        });
    }
}
