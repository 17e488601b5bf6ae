package br.com.zalderen.idelivery.entities;

/**
 * A restaurant category, as CategoriesAdapter shows it.
 */
public class Category {
    private String name = "";
    private String imageURL = "";

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }
}
