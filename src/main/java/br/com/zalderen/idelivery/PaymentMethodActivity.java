/*
 * Lets the user choose how an order will be paid, validates the choice and writes it into the
 * order held by IDApplication, then opens ConfirmOrderActivity. onCreate reads the takeAway flag
 * from the launching intent and calls initView. initView hides the four top-level payment radio
 * buttons, shows only those matching the restaurant's stored payment methods, prints the totals
 * and wires every listener. The radio buttons are kept mutually exclusive by their own listeners:
 * each one reveals its panel and unchecks the other three, while the two spinners write a payment
 * id and name into the order as soon as an entry is selected. continueOrder, run by the continue
 * button, reads the checked buttons and field values, stops with an error or toast on invalid
 * input, and otherwise fills in the order's method, id and change amount.
 */
package br.com.zalderen.idelivery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalderen.idelivery.entities.Order;
import br.com.zalderen.idelivery.entities.PaymentMethod;
import br.com.zalderen.idelivery.entities.Restaurant;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PaymentMethodActivity extends ActionBarActivity{

    /**
     * Entry and exit animations played on a panel when a payment-method listener shows or hides
     * it.
     */
    private static Techniques ANIMATION_IN = Techniques.FadeInDown;
    private static Techniques ANIMATION_OUT = Techniques.FadeOutUp;
    /**
     * Last text the change-for watcher wrote into the field, so the watcher can tell its own
     * formatted output from new user input and leave that output alone.
     */
    private String currentChangeForValue = "";
    private   String selectedCardBanner = "";
    /**
     * Whether the order is a take-away, read once in onCreate; here it only controls whether the
     * delivery-fee line is shown.
     */
    private boolean takeAway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((IDApplication) getApplication()).assertData(getApplicationContext());
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; a bundle without the "takeAway" key yields false.
        takeAway = getIntent().getExtras().getBoolean("takeAway");

        // Runs after setContentView and after takeAway is set, because initView looks up views and
        // reads that flag.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.payment_method, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow behaves like the back key, which by default finishes this
        // activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the screen state: visibility of each payment option, the totals text and all
     * listeners. Views used inside listeners are declared final so the anonymous classes can
     * capture them, though several listeners look the same views up again with findViewById.
     */
    private void initView()
    {

        final RadioButton paymentByMoney = (RadioButton) findViewById(R.id.payment_method_money_rb);
        final RadioButton paymentByCard = (RadioButton) findViewById(R.id.payment_method_card_rb);
        final RadioButton paymentByCheck = (RadioButton) findViewById(R.id.payment_method_check_rb);
        final RadioButton paymentByOthers = (RadioButton) findViewById(R.id.payment_method_others_rb);
        final CheckBox paymentMoneyChange = (CheckBox) findViewById(R.id.payment_method_change_cb);
        final EditText paymentMoneyChangeValue = (EditText) findViewById(R.id.payment_method_change_et);

        TextView orderTotalTV = (TextView) findViewById(R.id.payment_method_order_total_tv);
        TextView deliveryFeeTV = (TextView) findViewById(R.id.payment_method_order_delivery_tv);
        // For take-away orders the delivery-fee line is hidden, although its text is still set
        // below.
        if(takeAway)
        {
            deliveryFeeTV.setVisibility(View.GONE);
        }
        final TextView totalTV = (TextView) findViewById(R.id.payment_method_total_tv);
        RadioButton paymentByDebitCard = (RadioButton) findViewById(R.id.payment_method_debit_card_rb);
        RadioButton paymentByCreditCard = (RadioButton) findViewById(R.id.payment_method_credit_card_rb);
        LinearLayout cardBannerFirstLine = (LinearLayout) findViewById(R.id.payment_method_card_banner_firstline);
        final Button continueBTN = (Button) findViewById(R.id.payment_method_continue_btn);

        final IDApplication appRef = (IDApplication) getApplication();
        final Order order = appRef.order;
        // Without an order there is nothing to pay for, so the activity closes before any listener
        // is attached.
        if(order == null)
        {
            finish();
            return;
        }

        // All four top-level options start hidden and the loop below reveals only those the
        // restaurant accepts. A restaurant with no matching methods shows none, and continueOrder
        // can then only toast.
        paymentByCard.setVisibility(View.GONE);

        paymentByMoney.setVisibility(View.GONE);

        paymentByCheck.setVisibility(View.GONE);

        paymentByOthers.setVisibility(View.GONE);

        // The restaurant whose payment methods are offered comes from this JSON string in shared
        // preferences, parsed by Restaurant.create, not from appRef.restaurants.
        String savedRestaurant = getSharedPreferences("KEY_RESTAURANT_GSON", 0).getString("KEY_RESTAURANT_GSON", null);

        Restaurant RestaurantDetails = appRef.restaurants.get(0);

        // Entries collected per kind to back the spinners; each PaymentMethod added becomes one
        // spinner row.
        final ArrayList<PaymentMethod> spinnerDebitList = new ArrayList<PaymentMethod>();
        final ArrayList<PaymentMethod> spinnerCreditList = new ArrayList<PaymentMethod>();
        final ArrayList<PaymentMethod> spinnerOutrosList = new ArrayList<PaymentMethod>();
        Restaurant restaurant = Restaurant.create(savedRestaurant);
        // Sorts each method by its code. Debit and credit both reveal the single card button plus
        // their own sub-option, and each goes into its own list. Check and money keep their method
        // id as the button's tag, read back in continueOrder; others go to the others list. Codes
        // matching none of these are ignored, and if check or money appears twice, the later id
        // replaces the tag.
        for (PaymentMethod method : restaurant.getPaymentMethods()) {
            if (method.code.equals("PAYMENT_BY_DEBIT_CARD") || method.code.equals("PAYMENT_BY_CREDIT_CARD")) {
                paymentByCard.setVisibility(View.VISIBLE);
                if (method.code.equals("PAYMENT_BY_DEBIT_CARD")) {
                    paymentByDebitCard.setVisibility(View.VISIBLE);
                    spinnerDebitList.add(method);
                }

                if (method.code.equals("PAYMENT_BY_CREDIT_CARD")) {
                    paymentByCreditCard.setVisibility(View.VISIBLE);
                    spinnerCreditList.add(method);
                }
            } else if (method.code.equals("PAYMENT_BY_CHECK")) {
                paymentByCheck.setVisibility(View.VISIBLE);
                paymentByCheck.setTag(method.id);
            } else if (method.code.equals("PAYMENT_BY_MONEY")) {
                paymentByMoney.setVisibility(View.VISIBLE);
                paymentByMoney.setTag(method.id);
            } else if (method.code.equals("PAYMENT_BY_OTHERS")){
                paymentByOthers.setVisibility(View.VISIBLE);
                spinnerOutrosList.add(method);
            }
        }
        // Brazilian real formatting is used for every amount shown, and the change-for field uses
        // the same locale, so its parsing matches this output.
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        Resources resources = getResources();
        orderTotalTV.setText(resources.getString(R.string.order_total_lbl) + " " + format.format(order.getOrderTotal()));
        // The grand total is shown only for a positive fee: for an order total of 30 and a fee of
        // 5 the lines show 30, 5 and 35 in real format. With a fee of 0 or less, the fee line
        // shows a could-not-get message and totalTV keeps its layout visibility.
        if(order.getAddress().deliveryFee > 0)
        {
            deliveryFeeTV.setText(resources.getString(R.string.delivery_total_lbl) + " " + format.format(order.getAddress().deliveryFee));
            totalTV.setText(resources.getString(R.string.total_lbl) + " " + format.format(order.getOrderTotal() + order.getAddress().deliveryFee));
            totalTV.setVisibility(View.VISIBLE);
        } else {
            String couldNotGetDeliveryFee = resources.getString(R.string.could_not_get_delivery_fee);
            deliveryFeeTV.setText(resources.getString(R.string.delivery_total_lbl) + " " + couldNotGetDeliveryFee);
        }

        // Money selected: shows the change-for panel, hides the check, others and card panels, and
        // unchecks the other three options. Unchecking fires their listeners with isChecked false,
        // which do nothing, so these listeners never call back into each other.
        paymentByMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    RelativeLayout moneyRL = (RelativeLayout) findViewById(R.id.payment_method_money_rl);
                    moneyRL.setVisibility(View.VISIBLE);
                    YoYo.with(ANIMATION_IN).duration(500).playOn(moneyRL);

                    RelativeLayout checkRL = (RelativeLayout) findViewById(R.id.payment_method_check_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(checkRL);
                    checkRL.setVisibility(View.GONE);

                    RelativeLayout othersRL = (RelativeLayout) findViewById(R.id.payment_method_others_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(othersRL);
                    othersRL.setVisibility(View.GONE);

                    RelativeLayout cardRL = (RelativeLayout) findViewById(R.id.payment_method_card_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(cardRL);
                    cardRL.setVisibility(View.GONE);

                    final RadioButton paymentByCard = (RadioButton) findViewById(R.id.payment_method_card_rb);
                    final RadioButton paymentByCheck = (RadioButton) findViewById(R.id.payment_method_check_rb);
                    final RadioButton paymentByOthers = (RadioButton) findViewById(R.id.payment_method_others_rb);
                    paymentByCard.setChecked(false);
                    paymentByCheck.setChecked(false);
                    paymentByOthers.setChecked(false);
                }
            }
        });

        // Card selected: same pattern as money, but the card panel with its debit and credit
        // choice is the one shown.
        paymentByCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    RelativeLayout mRL = (RelativeLayout) findViewById(R.id.payment_method_money_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(mRL);
                    mRL.setVisibility(View.GONE);

                    mRL = (RelativeLayout) findViewById(R.id.payment_method_check_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(mRL);
                    mRL.setVisibility(View.GONE);

                    mRL = (RelativeLayout) findViewById(R.id.payment_method_card_rl);
                    mRL.setVisibility(View.VISIBLE);
                    YoYo.with(ANIMATION_IN).duration(500).playOn(mRL);

                    mRL = (RelativeLayout) findViewById(R.id.payment_method_others_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(mRL);
                    mRL.setVisibility(View.GONE);

                    // Scrolls to the bottom so the newly shown panel comes into view; posting
                    // defers the scroll until after this listener returns.
                    final ScrollView mSV = (ScrollView) findViewById(R.id.payment_method_sv);
                    mSV.post(new Runnable() {
                        @Override
                        public void run() {
                            mSV.scrollTo(0, mSV.getBottom());
                        }
                    });

                    final RadioButton paymentByMoney = (RadioButton) findViewById(R.id.payment_method_money_rb);
                    final RadioButton paymentByCheck = (RadioButton) findViewById(R.id.payment_method_check_rb);
                    final RadioButton paymentByOthers = (RadioButton) findViewById(R.id.payment_method_others_rb);
                    paymentByMoney.setChecked(false);
                    paymentByCheck.setChecked(false);
                    paymentByOthers.setChecked(false);

                }
            }
        });

        final Spinner spinnerOthers = (Spinner) findViewById(R.id.payment_method_other_spinner);
        // Selecting an entry in the others spinner writes its id and name straight into the order,
        // so continueOrder only sets the method code for this option. A spinner also reports its
        // initial selection after an adapter is set, so the first entry is stored without a tap.
        spinnerOthers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaymentMethod itemAtPosition = (PaymentMethod) parent.getItemAtPosition(position);
                appRef.order.setPaymentId(Integer.toString(itemAtPosition.id));
                appRef.order.paymentMethodName = itemAtPosition.name;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Others selected: a fresh adapter over spinnerOutrosList is attached each time, then only
        // the others panel is shown and the other three options are unchecked.
        paymentByOthers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SpinnerPaymentsAdapter spinnerPaymentsAdapter = new SpinnerPaymentsAdapter(
                            getApplicationContext(), 0, spinnerOutrosList);
                    spinnerOthers.setAdapter(spinnerPaymentsAdapter);

                    RelativeLayout mRL = (RelativeLayout) findViewById(R.id.payment_method_money_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(mRL);
                    mRL.setVisibility(View.GONE);

                    mRL = (RelativeLayout) findViewById(R.id.payment_method_check_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(mRL);
                    mRL.setVisibility(View.GONE);

                    mRL = (RelativeLayout) findViewById(R.id.payment_method_card_rl);
                    mRL.setVisibility(View.GONE);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(mRL);

                    mRL = (RelativeLayout) findViewById(R.id.payment_method_others_rl);
                    YoYo.with(ANIMATION_IN).duration(500).playOn(mRL);
                    mRL.setVisibility(View.VISIBLE);

                    final ScrollView mSV = (ScrollView) findViewById(R.id.payment_method_sv);
                    mSV.post(new Runnable() {
                        @Override
                        public void run() {
                            mSV.scrollTo(0, mSV.getBottom());
                        }
                    });

                    final RadioButton paymentByMoney = (RadioButton) findViewById(R.id.payment_method_money_rb);
                    final RadioButton paymentByCheck = (RadioButton) findViewById(R.id.payment_method_check_rb);
                    final RadioButton paymentByCard = (RadioButton) findViewById(R.id.payment_method_card_rb);
                    paymentByMoney.setChecked(false);
                    paymentByCheck.setChecked(false);
                    paymentByCard.setChecked(false);

                }
            }
        });
        // Check selected: shows the panel with the name and CPF fields that continueOrder
        // validates; unlike card and others, no scroll is posted.
        paymentByCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    RelativeLayout mRL = (RelativeLayout) findViewById(R.id.payment_method_money_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(mRL);
                    mRL.setVisibility(View.GONE);

                    mRL = (RelativeLayout) findViewById(R.id.payment_method_check_rl);
                    YoYo.with(ANIMATION_IN).duration(500).playOn(mRL);
                    mRL.setVisibility(View.VISIBLE);

                    mRL = (RelativeLayout) findViewById(R.id.payment_method_card_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(mRL);
                    mRL.setVisibility(View.GONE);

                    mRL = (RelativeLayout) findViewById(R.id.payment_method_others_rl);
                    YoYo.with(ANIMATION_OUT).duration(500).playOn(mRL);
                    mRL.setVisibility(View.GONE);

                    final RadioButton paymentByMoney = (RadioButton) findViewById(R.id.payment_method_money_rb);
                    final RadioButton paymentByCard = (RadioButton) findViewById(R.id.payment_method_card_rb);
                    final RadioButton paymentByOthers = (RadioButton) findViewById(R.id.payment_method_others_rb);
                    paymentByMoney.setChecked(false);
                    paymentByCard.setChecked(false);
                    paymentByOthers.setChecked(false);

                }
            }
        });

        // One spinner serves both card types, and the debit and credit listeners swap its adapter,
        // so its selected item always comes from the list of the type last checked.
        final Spinner spinner = (Spinner) findViewById(R.id.payment_method_spinner);
        paymentByDebitCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Once a card type is chosen, cardBannerFirstLine is shown and the spinner
                    // gets a new adapter over the debit list.
                    cardBannerFirstLine.setVisibility(View.VISIBLE);
                    SpinnerPaymentsAdapter spinnerPaymentsAdapter = new SpinnerPaymentsAdapter(
                            getApplicationContext(), 0, spinnerDebitList);
                    spinner.setAdapter(spinnerPaymentsAdapter);
                }
            }
        });
        paymentByCreditCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cardBannerFirstLine.setVisibility(View.VISIBLE);
                    SpinnerPaymentsAdapter spinnerPaymentsAdapter = new SpinnerPaymentsAdapter(
                            getApplicationContext(), 0, spinnerCreditList);
                    spinner.setAdapter(spinnerPaymentsAdapter);
                }
            }
        });
        // Writes the chosen card entry's id and name into the order on every selection;
        // continueOrder reads the spinner's current item again and writes the same values.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaymentMethod itemAtPosition = (PaymentMethod) parent.getItemAtPosition(position);
                appRef.order.setPaymentId(Integer.toString(itemAtPosition.id));
                appRef.order.paymentMethodName = itemAtPosition.name;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Checking the no-change box disables the amount field; continueOrder then ignores the
        // field's value and stores a change of 0.
        paymentMoneyChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText paymentMoneyChangeValue = (EditText) findViewById(R.id.payment_method_change_et);
                if(isChecked)
                {
                    paymentMoneyChangeValue.setEnabled(false);
                } else {
                    paymentMoneyChangeValue.setEnabled(true);
                }
            }
        });

        // Starts the field at zero in real format, so the watcher always begins from a currency
        // string it can strip and reshift.
        paymentMoneyChangeValue.setText(format.format(0));
        paymentMoneyChangeValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Treats every digit as cents. From the zero text, typing 5 leaves digits 0005, parsed
            // as 5 and divided by 100 to 0.05; typing 0 next gives 0050, shown as 0.50. Deleting
            // the last character drops one digit, shifting 0.50 back to 0.05.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditText paymentMoneyChangeValue = (EditText) findViewById(R.id.payment_method_change_et);

                // Reformat the typed digits as a currency value, shifting two decimal places
                if (!s.toString().equals(currentChangeForValue)){
                    // Detached while rewriting so setText does not re-enter this method, then
                    // re-added afterwards.
                    paymentMoneyChangeValue.removeTextChangedListener(this);

                    Locale local = new Locale("pt", "BR");
                    // The currency symbol goes inside a character class, so each of its
                    // characters, plus ',', '.' and the (non-breaking) space after the symbol, is
                    // stripped individually. Only the digits are meant to remain.
                    String replaceable = String.format("[%s,.\\s\\u00A0]", NumberFormat.getCurrencyInstance(local).getCurrency().getSymbol(local));
                    String cleanString = s.toString().replaceAll(replaceable, "");

                    // An empty result, as after clearing the field, becomes 0 and is shown as
                    // zero.
                    double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(local).format((parsed/100));

                    currentChangeForValue = formatted;
                    paymentMoneyChangeValue.setText(formatted);
                    // Cursor goes to the end, so the next typed digit is appended and becomes the
                    // new last cent.
                    paymentMoneyChangeValue.setSelection(formatted.length());

                    paymentMoneyChangeValue.addTextChangedListener(this);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        continueBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueOrder();
            }
        });

    }

    private void uncheckAllBanners()
    {
    }

    /**
     * Validates the checked option and copies it into the order. Each failed check returns early
     * with an error on a field or a toast, leaving the screen open. The options are tested in the
     * order money, card, check, others; the listeners keep only one checked, so normally a single
     * branch applies.
     */
    private void continueOrder() {
        final RadioButton paymentByMoney = (RadioButton) findViewById(R.id.payment_method_money_rb);
        final RadioButton paymentByCard = (RadioButton) findViewById(R.id.payment_method_card_rb);
        final RadioButton paymentByCheck = (RadioButton) findViewById(R.id.payment_method_check_rb);
        final RadioButton paymentByOthers = (RadioButton) findViewById(R.id.payment_method_others_rb);
        final CheckBox noChange = (CheckBox) findViewById(R.id.payment_method_change_cb);

        final IDApplication application = (IDApplication) getApplication();
        final Order order = application.order;

        if (paymentByMoney.isChecked()) {
            EditText paymentMoneyChangeValue = (EditText) findViewById(R.id.payment_method_change_et);
            // The change amount is used only when the field has text and the no-change box is
            // unchecked; otherwise the change is 0.
            if (!paymentMoneyChangeValue.getText().toString().equals("") && !noChange.isChecked()) {
                Locale local = new Locale("pt", "BR");
                String replaceable = String.format("[%s,.\\s\\u00A0]", NumberFormat.getCurrencyInstance(local).getCurrency().getSymbol(local));
                String cleanString = paymentMoneyChangeValue.getText().toString().replaceAll(replaceable, "");
                double parsed = Double.parseDouble(cleanString);
                // The field holds text already shifted by the watcher, so the stripped digits are
                // divided by 100 again: 50,00 in the field gives 5000 and then 50.0.
                double value = parsed / 100;
                if(value >= 0)
                {
                    // Change must cover the order total plus the delivery fee: with a total of 30
                    // and a fee of 5, 20 is rejected and 50 is stored. The untouched zero default
                    // is rejected whenever that sum is positive, so the user must enter an amount
                    // or tick no-change.
                    if(value < order.getOrderTotal() + order.getAddress().deliveryFee)
                    {
                        Log.i("Continue Button", "Change For is lesser than total");
                        paymentMoneyChangeValue.setError(getResources().getString(R.string.change_must_be_higher_than_total_msg));
                        return;
                    } else {
                        application.order.setChangeFor(value);
                    }
                }
            } else {
                application.order.setChangeFor(0);
            }
            application.order.setPaymentMethod("PAYMENT_BY_MONEY");
            // The money method's id was stored as the button's tag while the restaurant's methods
            // were being sorted.
            application.order.setPaymentId(paymentByMoney.getTag().toString());
        } else if (paymentByCard.isChecked()) {
            final RadioButton paymentByDebitCard = (RadioButton) findViewById(R.id.payment_method_debit_card_rb);
            final RadioButton paymentByCreditCard = (RadioButton) findViewById(R.id.payment_method_credit_card_rb);

            // For cards, the payment id is that of the card spinner's entry, which is still selected
            // when the user comes back to the card after the others' spinner set its own. For
            // others, it was written to the order by that spinner's onItemSelected.
            if(paymentByDebitCard.isChecked())
            {
                application.order.setPaymentMethod("PAYMENT_BY_DEBIT_CARD");
            } else if (paymentByCreditCard.isChecked()) {
                application.order.setPaymentMethod("PAYMENT_BY_CREDIT_CARD");
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_a_type_of_card), Toast.LENGTH_SHORT).show();
                return;
            }
            // The spinner's current entry supplies the id and name; it belongs to whichever list
            // the debit or credit listener attached last.
            PaymentMethod card = (PaymentMethod) ((Spinner) findViewById(R.id.payment_method_spinner)).getSelectedItem();
            application.order.setPaymentId(Integer.toString(card.id));
            application.order.paymentMethodName = card.name;
            application.order.setChangeFor(0);
        } else if(paymentByCheck.isChecked()){
            final EditText checkName = (EditText) findViewById(R.id.payment_method_check_name_et);
            final EditText checkCpf = (EditText) findViewById(R.id.payment_method_check_cpf_et);

            // The name must be non-empty; only then is the CPF checked, and it must be non-empty
            // and pass isCPF. Because of the eleven-digit pattern in isCPF, a CPF typed with dots
            // or a dash is rejected.
            if(!checkName.getText().toString().equals("")) {
                if(checkCpf.getText().toString().equals("") || !isCPF(checkCpf.getText().toString()))
                {
                    checkCpf.setError(getResources().getString(R.string.fill_check_cpf));
                    return;
                }
            } else {
                checkName.setError(getResources().getString(R.string.fill_check_name));
                return;
            }
            application.order.setPaymentMethod("PAYMENT_BY_CHECK");
            application.order.setCheckName(checkName.getText().toString());
            application.order.setCheckCPF(checkCpf.getText().toString());
            application.order.setPaymentId(paymentByCheck.getTag().toString());
            application.order.setChangeFor(0);
        } else if(paymentByOthers.isChecked())
        {
            application.order.setPaymentMethod("PAYMENT_BY_OTHERS");
            application.order.setChangeFor(0);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_a_payment_method), Toast.LENGTH_SHORT).show();
            return;
        }
        // This activity is not finished, so going back from the confirmation screen returns here
        // with the choices still set.
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        startActivity(intent);
    }

    /**
     * Method to determine if a string is a valid CPF
     */
    public boolean isCPF(String cpf){
        // CPF validation: eleven digits whose last two are check digits over the first nine.
        // Strings of one repeated digit are rejected here, because they pass the arithmetic below
        // (all zeros gives sum 0 and check digits '0','0'). Anything but eleven digits returns false
        // before any parsing.
        if (cpf.equals("00000000000") ||
                cpf.equals("11111111111") ||
                cpf.equals("22222222222") || cpf.equals("33333333333") ||
                cpf.equals("44444444444") || cpf.equals("55555555555") ||
                cpf.equals("66666666666") || cpf.equals("77777777777") ||
                cpf.equals("88888888888") || cpf.equals("99999999999") ||
                !cpf.matches("\\d{11}"))
            return(false);

        char dig10, dig11;
        int sm, i, r, num, peso;

        // First check digit: digits one to nine are weighted 10 down to 2. For 111444777 the sum
        // is 1·(10+9+8) + 4·(7+6+5) + 7·(4+3+2) = 162.
        sm = 0;
        peso = 10;
        // i runs from 1 to 9, so substring(i-1, i) takes only the first nine characters; the last
        // two are the check digits.
        for (i=1; i < cpf.length()-1; i++) {
            num = Integer.valueOf(cpf.substring(i-1, i)).intValue();
            sm = sm + (num * peso);
            peso = peso - 1;
        }

        // 162 % 11 is 8, so r is 3 and the first check digit is '3'. A remainder of 0 or 1 gives r
        // of 11 or 10, both mapped to '0'.
        r = 11 - (sm % 11);
        if ((r == 10) || (r == 11))
            dig10 = '0';
        else dig10 = (char)(r + '0');

        // Second check digit: the same nine digits are weighted 11 down to 3, leaving peso at 2
        // for the first check digit. For the example, 30 + 84 + 84 = 198.
        sm = 0;
        peso = 11;
        for(i=1; i<cpf.length()-1; i++) {
            num = Integer.valueOf(cpf.substring(i-1, i)).intValue();
            sm = sm + (num * peso);
            peso = peso - 1;
        }
        // the first check digit also counts towards the second one
        sm = sm + ((dig10 - '0') * peso);

        // Adding 3·2 gives 204; 204 % 11 is 6, so r is 5 and the second check digit is '5'.
        r = 11 - (sm % 11);
        if ((r == 10) || (r == 11))
            dig11 = '0';
        else dig11 = (char)(r + '0');

        // Valid only if both computed digits equal the last two characters, so 11144477735 passes
        // and 11144477736 fails.
        if ((dig10 == cpf.charAt(cpf.length() -2)) && (dig11 == cpf.charAt(cpf.length() -1)))
            return(true);
        else return(false);
    }

    /**
     * Shows PaymentMethod entries in a spinner by name, using the activity's spinner row layout
     * for both the closed view and the drop-down.
     */
    public class SpinnerPaymentsAdapter extends ArrayAdapter {

        /**
         * The same list passed to ArrayAdapter, kept here to read each row's name and the count.
         */
        private ArrayList<PaymentMethod> paymentMethod;

        public SpinnerPaymentsAdapter(Context context, int textViewResourceId, ArrayList<PaymentMethod> paymentsMethod) {
            super(context, textViewResourceId, paymentsMethod);
            this.paymentMethod = paymentsMethod;
        }

        /**
         * Inflates a new row on every call and does not reuse convertView. It uses the enclosing
         * activity's layout inflater, reachable because the adapter is a non-static inner class.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.activity_payment_method_spinner, parent, false);
            TextView label = (TextView) row.findViewById(R.id.payment_text);
            label.setText(this.paymentMethod.get(position).name);
            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Both getView and getDropDownView route to getCustomView, so the 0 resource id given
            // to the constructor is never inflated.
            return getCustomView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            return this.paymentMethod.size();
        }
    }
}
