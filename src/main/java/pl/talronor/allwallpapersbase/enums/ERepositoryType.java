/*
 * Selects which data source or action a repository call works on.
 */
package pl.talronor.allwallpapersbase.enums;

public enum ERepositoryType
{
	Categories, SavedItems, OnlineSearch, Update
}
