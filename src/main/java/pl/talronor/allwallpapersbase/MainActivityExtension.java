/*
 * Asks for confirmation when Back is pressed instead of leaving at once. Quit finishes the
 * activity, Cancel has no listener and only dismisses the dialog, and a Rate button is added that
 * finishes and then calls ShareManager.rateApp.
 */
package pl.talronor.allwallpapersbase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import pl.talronor.allwallpapersbase.managers.PrefsManager;
import pl.talronor.allwallpapersbase.managers.ShareManager;

public class MainActivityExtension extends FragmentActivity {
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_message_quit_question);
		builder.setPositiveButton(R.string.dialog_button_quit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivityExtension.this.finish();
					}

				});
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		// The Rate button appears only while the stored run count is 3 or less, so from the fourth
		// run on only Quit and Cancel show.
		if (PrefsManager.getRunCount(this) <= 3) {
			builder.setNeutralButton(R.string.dialog_button_rate,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivityExtension.this.finish();
							ShareManager.rateApp(MainActivityExtension.this);
						}
					});
		}
		builder.create().show();
	}

}
