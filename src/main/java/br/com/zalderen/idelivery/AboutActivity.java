/*
 * Shows the restaurant's institutional page: an optional image, text with web and phone links, and
 * a button that leaves the screen. The view is filled only when a broadcast of the open/close
 * update action arrives. onResume registers the receiver and calls getRestaurant, and onPause
 * unregisters it, so updates reach the screen only while it is in the foreground. The restaurant
 * is read from JSON kept in shared preferences. Leaving always starts either the branch screen or
 * the menu screen, chosen by the "branch" extra.
 */
package br.com.zalderen.idelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.regex.Pattern;

public class AboutActivity extends BaseActivity {
	
	/**
	 * Created anew in each onResume and unregistered in onPause, so at most one instance is
	 * registered at a time.
	 */
	private RestOpenCloseReceiver openCloseReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ActionBar actionBar = getSupportActionBar();
		// The up arrow stays hidden, so the screen is left only through onBackPressed or the
		// button set up in initView.
		actionBar.setDisplayHomeAsUpEnabled(false);
				
	}	
	@Override
    public void onResume(){
    	super.onResume();
    	IntentFilter filter = new IntentFilter("br.com.zalderen.idelivery.BROADCAST_ACTION_UPDATE_OPEN_CLOSE"); 
        openCloseReceiver = new RestOpenCloseReceiver();       
        registerReceiver(openCloseReceiver, filter);	
        getRestaurant();
    }	
    @Override
    public void onPause() {
       super.onPause();               
        unregisterReceiver(openCloseReceiver);
    }	
	private void initView() {
		
		IDApplication app = ((IDApplication)getApplication());
		SharedPreferences pref = getSharedPreferences("KEY_RESTAURANT_GSON", MODE_PRIVATE);
    	// Null when no restaurant JSON has been saved; that case shows the connection-error toast
    	// and leaves the views as they are.
    	String restJson = pref.getString("KEY_RESTAURANT_GSON", null);
		Restaurant restaurant = new Restaurant(); 
	    restaurant = restaurant.create(restJson);
       
        if(restJson == null) {
        	Toast.makeText(
    				this,
    				getResources().getString(
    						R.string.add_product_connection_error_rest_msg),
    				Toast.LENGTH_LONG).show();
        } else {   
        	final ImageView img = (ImageView)findViewById(R.id.about_img);
    		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.about_progressbar_img);
    		if ( restaurant.institutionalImage.isEmpty() )
    			img.setVisibility(View.GONE);
    		else {
    			// The progress bar shows while the image loads and is hidden only after a
    			// successful load.
    			progressBar.setVisibility(View.VISIBLE);
    			Picasso.with(this).load(restaurant.institutionalImage).into(img, new Callback() {
    		        @Override
    		        public void onSuccess() {
    		        	progressBar.setVisibility(View.GONE);
    		        }
    	
    		        @Override
    		        public void onError() {
    		        }
    		    });
    		}
            final TextView aboutText = (TextView)findViewById(R.id.sobre_text);
            final Button aboutButton = (Button)findViewById(R.id.sobre_btn);
            final View loading = findViewById(R.id.about_loading);
            
    		aboutText.setText(restaurant.institutionalText);
    		Linkify.addLinks(aboutText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
    		
    	    // Links area-code phone numbers such as "(11) 5555-1234". The next pattern takes
    	    // dotted forms such as "(11) 5555.1234", and its lookahead stops a match inside a
    	    // longer number. The area code holds no parenthesis, so a match never starts at an
    	    // earlier remark in parentheses.
    	    Pattern cellphone = Pattern.compile("(\\([^()]*\\))(\\s+)(\\d+)([-+]\\d+)");
    	    Linkify.addLinks(aboutText, cellphone, "tel:");
    	    Pattern cellphone2 = Pattern.compile("(\\([^()]*\\))(\\s+)(\\d+)([+-]?\\d*\\.\\d+)(?![-+0-9\\.])");
    	    Linkify.addLinks(aboutText, cellphone2, "tel:");
    	    // Matches dotted toll-free numbers whose second to fourth digits are 800, grouped
    	    // three, two and two after that prefix, such as 0800.555.12.34.
    	    Pattern tollFree = Pattern.compile("(\\d)(8)(00)(\\.)(\\d)(\\d)(\\d)(\\.)(\\d)(\\d)(\\.)(\\d)(\\d)");
    	    Linkify.addLinks(aboutText, tollFree, "tel:");
            // Without LinkMovementMethod the link spans added above would show but would not
            // respond to taps.
            aboutText.setMovementMethod(LinkMovementMethod.getInstance());
            
            aboutButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View view) {
        		    AboutActivity.this.onBackPressed();
        		}
        	});    			
            
            aboutText.setVisibility(View.VISIBLE);
            aboutButton.setVisibility(View.VISIBLE);
            // The image stays hidden when the restaurant has none.
            if (!restaurant.institutionalImage.isEmpty())
                img.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the loading view's space in the layout.
            loading.setVisibility(View.INVISIBLE);
        }
		
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // The extra defaults to false, so a caller that omits it returns to the menu.
	    Boolean branch = getIntent().getBooleanExtra("branch", false);
	    Intent intent;
	    if(branch)
	    	intent = new Intent(this, BranchActivity.class);
	    else
	    	intent = new Intent(this, MenuActivity.class);
	    
	    // A new activity is started and this one is finished, so the return screen is rebuilt
	    // instead of being taken from the back stack.
	    startActivity(intent);
	    finish();
	}

	

	private class RestOpenCloseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
	    	// Each broadcast rebuilds the whole view from the latest saved JSON, reloading the
	    	// image and setting the text and its links again.
	    	initView();
		}
	}

}
