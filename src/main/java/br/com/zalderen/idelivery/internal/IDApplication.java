/*
 * Application subclass that keeps data shared by the app's activities in public fields for the
 * life of the process: loaded restaurants, categories, addresses, the customer and the current
 * order. assertData restarts at MenuActivity when the restaurant list is empty. The timer pair
 * sets wasInBackground only when startActivityTransitionTimer is not followed by
 * stopActivityTransitionTimer within 2000 ms.
 */
package br.com.zalderen.idelivery.internal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import br.com.zalderen.idelivery.MenuActivity;
import br.com.zalderen.idelivery.entities.Address;
import br.com.zalderen.idelivery.entities.Category;
import br.com.zalderen.idelivery.entities.Customer;
import br.com.zalderen.idelivery.entities.Order;
import br.com.zalderen.idelivery.entities.Restaurant;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IDApplication extends Application {

    public ArrayList<Restaurant> restaurants = new ArrayList<>();
    public boolean isOpen;
    public boolean isEditableAddress;
    public ArrayList<Category> categories = new ArrayList<>();
    public Order order = new Order();
    public Order productComplements = new Order();
    public ArrayList<Address> addresses = new ArrayList<>();
    public Customer customer = new Customer();
    public boolean wasInBackground;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /**
     * Restarts at MenuActivity in a fresh task when restaurants is null or empty; NEW_TASK lets a
     * non-activity context start it, and with CLEAR_TASK the existing back stack is discarded.
     */
    public void assertData(Context context) {
        if(restaurants == null || restaurants.isEmpty()){
            Intent intent = new Intent(context, MenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public void startActivityTransitionTimer() {
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                wasInBackground = true;
            }
        };

        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Works before any start because both fields are null-checked, and always resets
     * wasInBackground to false.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        wasInBackground = false;
    }

}
