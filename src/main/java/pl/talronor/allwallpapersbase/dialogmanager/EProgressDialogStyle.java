package pl.talronor.allwallpapersbase.dialogmanager;

/**
 * What a progress dialog waits for.
 */
public enum EProgressDialogStyle
{
	/**
	 * Each value has its own message in createProgressDialog; a new one shows none.
	 */
	WaitForData, SearchOnline, DownloadingWallpaper
}
