/*
 * Font file names for text styles; CELL_TITLE_FONT and BOLD_TEXT_FONT name the same file.
 */
package br.com.zalderen.idelivery.internal;

public class Styles {

    public static final String REGULAR_TEXT_FONT = "Roboto-Regular.ttf";
    public static final String BOLD_TEXT_FONT = "Roboto-Bold.ttf";
    public static final String CELL_TITLE_FONT = "Roboto-Bold.ttf";
    public static final String CELL_DESC_FONT = "RobotoCondensed-Light.ttf";

    public Styles() {
    }
}
