/*
 * Names the operation a repository call performs: creating, reading one, or reading all.
 */
package pl.talronor.allwallpapersbase.enums;

public enum ERepositoryMethod
{
	Create,	Read, ReadAll
}
