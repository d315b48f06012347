/*
 * Starting screen that refreshes the category list from the network. updateCategories runs a
 * TaskUpdateCategory with this activity as its listener, and onSearchResults takes the response. A
 * successful Update response replaces every stored category, stamps the update time in the
 * "PREFERENCE" file and calls gotoMainActivity. A failure or an empty list goes to
 * showErrorMessage instead. That method also continues to gotoMainActivity when categories are
 * already stored, and otherwise offers Wi-Fi settings or closes.
 */
package pl.talronor.allwallpapersbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.talronor.allwallpapersbase.asynctask.AsyncTaskResponse;
import pl.talronor.allwallpapersbase.asynctask.TaskUpdateCategory;
import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.entities.ResponseCategoriesList;
import pl.talronor.allwallpapersbase.enums.ERepositoryType;
import pl.talronor.allwallpapersbase.enums.ESearchOnlineState;
import pl.talronor.allwallpapersbase.listeners.ISearchOnlineListener;
import pl.talronor.allwallpapersbase.repositiories.CategoryRepository;

public class StartActivity extends Activity implements ISearchOnlineListener {
	/**
	 * True between onStart and onStop; showErrorMessage reads it so that no dialog is built while
	 * the screen is stopped.
	 */
	private boolean active;

	@Override
	protected void onStart() {
		super.onStart();
		active = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		active = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_start);
	}

	public void gotoMainActivity() {
	}

	protected void updateCategories(int categoryId) {
		TaskUpdateCategory wCatgories = new TaskUpdateCategory(categoryId, this);
		wCatgories.execute((Void) null);
	}

	@Override
	public void onSearchStateChange(ESearchOnlineState actualState) {

	}

	@Override
	public void onSearchResults(AsyncTaskResponse rsp) {
		// Any other repository type, and any response that carries an error message, end in
		// showErrorMessage.
		if (rsp.getRepositoryType() == ERepositoryType.Update
				&& rsp.getErrorMessage() == null) {
			ResponseCategoriesList categories = (ResponseCategoriesList) rsp
					.getReturnObject();

			reloadCategoriesInDataBase(categories);
		} else {
			showErrorMessage();
		}

	}

	private void reloadCategoriesInDataBase(ResponseCategoriesList response) {
		if (response != null && response.getCategories().length > 0) {
			Category[] categories = response.getCategories();
			CategoryRepository categoryRepository = new CategoryRepository();

			ArrayList<Category> itemsCategories = new ArrayList<Category>(
					Arrays.asList(categories));

			// Deleting before creating makes the stored set match the download instead of adding
			// to it; the update date is written only after both steps.
			categoryRepository.deleteAll();
			categoryRepository.createAll(itemsCategories);

			setNewLastUpdateDate();
			gotoMainActivity();
		} else {
			showErrorMessage();
		}
	}

	protected void setNewLastUpdateDate() {
		getSharedPreferences("PREFERENCE", MODE_PRIVATE)
				.edit()
				.putLong("lastUpdateDate",
						Calendar.getInstance().getTimeInMillis()).commit();

	}

	protected void showErrorMessage() {
		if (active) {
			CategoryRepository categoryRepository = new CategoryRepository();
			List<Category> items = categoryRepository.readAll(null);
			// Categories kept from an earlier run let the app continue offline instead of showing
			// the dialog.
			if (items.size() > 0) {
				gotoMainActivity();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_message_internet_connection_errod);
				builder.setPositiveButton("Wi-Fi",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								StartActivity.this
										.startActivity(new Intent(
												WifiManager.ACTION_PICK_WIFI_NETWORK));
							}

						});
				builder.setNegativeButton(R.string.dialog_btn_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								StartActivity.this.finish();
							}
						});
				builder.create().show();
			}
		}
	}

	protected boolean checkShouldBeUpdate() {
		Calendar now = Calendar.getInstance();
		Calendar lastUpdateDate = Calendar.getInstance();
		lastUpdateDate.setTime(getLaseUpdateDate());
		long diff = now.getTimeInMillis() - lastUpdateDate.getTimeInMillis();
		// Integer division counts whole days, so 2 days 23 hours gives 2 and no update, while 3
		// days gives true; with no stored date the base is epoch 0, so the result is true.
		diff = diff / (24 * 60 * 60 * 1000); // day
		return diff > 2;
	}

	protected boolean isFirstRun() {
		SharedPreferences pref = getSharedPreferences("PREFERENCE",
				MODE_PRIVATE);
		// Defaults to true while the "firstrun" key has never been written.
		return pref.getBoolean("firstrun", true);
	}

	protected Date getLaseUpdateDate() {
		SharedPreferences pref = getSharedPreferences("PREFERENCE",
				MODE_PRIVATE);
		// A missing key gives time 0, the epoch.
		return new Date(pref.getLong("lastUpdateDate", 0));
	}
}
