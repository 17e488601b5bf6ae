/*
 * Groups products under a name and sends them through an Android Parcel. writeToParcel writes the
 * name, then a flag byte, then the list when the flag is 1. The protected constructor reads them
 * back in the same order, and CREATOR calls that constructor.
 */
package br.com.zalderen.idelivery.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Represents a group of products.
 */
public class ProductGroup implements Parcelable {
	private String name = "";
	private ArrayList<Product> products = new ArrayList<>();

	public ProductGroup() {
	}

	/**
	 * Parcel unmarshalling calls createFromParcel, which uses the protected reading constructor.
	 */
	public static final Creator<ProductGroup> CREATOR = new Creator<ProductGroup>() {
		@Override
		public ProductGroup createFromParcel(Parcel in) {
			return new ProductGroup(in);
		}

		@Override
		public ProductGroup[] newArray(int size) {
			return new ProductGroup[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list. After unparceling a group whose list was null, this returns null.
	 */
	public ArrayList<Product> getProducts() {
		return products;
	}

	public void addProduct(Product product) {
		products.add(product);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// Flag 0 marks a null list and flag 1 marks a present list, so null survives the round
		// trip instead of becoming an empty list.
		if (products == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(products);
		}
	}

	protected ProductGroup(Parcel in) {
		name = in.readString();
		byte hasProductsValue = in.readByte();
		if (hasProductsValue == 0x01) {
			products = new ArrayList<>();
			// Product's class loader is needed to rebuild list elements of that type. The read
			// order must mirror writeToParcel exactly, or later values are read at the wrong
			// offsets.
			in.readList(products, Product.class.getClassLoader());
		} else {
			products = null;
		}
	}
}
