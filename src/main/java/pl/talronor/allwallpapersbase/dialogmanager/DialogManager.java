/*
 * Builds dialogs from a style enum. Message dialogs pick their title and icon by style, and
 * progress dialogs pick their text by style. Nothing here shows a dialog; callers show what is
 * returned.
 */
package pl.talronor.allwallpapersbase.dialogmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import pl.talronor.allwallpapersbase.R;

/**
 * Builds the app's message and progress dialogs.
 */
public class DialogManager {

	/**
	 * A message dialog with one OK button, which runs the bundle's positive listener when one is
	 * set.
	 */
	public static AlertDialog create(EDialogStyle style, Context context, DialogBundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Any style other than Error, that is Information, gets the information title and icon.
		builder.setTitle(style == EDialogStyle.Error ? R.string.dialog_title_error : R.string.dialog_title_information);
		builder.setIcon(style == EDialogStyle.Error ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
		builder.setMessage(bundle.getMessage());
		// A null listener still gives an OK button, which just dismisses the dialog.
		builder.setPositiveButton(R.string.dialog_btn_ok, bundle.getOnPositiveClick());
		return builder.create();
	}

	public static ProgressDialog createProgressDialog(EProgressDialogStyle style, Context context, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		// There is no default branch, so a style outside these three cases would leave the dialog
		// without a message.
		switch (style) {
			case WaitForData:
				dialog.setMessage(context.getString(R.string.dialog_progress_wait_for_data));
				break;
			case SearchOnline:
				dialog.setMessage(context.getString(R.string.dialog_progress_search_online));
				break;
			case DownloadingWallpaper:
				dialog.setMessage(context.getString(R.string.dialog_progress_downloading_wallpaper));
				break;
		}
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
