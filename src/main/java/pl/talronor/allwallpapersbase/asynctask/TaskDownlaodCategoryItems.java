/*
 * Downloads the content of one category from the API on a background thread. doInBackground
 * creates a fresh AsyncTaskResponse and builds the URL from the base URL and the category
 * template, adding a search template when search text is given. The tags are filled in, the URL is
 * normalized and the request is sent. The JSON body is parsed with Gson into
 * ResponseCategoryContent, whose first item becomes the return object. onPostExecute passes that
 * response to the listener.
 */
package pl.talronor.allwallpapersbase.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import pl.talronor.allwallpapersbase.entities.ResponseCategoryContent;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.internet.HTTPRequestBundle;
import pl.talronor.allwallpapersbase.internet.HTTPRequestProvider;
import pl.talronor.allwallpapersbase.listeners.IDonwloadCategoryContentListener;

public class TaskDownlaodCategoryItems extends AsyncTask<Void, Void, Void>{

	IDonwloadCategoryContentListener listener;
	private int categoryId;
    private String searchAt;
	private AsyncTaskResponse response;
	

	public TaskDownlaodCategoryItems(IDonwloadCategoryContentListener listener, int categoryId, String searchAt) {
		this.listener = listener;
		this.categoryId = categoryId;
        this.searchAt = searchAt;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null){
			if(this.isCancelled())
				listener.onDownloadedCategory(null);
			else
				listener.onDownloadedCategory(response);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		response = new AsyncTaskResponse();
		downloadContent();
		return null;
	}
	
	private void downloadContent(){
		String url = StaticValues.baseApiURL + StaticValues.downloadCategoryURL;
        // The search template is appended only for non-empty search text, so "[SEARCH]" only
        // appears when there is something to put in it.
        if(!TextUtils.isEmpty(searchAt))
            url = url + StaticValues.downloadCategorySearchAt;
		HTTPRequestProvider provider = new HTTPRequestProvider();
		try {
			// Tags are filled before normalization, so text that replaces a tag is normalized
			// along with the rest of the URL.
			url = replaceSpecialTags(url);
			url = validateURLAndChangeIfNeeded(url);
			HTTPRequestBundle responseBundle = provider.sendRequest(url);
			// An empty body leaves the response without a return object; a failure leaves its
			// message as the error.
			if(responseBundle != null && responseBundle.getResponse().length() > 0){
				Gson gson = new Gson();
				ResponseCategoryContent res = gson.fromJson(responseBundle.getResponse(), ResponseCategoryContent.class);
				response.setReturnObject(res.getFirstItem());
			}
		} catch (Exception e) {
			response.setErrorMessage(e.getMessage());
		}
	}
	
	
	private String replaceSpecialTags(String url) throws UnsupportedEncodingException {
		url = url.replace("[KATID]", String.valueOf(categoryId));
		// The tag becomes the default locale's language code, for example "pl".
		if(url.contains("[LANG]"))
			url = url.replace("[LANG]", Locale.getDefault().getLanguage());
		// The search text is UTF-8 form-encoded, so validation leaves it as it is.
        if(!TextUtils.isEmpty(searchAt))
            url = url.replace("[SEARCH]", URLEncoder.encode(searchAt, "UTF-8"));
		return url;
	}

    public static String validateURLAndChangeIfNeeded(String url) {
        int skipPrefixCharsCount = 0;
        String httpPrefix = "http://";
        String httpsPrefix = "https://";

        if (url.contains(httpPrefix)) {
            skipPrefixCharsCount = httpPrefix.length();
        } else if (url.contains(httpsPrefix)) {
            skipPrefixCharsCount = httpsPrefix.length();
        }
        String prefix = url.substring(0, skipPrefixCharsCount);
        String suffix = url.substring(skipPrefixCharsCount, url.length()).replace("~", "").replace("//", "/");

        return prefix + suffix;
    }
}
