/*
 * Category model filled either by Gson from a response or by the local constructor. The getters
 * fall back between the two sources: getId uses "IdKat" when the base id is 0, and getItemsCount
 * parses "ilosc" when count is 0.
 */
package pl.talronor.allwallpapersbase.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category extends ModelBase implements Serializable
{
	@SerializedName("Name")
	private String name;
	@SerializedName("ilosc")
	public String itemsCount;
	@SerializedName("ListaOcena")
	private String rates;
	@SerializedName("ListaId")
	private String items;
	@SerializedName("szukaj")
	private String searchAt;
	@SerializedName("IdKat")
	private int idKat;
	private int count;
	
	public Category()
	{
		
	}

	public Category(int id, String name, String items)
	{
		super.setId(id);
		this.setName(name);
		this.setItems(items);
		// Count comes from the comma-separated list: "5,9,12" gives 3, and an empty string still
		// gives 1.
		this.setItemsCount(items.split(",").length);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getItemsCount()
	{
		// A category read from a response carries its count in "ilosc" only.
		return (this.count == 0 && itemsCount != null) ? Integer.parseInt(itemsCount) : this.count;
	}

	public void setItemsCount(int count)
	{
		this.count = count;
	}

	public String getItems()
	{
		return this.items;
	}

	public void setItems(String items)
	{
		this.items = items;
	}
	
	public int getId()
	{
		// Base id 0 with IdKat 14 gives 14; a base id of 7 gives 7 whatever IdKat holds.
		return (super.getId() == 0 && idKat > 0) ? idKat : super.getId();
	}
	
	public String getRate()
	{
		return rates;
	}
	
	public String getSearchAt()
	{
		// null becomes "" so callers can compare or concatenate without a check.
		return searchAt==null? "" : searchAt;
	}
	
	public void setSearchAt(String searchAt)
	{
		this.searchAt = searchAt;
	}
	
	public void setRates(String rate)
	{
		this.rates = rate;
	}
}
