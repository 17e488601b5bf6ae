/*
 * Lets the user set the quantity and notes of one product and either add it to the order cart or,
 * in editing mode, update or remove an item already there. onCreate uses the position extra to
 * take the product from the application's order list when editing, or from its productComplements
 * list otherwise. initView then prices it: complement fees are summed into unitaryPrice, and the
 * subtotal on screen follows the quantity field. The floating button checks the quantity in
 * setProduct before addProductToCart or editProductInCart run. A receiver, registered between
 * onResume and onPause, keeps the restaurant's open flag in step with the JSON saved in shared
 * preferences.
 */
package br.com.zalderen.idelivery;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalderen.idelivery.entities.ComplementType;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.entities.ProductComplement;
import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AddProductActivity extends AppCompatActivity {

	/**
	 * Read from the intent. True means mProduct is an item already in the order, which changes the
	 * button icon, the back path and whether complement prices are recomputed.
	 */
	private boolean editing = false;
	/**
	 * Index into whichever list mProduct comes from. It is -1 when the extra is missing, which
	 * makes onCreate finish at once.
	 */
	private int orderItemPosition;
	private RestOpenCloseReceiver openCloseReceiver;
	/**
	 * Per-unit sum of complement fees, computed in initView only when not editing; onBackPressed
	 * subtracts it to restore the base price.
	 */
	private double mComplementsSumatory;

	
	OrderProduct mProduct;
	Restaurant mRestaurant;
	
	DisplayImageOptions options; 
    
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		orderItemPosition = getIntent().getIntExtra("KEY_ORDER_PRODUCT_POSITION_EXTRA", -1);
		editing = getIntent().getBooleanExtra("KEY_ORDER_EDITING_EXTRA", false);

		IDApplication app = ((IDApplication) getApplication());
		app.assertData(AddProductActivity.this);
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		if(editing) {
			fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept));
		}
		else {
			 fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_add_cart));
			}
		setFloatingActionButtonColors(fab, 
				getResources().getColor(R.color.priceColor), 
				getResources().getColor(R.color.priceColorDark));
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AddProductActivity.this.setProduct();
			}

		});

		// The return after finish is needed, because otherwise initView would run with mProduct
		// and mRestaurant still null.
		if (orderItemPosition >= 0) {
			mRestaurant = ((IDApplication) getApplication()).productComplements
					.getRestaurant();
			if(editing)
				mProduct = ((IDApplication) getApplication()).order
						.getProducts().get(orderItemPosition);
			else
				mProduct = ((IDApplication) getApplication()).productComplements.
					getProducts().get(orderItemPosition);
		}
		else {
			this.finish();
			return;
		}

		initView();
	}
	    
    
    /**
     * Tints the button background from a state list: pressed_state while pressed, normal_state
     * when enabled.
     */
    private void setFloatingActionButtonColors(FloatingActionButton fab, int normal_state,
            int pressed_state) {

        // Each state row pairs with the color at the same index in colors. The first row that
        // matches wins, so the pressed row comes before the enabled one.
        int[][] states = new int[][]{
            new int[]{android.R.attr.state_pressed}
            , new int[]{android.R.attr.state_enabled}
        };

        int[] colors = new int[]{
            pressed_state
            , normal_state
        };
        ColorStateList colorsList = new ColorStateList(states, colors);
        fab.setBackgroundTintList(colorsList);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {      
    	// Returns true without inflating any items, so the bar shows only the up arrow.
    	return true;
    }	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	onBackPressed();
	            break;
	    }
		// Every item is reported as handled, including ids other than home.
		return true;
	}

	@Override
	public void onBackPressed() {
		if(!editing) {
			if(mRestaurant.isOpen()) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.changes_not_saved_to_cart_msg),
						Toast.LENGTH_SHORT).show();
			}
			// A product without complements is dropped from the productComplements list before
			// going up to the parent screen.
			if (mProduct.getHasComplement().equals("N")) {
				removeProductFromCart();
				NavUtils.navigateUpFromSameTask(this);
			} else {
				// initView set the price to quantity times unitaryPrice. Putting back the base
				// price lets the next initView add the complements once more instead of on top of
				// themselves. Example: base 20 and complements 5 give unitaryPrice 25 and, with
				// quantity 2, a price of 50; going back sets the price to 20.
				mProduct.setPrice(mProduct.unitaryPrice - mComplementsSumatory);
				super.onBackPressed();
			}
		}
		else {
			// Editing always ends on a fresh cart screen, whether reached after a save, a removal
			// or a plain back press.
			Intent returnIntent = new Intent(this, CartActivity.class);
		    startActivity(returnIntent);
		    finish();
		}
	}
    @Override
    public void onResume(){
    	super.onResume();
    	IDApplication app = ((IDApplication)getApplication());
		// Passes the application context here, while onCreate passes the activity itself.
		app.assertData(getApplicationContext());
    	IntentFilter filter = new IntentFilter("br.com.zalderen.idelivery.BROADCAST_ACTION_UPDATE_OPEN_CLOSE"); 
    	openCloseReceiver = new RestOpenCloseReceiver();        
        registerReceiver(openCloseReceiver, filter);
    }    
    
    @Override
    public void onPause() {
       super.onPause(); 
       unregisterReceiver(openCloseReceiver);
    }
	private class RestOpenCloseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the open flag is copied into mRestaurant; the rest of the parsed restaurant is
			// dropped.
			SharedPreferences pref = getSharedPreferences("KEY_RESTAURANT_GSON", MODE_PRIVATE);
	    	String restJson = pref.getString("KEY_RESTAURANT_GSON", null);
	    	if(restJson == null) {
	        	Toast.makeText(
	    				AddProductActivity.this,
	    				getResources().getString(
	    						R.string.add_product_connection_error_rest_msg),
	    				Toast.LENGTH_LONG).show();
	        } else {
	            Restaurant tmpRestaurant = Restaurant.create(restJson);
	            mRestaurant.setOpen(tmpRestaurant.isOpen());
        	}
			
		}		
		
	}
	
	/**
	 * Returns the highest cachedAdditionalFee among complements flagged "1" for highest-price
	 * charging that have a positive quantity, or 0 for an empty list or when none qualify.
	 * Example: flagged fees 3 (quantity 1), 5 (quantity 0) and 4 (quantity 2) give 4, because the
	 * 5 has no quantity.
	 */
	public double getMax(ArrayList<ProductComplement> list) {
		double max = 0;
		for (int i = 0; i < list.size(); i++) {
			if ((list.get(i).cachedAdditionalFee > max)
					&& (list.get(i).chargeByHighestPrice.equals("1"))
					&& (list.get(i).quantity > 0))
				max = list.get(i).cachedAdditionalFee;
		}
		return max;
	}

	private void initView() {
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .build();
        
        
		

		Typeface boldFont = Typeface.createFromAsset(getAssets(),
				"Roboto-Bold.ttf");
		Typeface condensedFont = Typeface.createFromAsset(getAssets(),
				"RobotoCondensed-Light.ttf");
		Typeface trashFont = Typeface.createFromAsset(getAssets(),
				"Roboto-Bold.ttf");

		TextView itemTitle = (TextView) findViewById(R.id.add_product_item_title);
		TextView priceTextView = (TextView) findViewById(R.id.add_product_price_tv);
		TextView currencyTextView = (TextView) findViewById(R.id.add_product_price_currency_tv);
		TextView subtotalTextView = (TextView) findViewById(R.id.add_product_subtotal_tv);
		TextView subtotalCurrencyTextView = (TextView) findViewById(R.id.add_product_subtotal_currency_tv);
		TextView itemDescription = (TextView) findViewById(R.id.add_product_item_desc);
		TextView obsTitle = (TextView) findViewById(R.id.add_product_obs_tv);
		TextView obsOptional = (TextView) findViewById(R.id.add_product_obs_op_tv);
		TextView qtdTitle = (TextView) findViewById(R.id.add_product_qtd_tv);
		TextView unityPriceTitle = (TextView) findViewById(R.id.add_product_unity_title_tv);
		TextView totalPriceTitle = (TextView) findViewById(R.id.add_product_total_title_tv);
		EditText qtdEdit = (EditText) findViewById(R.id.add_product_qtd_et);
		EditText obsEdit = (EditText) findViewById(R.id.add_product_observations_et);
		Button incrementBtn = (Button) findViewById(R.id.add_product_increment_btn);
		Button decrementBtn = (Button) findViewById(R.id.add_product_decrement_btn);
		Button removeBtn = (Button) findViewById(R.id.add_product_remove_btn);
		
		removeBtn.setTypeface(trashFont);

		itemTitle.setText(mProduct.getName());

		itemTitle.setTypeface(boldFont);

		// Currency symbol and fraction digits come from the Brazilian real, two decimals, while
		// grouping and decimal separators follow the device locale; the symbol goes into its own
		// text view.
		Locale brasilLocale = new Locale("pt", "BR");
		NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(brasilLocale);
		NumberFormat currencyFormat2 = NumberFormat.getNumberInstance(Locale.getDefault());
		currencyFormat2.setMaximumFractionDigits(currencyFormat.getCurrency().getDefaultFractionDigits());
		currencyFormat2.setMinimumFractionDigits(currencyFormat.getCurrency().getDefaultFractionDigits());

		
		mComplementsSumatory = 0;
		// When editing, unitaryPrice already holds the complements added when the item was first
		// put in the cart, so it is not recomputed.
		if(!editing) {
			for (int i = 0; i < mProduct.getComplementTypes().size(); i++) {

				ArrayList<ProductComplement> complements = mProduct
						.getComplementTypes().get(i).getComplements();

				double max = getMax(complements);

				for (int j = 0; j < complements.size(); j++) {

					// Flagged complements all charge the type's highest fee per unit, and the
					// others charge their own fee. Example: flagged fees 3 and 4 with quantity 1
					// each add 4 + 4 = 8, and an unflagged fee 2 with quantity 3 adds 6, for a sum
					// of 14.
					if (complements.get(j).chargeByHighestPrice.equals("1"))
						complements.get(j).highestFee = max;

					mComplementsSumatory += complements.get(j).quantity
							* (complements.get(j).chargeByHighestPrice.equals("1") ? max
									: complements.get(j).cachedAdditionalFee);

				}

			}
			// getPrice here is the base price for one unit. The line after the next overwrites it,
			// and onBackPressed restores it.
			mProduct.unitaryPrice = mProduct.getPrice() + mComplementsSumatory;

		}
		
		// The product's price becomes the line total; for example, quantity 3 at unitaryPrice 25
		// gives 75.
		double totalPrice = mProduct.getQuantity() * mProduct.unitaryPrice;

		mProduct.setPrice(totalPrice);

		priceTextView.setText(currencyFormat2.format(mProduct.unitaryPrice));
		priceTextView.setTypeface(boldFont);

		currencyTextView.setText(currencyFormat.getCurrency().getSymbol() + " ");
		currencyTextView.setTypeface(boldFont);

		subtotalTextView.setTypeface(boldFont);

		subtotalTextView.setText(currencyFormat2.format(mProduct.getPrice()));

		subtotalCurrencyTextView.setTypeface(boldFont);

		subtotalCurrencyTextView.setText(currencyFormat.getCurrency()
				.getSymbol() + " ");

		unityPriceTitle.setTypeface(boldFont);
		totalPriceTitle.setTypeface(boldFont);

		itemDescription.setText(mProduct.getDetails());
		itemDescription.setTypeface(condensedFont);

		qtdEdit.setText(String.valueOf((mProduct.getQuantity())));

		obsEdit.setText(mProduct.getObservations());

		obsTitle.setTypeface(boldFont);
		obsOptional.setTypeface(boldFont);
		qtdTitle.setTypeface(boldFont);
		
		// Limits the field to as many characters as MAX_ITEM_QUANTITY has digits. Example: a
		// maximum of 50 allows two characters, so 99 can still be typed and is clamped by the
		// watcher below.
		int length = String.valueOf(Constants.MAX_ITEM_QUANTITY).length();
		qtdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });

		qtdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				TextView subTotal = (TextView) findViewById(R.id.add_product_subtotal_tv);

				EditText qtdEt = (EditText) findViewById(R.id.add_product_qtd_et);
				Long qtd;
				
				// An empty field leaves the previous subtotal on screen; the focus listener later
				// fills the field with 1.
				if (!qtdEt.getText().toString().equals("")) {
					qtd = Long.parseLong(qtdEt.getText().toString());
						
					if(qtd > Constants.MAX_ITEM_QUANTITY) {
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(
							R.string.qtd_must_be_lower_than),
							Toast.LENGTH_SHORT);
						toast.show();
						qtd = Constants.MAX_ITEM_QUANTITY;
						// Setting the clamped text fires this watcher again, and that call
						// computes the subtotal from the clamped value.
						qtdEt.setText(qtd.toString());
					}
						
					// Only the displayed subtotal changes; the product's quantity is written only
					// through setProduct.
					double subTotalValue = qtd * mProduct.unitaryPrice;

					NumberFormat currencyFormat = NumberFormat
							.getNumberInstance(Locale.getDefault());
					NumberFormat currencyFormat2 = NumberFormat
							.getCurrencyInstance(new Locale("pt", "BR"));
					currencyFormat.setMaximumFractionDigits(currencyFormat2
							.getCurrency().getDefaultFractionDigits());
					currencyFormat.setMinimumFractionDigits(currencyFormat2
							.getCurrency().getDefaultFractionDigits());

					subTotal.setText(currencyFormat.format(subTotalValue));
				}
			}
		});

		listenForLayoutChanges(subtotalTextView);
		listenForLayoutChanges(priceTextView);
		
		qtdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On losing focus, an empty, unparsable or non-positive quantity is replaced with
				// 1 after a toast.
				if(!hasFocus){
					EditText qtdTmp = (EditText)view;
					if(qtdTmp.getText().toString().equals("")) {
						Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(
								R.string.qtd_must_be_higher_than_zero),
								Toast.LENGTH_SHORT);
							toast.show();
							qtdTmp.setText("1");
					} else {
						try {
							Long qtd = Long.valueOf(Long.parseLong(qtdTmp.getText().toString()));								
							if(qtd <= 0) {
								Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(
										R.string.qtd_must_be_higher_than_zero),
										Toast.LENGTH_SHORT);
									toast.show();
								qtdTmp.setText("1");
							}
						} catch (Exception e) {
							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(
									R.string.qtd_must_be_higher_than_zero),
									Toast.LENGTH_SHORT);
								toast.show();
							qtdTmp.setText("1");
						}
						
					}
				}
				
			}});
		
		incrementBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText qtdEt = (EditText) findViewById(R.id.add_product_qtd_et);
				Long qtd;
				
				try {
					// An unparsable field restarts the count at 1, and the result is clamped to
					// MAX_ITEM_QUANTITY.
					qtd = Long.parseLong(qtdEt.getText().toString()) + 1;
				} catch (Exception e) {
					qtd = 1L;
				}
				
				if(qtd > Constants.MAX_ITEM_QUANTITY){
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(
						R.string.qtd_must_be_lower_than),
						Toast.LENGTH_SHORT);
					toast.show();
					qtd = Constants.MAX_ITEM_QUANTITY;
				}
				qtdEt.setText(qtd.toString());
			}
		});
		decrementBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText qtdEt = (EditText) findViewById(R.id.add_product_qtd_et);
				Long qtd;
				
				try {
					qtd = Long.parseLong(qtdEt.getText().toString());
					// Never goes below 1, so decrementing a quantity of 1 leaves 1.
					qtd = qtd > 1 ? qtd - 1 : 1;
				} catch (Exception e) {
					qtd = 1L;
				}
				qtdEt.setText(qtd.toString());
			}
		});
		// Enlarge the touch area of the small +/- buttons
		final View decParent = (View)decrementBtn.getParent();
		// Posted so the runnable runs after layout, when getHitRect returns the button's real
		// bounds instead of zeros.
		decParent.post(new Runnable() {
		    public void run() {
		        final Rect delegateArea = new Rect();
		        final Button decrement = (Button)findViewById(R.id.add_product_decrement_btn);
		        decrement.getHitRect(delegateArea);

		        // Offsets are in raw pixels, and the area grows up, down and to the left, away
		        // from the quantity field.
		        delegateArea.top -= 40;
		        delegateArea.left -= 20;
		        delegateArea.bottom += 40;

		        decParent.setTouchDelegate(new TouchDelegate(delegateArea, decrement));
		    }
		});
		final View incParent = (View)incrementBtn.getParent();
		incParent.post(new Runnable() {
		    public void run() {
		        final Rect delegateArea = new Rect();
		        final Button increment = (Button)findViewById(R.id.add_product_increment_btn);
		        increment.getHitRect(delegateArea);
		        delegateArea.top -= 40;		   
		        delegateArea.bottom += 40;
		        // Grows to the right, mirroring the decrement button's leftward extension.
		        delegateArea.right += 20;		        
		        incParent.setTouchDelegate(new TouchDelegate(delegateArea, increment));
		    }
		});
		
		// The remove button only applies to an item already in the order.
		if(editing == true)
			removeBtn.setVisibility(View.VISIBLE);
		else
			removeBtn.setVisibility(View.GONE);
		
		removeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeProductFromCart();
			    // With editing true, this back press opens the cart screen.
			    AddProductActivity.this.onBackPressed();
			}
		});
	}
	
	/**
	 * Rereads the saved restaurant JSON right before adding, so the open check uses the latest
	 * stored state even if no broadcast has arrived. Missing JSON or a closed restaurant shows a
	 * toast and adds nothing. On success the order's restaurant is set, the product is appended,
	 * and the menu is started without finishing this activity.
	 */
	private void addProductToCart(long qty, String observations) { 	
		SharedPreferences pref = getSharedPreferences("KEY_RESTAURANT_GSON", MODE_PRIVATE);
    	String restJson = pref.getString("KEY_RESTAURANT_GSON", null);
    	if(restJson == null) {
        	Toast.makeText(
    				AddProductActivity.this,
    				getResources().getString(
    						R.string.add_product_connection_error_rest_msg),
    				Toast.LENGTH_LONG).show();
        } else {
            Restaurant tmpRestaurant = new Restaurant();
            tmpRestaurant = tmpRestaurant.create(restJson);
            mRestaurant.setOpen(tmpRestaurant.isOpen());
            
            if(mRestaurant.isOpen()) {
            	mProduct.setQuantity(qty);
    			mProduct.setObservations(observations);
    			IDApplication app = ((IDApplication)getApplication());
    			app.order.setRestaurant(mRestaurant);
    			app.order.addProduct(mProduct);		
    			Toast.makeText(
    					AddProductActivity.this,
    					getResources().getString(
    							R.string.item_added_to_cart_success),
    							Toast.LENGTH_LONG).show();
    			Intent intent = new Intent(this, MenuActivity.class);
    			startActivity(intent);					
            } else {        	
        		Toast.makeText(
    					AddProductActivity.this,
    					getResources().getString(
    							R.string.add_product_closed_rest_msg),
    							Toast.LENGTH_LONG).show();	        	
            	
            }	
        }		

	}
	private void setProduct(){
		EditText qtdEdit = (EditText) findViewById(R.id.add_product_qtd_et);
		EditText obsEdit = (EditText) findViewById(R.id.add_product_observations_et);
		try {				
			// Any parse failure, including an empty field, lands in the catch and shows the same
			// toast as zero.
			if(Long.parseLong(qtdEdit.getText().toString()) <= 0) {
				Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(
					R.string.qtd_must_be_higher_than_zero),
					Toast.LENGTH_SHORT);
				toast.show();
				return;				
			}					 
		} catch (Exception e) {
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(
				R.string.qtd_must_be_higher_than_zero),
				Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		if(editing) {
			// Parsing again cannot throw here, since the check above returned on any failure.
			editProductInCart(Long.parseLong(qtdEdit.getText().toString()), obsEdit.getText().toString());
		}
		else 
			addProductToCart(Long.parseLong(qtdEdit.getText().toString()), obsEdit.getText().toString());
	}
	
	private void removeProductFromCart() {
		IDApplication app = ((IDApplication)getApplication());
		if(editing) {
			// Removes by the position given in the intent, so this relies on the order list being
			// unchanged since onCreate.
			app.order.getProducts().remove(orderItemPosition);
		} else {
			if(app.productComplements != null) {
				for (int i = 0; i < app.productComplements.getProducts().size(); i++) {
					// Matches by id, so every entry with the product's id is removed, and i--
					// undoes the index shift after each removal. Example: ids 7, 7, 3 with id 7
					// remove index 0, check index 0 again, remove the second 7 and leave 3.
					if(app.productComplements.getProducts().get(i).getId() == mProduct.getId())
							app.productComplements.getProducts().remove(i--);
				}
			}
		}
	}
	
	/**
	 * No list operation follows: quantity and notes are set on mProduct, the item onCreate took
	 * from the order list, and onBackPressed then opens the cart.
	 */
	private void editProductInCart(long qty, String observations) {
		mProduct.setQuantity(qty);
		mProduct.setObservations(observations);
		onBackPressed();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void listenForLayoutChanges(TextView textView){
		
		  // Each layout that still finds more than one line shrinks the horizontal scale by
		  // another 20%, for example 1.0, then 0.8, then 0.64; the scale never grows back.
		  textView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			    @Override
			    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			    	TextView tv = (TextView) v;
			        if(tv.getLineCount() > 1) {
			        	tv.setTextScaleX( tv.getTextScaleX() * .8f );
			        }
			}});
		
	}
}
