/*
 * Shows source, publisher and report details for the wallpaper id taken from the intent. onCreate
 * builds a TaskWallpaperInfo and starts it at once. Its callback keeps the first item of a
 * WallpaperContent result in mContent, and fills the views only while mTaskEnabled is set, from
 * onStart until onStop. updateContent fills placeholder strings from resources and renders them as
 * HTML.
 */
package pl.talronor.allwallpapersbase.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import pl.talronor.allwallpapersbase.R;
import pl.talronor.allwallpapersbase.asynctask.AsyncTaskResponse;
import pl.talronor.allwallpapersbase.asynctask.TaskWallpaperInfo;
import pl.talronor.allwallpapersbase.entities.WallpaperContent;

public class WallpaperInfoActivity extends Activity {

	private String wallpaperId;
	/**
	 * Created once in onCreate, and downloadInfo executes it there.
	 */
	private TaskWallpaperInfo manager;
	private WallpaperContent.WallpaperInfo mContent;

	public static final String ARGS_WALLPAPER_ID = "wallpaperId";
	private boolean mTaskEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wallpaper_info);

		Bundle bundle = getIntent().getExtras();
		// Without the id the activity finishes and starts no task.
		if (bundle != null && bundle.containsKey(ARGS_WALLPAPER_ID)) {
			wallpaperId = bundle.getString(ARGS_WALLPAPER_ID);
		} else {
			finish();
			return;
		}

		manager = new TaskWallpaperInfo(wallpaperId,
				new TaskWallpaperInfo.IContentResponse<AsyncTaskResponse>() {

					@Override
					public void onResponse(AsyncTaskResponse content) {
						Object result = content.getReturnObject();
						if (result != null && result instanceof WallpaperContent) {
							WallpaperContent data = (WallpaperContent) result;
							mContent = data.getFirstItem();
							// Results arriving while stopped are shown in onStart, so views are not
							// touched off screen.
							if (mTaskEnabled) {
								updateContent();
							}
						}

					}
				});

		downloadInfo();

	}

	public void downloadInfo() {
		if (manager != null)
			manager.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mTaskEnabled = true;
		updateContent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mTaskEnabled = false;
	}

	protected void updateContent() {
		// Does nothing until a response has arrived, so the call from onStart before the task
		// returns leaves the views as they are.
		if (mContent != null) {
			TextView tvAdres = (TextView) findViewById(R.id.tv_adres);

			TextView tvUser = (TextView) findViewById(R.id.tv_user);
			TextView tvInfo = (TextView) findViewById(R.id.tv_info);
			TextView tvReport = (TextView) findViewById(R.id.tv_report);

			String adres = getString(R.string.wallpaper_info_address);
			// The wallpaper address fills both the link target and its visible text.
			adres = adres
					.replace("[URL]", mContent.tapeta_adres)
					.replace("[TEXT]", mContent.tapeta_adres);

			String publishBy = getString(R.string.wallpaper_info_published_by_text);
			publishBy = publishBy
					.replace("[URL]", mContent.user_adres)
					.replace("[TEXT]", mContent.user);

			// The report string is first formatted with the wallpaper id, then its [URL], [TEXT]
			// and [EMAIL] markers are replaced.
			String report = getString(R.string.wallpaper_info_report,
					wallpaperId);
			report = report
					.replace(
							"[URL]",
							mContent.zglos_adres)
					.replace(
							"[TEXT]",
							mContent.zglos_adres)
					.replace("[EMAIL]", mContent.zglos_email);

			tvUser.setVisibility(View.VISIBLE);
			tvAdres.setVisibility(View.VISIBLE);
			tvInfo.setVisibility(View.VISIBLE);
			tvReport.setVisibility(View.VISIBLE);

			tvAdres.setText(Html.fromHtml(adres));
			tvUser.setText(Html.fromHtml(publishBy));
			tvReport.setText(Html.fromHtml(report));
		}
	}

	public void onUserNameClick(View view) {
		if (mContent != null) {
			// Opens the publisher's address with whatever app handles ACTION_VIEW for that URI.
			Intent browse = new Intent(Intent.ACTION_VIEW,
					Uri.parse(mContent.user_adres));
			startActivity(browse);
		}
	}

	public void onClickClose(View v) {
		finish();
	}
}
