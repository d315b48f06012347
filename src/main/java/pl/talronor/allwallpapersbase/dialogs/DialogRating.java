/*
 * Shows a rating bar for one item and forwards the chosen rating, as whole stars, to an
 * IRatingListener. It also marks the item as rated in the "Rating" shared preferences. The
 * constructor reads those preferences once, so an item rated before gets its bar hidden and a
 * notice shown instead. The listener also hears onRateDismiss each time the dialog stops.
 */
package pl.talronor.allwallpapersbase.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import pl.talronor.allwallpapersbase.R;

public class DialogRating extends DialogFragment
{
	private Context context;
	private IRatingListener listener;
	private RatingBar mRateView;
	private TextView mTvRate;

	private String rate, itemId;
	/**
	 * Fixed when the dialog is built, so a rating given while it is open leaves the bar visible
	 * until a new dialog is made.
	 */
	private boolean wasRated;

	/**
	 * Used by the system when it re-creates the dialog; with no listener to report to, the
	 * re-created dialog closes in onCreate.
	 */
	public DialogRating()
	{
	}

	public DialogRating(Context context, IRatingListener listener, String rate, String itemId)
	{
		this.context = context;
		this.listener = listener;
		this.rate = rate;
		this.itemId = itemId;
		// checkWasRated reads preferences through the context field, so context must be assigned
		// before this call.
		this.wasRated = checkWasRated(itemId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
		if (listener == null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mRootView = inflater.inflate(R.layout.quickaction, container);
		mRateView = (RatingBar) mRootView.findViewById(R.id.ratingBar);
		mRateView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				// The item is marked before the listener is told; the method is static, so the
				// context is passed in.
				DialogRating.setWasRated(context, itemId);
				// The cast drops the fraction: a bar value of 3.5 is reported as 3.
				listener.onRateChanged((int) rating);
			}
		});
		mTvRate = (TextView) mRootView.findViewById(R.id.tvRate);
		// Starts empty so the two optional parts join cleanly: rate "4.2" plus wasRated gives the
		// current-rate line, a newline, then the notice. With neither, the label is hidden.
		String text = "";
		if (TextUtils.isEmpty(rate))
		{
			mTvRate.setVisibility(View.GONE);
		}
		else
		{
			mTvRate.setVisibility(View.VISIBLE);
			text = getString(R.string.currentRate) + " " + rate;
		}
		if (wasRated)
		{
			if (text.length() > 0)
				text += "\n";
			text += getString(R.string.wasRated);
			mRateView.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(text))
			mTvRate.setVisibility(View.GONE);
		else
		{
			mTvRate.setVisibility(View.VISIBLE);
			mTvRate.setText(text);
		}
			
		return mRootView;
	}

	@Override
	public void onStop()
	{
		if (listener != null)
			listener.onRateDismiss();
		super.onStop();
	}
	
	public static void setWasRated(Context context, String itemId)
	{
		// commit writes synchronously, before the listener is called.
		SharedPreferences.Editor editor = context.getSharedPreferences("Rating", Context.MODE_PRIVATE).edit();
		editor.putBoolean(itemId, true);
		editor.commit();
	}
	
	public boolean checkWasRated(String itemId)
	{
		SharedPreferences pref = context.getSharedPreferences("Rating", Context.MODE_PRIVATE);
		// Only the key's presence is tested, so any stored value under the item id counts as
		// rated.
		return pref.contains(itemId);
	}

	public interface IRatingListener
	{
		public void onRateChanged(int rating);

		public void onRateDismiss();
	}
}
