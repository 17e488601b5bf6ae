package br.com.zalderen.idelivery.entities;

/**
 * An item in the drawer menu.
 */
public class DrawerItem {
    public int icon;
    public String title = "";
    /**
     * Defaults to 0, and title starts as empty text rather than null.
     */
    public int index = 0;

    public DrawerItem() {
    }
}
