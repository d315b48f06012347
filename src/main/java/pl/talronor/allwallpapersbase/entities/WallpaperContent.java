/*
 * A response whose "Items" array holds wallpaper records with address, user and report fields;
 * getFirstItem returns the first, or null if empty.
 */
package pl.talronor.allwallpapersbase.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WallpaperContent extends ResponseBase implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after the class changes.
	 */
	private static final long serialVersionUID = -6807323125857344077L;
	@SerializedName("Items")
	private WallpaperInfo[] items;

	public WallpaperInfo getFirstItem()
	{
		return items.length > 0 ? items[0] : null;
	}

	/**
	 * A non-static inner class, so serializing one also writes its enclosing WallpaperContent,
	 * which must itself be Serializable.
	 */
	public class WallpaperInfo implements Serializable
	{
		private static final long serialVersionUID = -3924161604006705740L;
		@SerializedName("tapeta_adres")
		public String tapeta_adres;
		@SerializedName("user")
		public String user;
		@SerializedName("user_adres")
		public String user_adres;
		@SerializedName("zglos_adres")
		public String zglos_adres;
		@SerializedName("zglos_email")
		public String zglos_email;
		
	}
}
