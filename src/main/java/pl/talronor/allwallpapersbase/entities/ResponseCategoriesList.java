package pl.talronor.allwallpapersbase.entities;

import com.google.gson.annotations.SerializedName;

public class ResponseCategoriesList extends ResponseBase
{
	/**
	 * Gson fills this from the "Items" key by reflection.
	 */
	@SerializedName("Items")
	private Category[] categories;

	/**
	 * Null when the response held no Items array.
	 */
	public Category[] getCategories()
	{
		return categories;
	}
}
