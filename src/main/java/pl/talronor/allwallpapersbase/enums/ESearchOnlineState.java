/*
 * Stages an online search passes through, including being canceled.
 */
package pl.talronor.allwallpapersbase.enums;

public enum ESearchOnlineState
{
	Start, Downloading, End, Canceled
}
