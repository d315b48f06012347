package pl.talronor.allwallpapersbase.dialogmanager;

import android.content.DialogInterface;

/**
 * Content of a message dialog: its text and what its OK button does.
 */
public class DialogBundle {

	private String message;
	/**
	 * May stay null; the OK button then only dismisses the dialog.
	 */
	private DialogInterface.OnClickListener onPositiveClick;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public DialogInterface.OnClickListener getOnPositiveClick() {
		return onPositiveClick;
	}

	public void setOnPositiveClick(DialogInterface.OnClickListener onPositiveClick) {
		this.onPositiveClick = onPositiveClick;
	}
}
