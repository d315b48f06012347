package wallpapers.tapety;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solroza.monster_truck.R;

import java.io.IOException;

import pl.talronor.allwallpapersbase.StartActivity;
import pl.talronor.allwallpapersbase.asynctask.TaskOnFirstRun;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.listeners.IFirstRunListener;
import pl.talronor.allwallpapersbase.listeners.ISearchOnlineListener;

/**
 * Activity is showing when start app
 * Activity is show graphic
 */
public class StartMainActivity extends StartActivity implements IFirstRunListener,
		ISearchOnlineListener{

	/**
	 * Set in onCreate, and only in onCreate.
	 */
	private boolean firstrun;
	private int categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadBaseData();
	}


	@Override
	protected void onResume(){
		super.onResume();
		inicjalizeStaticValues();
	}

	/**
	 * Load basic data 
	 */
	private void loadBaseData() {
		// check is first run app
		firstrun = isFirstRun();
		
		// Throws NumberFormatException if the category id string resource is not a plain integer.
		categoryId = Integer.parseInt(this.getString(R.string.settings_searchURLCategoryId));
	}
	
	private void inicjalizeStaticValues() {
		// create static instance
		StaticValues.getInstance();
		
			// Every path ends the screen: the first run seeds the bundled categories,
			// updateCategories reloads categories for the configured id, and otherwise the main
			// screen opens at once.
			if(firstrun){
				reloadDataAtFirstRun();
			} else if(this.checkShouldBeUpdate()){
				// must be reloading file
				this.updateCategories(this.categoryId);
			} else {
				// go to main activity
				gotoMainActivity();
			}	
	}
	
	/**
	 * Method reload data after first app run 
	 */
	private void reloadDataAtFirstRun() {			
		try {
			// The asset stream is handed to the task, which reports back through
			// onEndFirstRunTask.
			TaskOnFirstRun taskOnFirstRun = new TaskOnFirstRun(this,
					this.getResources().getAssets().open("prepareJSONfile.txt"));
			taskOnFirstRun.execute((Void)null);
		} catch (NoSuchFieldException pe) {
			pe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Method executed in first start task
	 */
	@Override
	public void onStartFirstRunTask() {
		
	}

	/**
	 * Method executed in end task about first start app
	 * @param wasSuccess <b>boolean</b>, if saved data was succes wasSuccess is true
	 */
	@Override
	public void onEndFirstRunTask(boolean wasSuccess) {
		if(wasSuccess){

			// The flag is cleared only after a successful load, so a failed first run is tried
			// again on the next launch.
			SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
			settings.edit().putBoolean("firstrun", false).commit();
			
			gotoMainActivity();
		} else {
			this.showErrorMessage();
		}
	}

	@Override
	public void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the start screen from the back stack, so Back from the main screen
		// does not return to it.
		finish();
	}

}
