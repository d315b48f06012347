package pl.talronor.allwallpapersbase.entities;

import java.io.Serializable;

/**
 * Base of the stored entities: the row id, which travels with the object in an Intent.
 */
public class ModelBase implements Serializable
{
	/**
	 * Zero until set; a negative id survives serialization.
	 */
	private int id;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}
}
