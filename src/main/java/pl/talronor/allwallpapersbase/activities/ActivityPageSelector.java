/*
 * Page-picking screen for the wallpaper pager. The highest page number comes from the MAX_VALUE
 * extra. The first, last and typed-page buttons all end in returnSelectedPage, which returns a
 * 1-based page under SELECTED_PAGE_ID with RESULT_OK and finishes. Close finishes without setting
 * a result.
 */
package pl.talronor.allwallpapersbase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import pl.talronor.allwallpapersbase.R;
import pl.talronor.allwallpapersbase.dialogmanager.DialogBundle;
import pl.talronor.allwallpapersbase.dialogmanager.DialogManager;
import pl.talronor.allwallpapersbase.dialogmanager.EDialogStyle;

public class ActivityPageSelector extends Activity {
	public static final String SELECTED_PAGE_ID = "selectedpage";
	public static final String MAX_VALUE = "maxvalue";

	private int mMaxValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_goto_page);
		
		// A missing extras bundle throws here, so callers must pass MAX_VALUE.
		mMaxValue = getIntent().getExtras().getInt(MAX_VALUE);
	}

	public void onClickClose(View v) {
		finish();
	}

	public void onClickFirst(View v) {
		returnSelectedPage(1);
	}

	public void onClickLast(View v) {
		// The last page, the top of the range accepted by onClickGoToPage.
		returnSelectedPage(mMaxValue);
	}
	
	public void onClickGoToPage(View v) {
		EditText etbx = (EditText) findViewById(R.id.etbx_gotopage);
		int value;
		try {
			value = Integer.parseInt(etbx.getText().toString());
		} catch (NumberFormatException e) {
			// not a number: treated as an invalid page
			value = 0;
		}
		// With a maximum of 20, typing 25 or leaving the field empty shows the dialog and keeps
		// the screen open, while 7 returns 7.
		if (value < 1 || value > mMaxValue) {
			DialogBundle bundle = new DialogBundle();
			bundle.setMessage(getString(R.string.dialog_message_incorrect_page_number));
			DialogManager.create(EDialogStyle.Information, this, bundle).show();
		} else {
			returnSelectedPage(value);
		}
	}

	private void returnSelectedPage(int pageId) {
		Intent data = new Intent();
		data.putExtra(SELECTED_PAGE_ID, pageId);
		setResult(RESULT_OK, data);
		finish();
	}
}
