/*
 * Sends one rating request for each RateInfo on a background thread. It fills "[ITEMID]" and
 * "[RATE]" in the rate URL template, normalizes the URL and ignores both the response and any
 * failure; no listener is told the outcome.
 */
package pl.talronor.allwallpapersbase.asynctask;

import android.os.AsyncTask;

import pl.talronor.allwallpapersbase.entities.RateInfo;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.internet.HTTPRequestProvider;

public class TaskRateWallpaper  extends AsyncTask<RateInfo, Void, Void>{

	@Override
	protected Void doInBackground(RateInfo... params) {
		
		// A null or empty argument list sends nothing.
		if(params!=null && params.length>0){
			for (RateInfo rateInfo : params) {
				String url = StaticValues.baseApiURL + StaticValues.rateWallpaperURL;
				url = url.replace("[ITEMID]", rateInfo.wallpaperId);
				url = url.replace("[RATE]", String.valueOf(rateInfo.rate));
				url = validateURLAndChangeIfNeeded(url);
				send(url);
			}
		}

		return null;
	}


	/**
	 * Each request swallows its own exception, so one failed rating does not stop the remaining
	 * ones.
	 */
	private void send(String url) {
		try {
			HTTPRequestProvider provider = new HTTPRequestProvider();
			provider.sendRequest(url);
		} catch (Exception e) {
		}
	}

	public static String validateURLAndChangeIfNeeded(String url) {
		int skipCharsCount = 0;
		String http = "http://";
		String https = "https://";		
		if (url.contains(http)) {
			skipCharsCount = http.length();
		} else if (url.contains(https)) {
			skipCharsCount = https.length();
		}

		String protocol = url.substring(0, skipCharsCount);
		String subUrl = url.substring(skipCharsCount, url.length()).replace("~", "").replace("//", "/");

		return protocol + subUrl;
	}
}
