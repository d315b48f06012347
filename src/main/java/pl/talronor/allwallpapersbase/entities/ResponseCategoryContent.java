/*
 * A response whose "Items" array holds categories; getFirstItem returns the first, or null if the
 * array is empty.
 */
package pl.talronor.allwallpapersbase.entities;

import com.google.gson.annotations.SerializedName;

public class ResponseCategoryContent extends ResponseBase
{
	@SerializedName("Items")
	private Category[] categories;

	public Category getFirstItem()
	{
		return categories.length > 0 ? categories[0] : null;
	}
}
