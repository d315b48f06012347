/*
 * Base of the server responses: holds the connection status and error text that Gson fills from
 * the "polaczenie" and "blad" keys.
 */
package pl.talronor.allwallpapersbase.entities;

import com.google.gson.annotations.SerializedName;

public class ResponseBase
{
	@SerializedName("polaczenie")
	private String connectionStatus;
	@SerializedName("blad")
	public String error;

	public String getConnectionStatus()
	{
		return connectionStatus;
	}

	public void setConnectionStatus(String connectionStatus)
	{
		this.connectionStatus = connectionStatus;
	}
}
