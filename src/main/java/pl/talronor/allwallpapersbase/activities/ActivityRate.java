/*
 * Lets the user rate one wallpaper, whose id and current rate text come from the intent. onResume
 * builds the text line and hides the bar when the "Rating" preferences already hold this id. A
 * change on the bar only sets wasRated. finish then records the id, starts TaskRateWallpaper and
 * shows a toast.
 */
package pl.talronor.allwallpapersbase.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import pl.talronor.allwallpapersbase.R;
import pl.talronor.allwallpapersbase.asynctask.TaskRateWallpaper;
import pl.talronor.allwallpapersbase.entities.RateInfo;

public class ActivityRate extends Activity implements RatingBar.OnRatingBarChangeListener {
	public static final String ITEM_ID = "itemid";
	public static final String CURRENT_RATE = "currentRate";

	private RatingBar mRateView;
	private String mItemId;
	private String mCurrentRate;
	private TextView mTvRate;
	private boolean wasRated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_rate);

		// get item id
		mItemId = getIntent().getExtras().getString(ITEM_ID);
		// A display string; when it is empty or missing, no current-rate line is shown.
		mCurrentRate = getIntent().getExtras().getString(CURRENT_RATE);
		mRateView = (RatingBar) findViewById(R.id.ratingBar);
		mTvRate = (TextView) findViewById(R.id.tvRate);

		mRateView.setOnRatingBarChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean wasRated = checkWasRated(mItemId);
		String text = "";
		if (TextUtils.isEmpty(mCurrentRate)) {
			mTvRate.setVisibility(View.GONE);
		} else {
			mTvRate.setVisibility(View.VISIBLE);
			text += getString(R.string.currentRate) + " " + mCurrentRate;

		}
		// An already rated item shows a note instead of the bar; for example, rate "4.5" plus the
		// note gives two lines joined by a newline.
		if (wasRated == true) {
			text += ((text.length() > 0) ? "\n" : "")
					+ getString(R.string.wasRated);
			mRateView.setVisibility(View.GONE);
		}


		if (TextUtils.isEmpty(text)) {
			mTvRate.setVisibility(View.GONE);
		} else {
			mTvRate.setVisibility(View.VISIBLE);
			mTvRate.setText(text);
		}
	}

	/**
	 * Static, so it can be called with any Context; the stored value is true, but checkWasRated
	 * only tests whether the key exists.
	 */
	public static void setWasRated(Context context, String itemId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Rating",
				Activity.MODE_PRIVATE).edit();
		editor.putBoolean(itemId, true);
		editor.commit();
	}
	
	public boolean checkWasRated(String itemId) {
		return getSharedPreferences("Rating",
				Activity.MODE_PRIVATE)
				.contains(itemId);
	}

	private void returnSelectedPage(int pageId) {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {

		// Any change counts, whatever fromUser says; the value is read only in finish.
		wasRated = true;

	}

	public void onClickClose(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs for both the close button and back, so any change to the bar is saved and sent
		// with a thank-you toast.
		if (wasRated) {
			setWasRated(this, mItemId);
			// The rating is cast to int, so 3.5 stars sends 3.
			new TaskRateWallpaper().execute(new RateInfo(mItemId, (int) mRateView.getRating()));
			Toast.makeText(this, getString(R.string.thanksForRating),
					Toast.LENGTH_SHORT).show();
		}
	}
}
