package wallpapers.tapety;

import com.solroza.monster_truck.R;

import pl.talronor.allwallpapersbase.bases.AppContext;
import pl.talronor.allwallpapersbase.helpers.StaticValues;

/**
 * Aplication context
 * Class is extend for app context
 */
public class TapAppContext extends AppContext{

	@Override
	public void onCreate() {
		// Unlike ExtendBaseContext, the search settings are set after the base onCreate, so base
		// startup code cannot read them yet.
		super.onCreate();
		// select settings about this application
		this.setSearchHelpers();
	}

	/**
	 * Method set search helpers
	 */
	private void setSearchHelpers() {
		StaticValues.searchURLInCategory = this.getString(R.string.settings_searchURLInCategory);
		StaticValues.searchURLCategoryId = this.getString(R.string.settings_searchURLCategoryId);
	}
}
