package pl.talronor.allwallpapersbase.dialogmanager;

/**
 * Kinds of message dialog.
 */
public enum EDialogStyle
{
	/**
	 * Only Error changes the title and icon; any other shows as information.
	 */
	Information, Error
}
