/*
 * Pairs a wallpaper id with the integer rate given to it.
 */
package pl.talronor.allwallpapersbase.entities;

public class RateInfo
{
   public String wallpaperId;
   public int rate;
   
   public RateInfo(String wallpaperId, int rate)
   {
	   this.wallpaperId = wallpaperId;
	   this.rate = rate;
   }
}
