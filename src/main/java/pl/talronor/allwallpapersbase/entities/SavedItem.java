/*
 * A model entry that adds a file URL string to the fields of ModelBase.
 */
package pl.talronor.allwallpapersbase.entities;

public class SavedItem extends ModelBase
{
	private String urlToFile;

	public String getUrlToFile()
	{
		return urlToFile;
	}

	public void setUrlToFile(String urlToFile)
	{
		this.urlToFile = urlToFile;
	}
}
