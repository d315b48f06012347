/*
 * Copies two search settings from string resources into shared static fields when the application
 * is created.
 */
package wallpapers.tapety;

import com.solroza.monster_truck.R;

import pl.talronor.allwallpapersbase.bases.AppContext;
import pl.talronor.allwallpapersbase.helpers.StaticValues;

/**
 * Aplication context
 * Class is extend for app context
 */
public class ExtendBaseContext extends AppContext {

    @Override
    public void onCreate() {
        StaticValues.searchURLInCategory = getString(R.string.settings_searchURLInCategory);
        StaticValues.searchURLCategoryId = getString(R.string.settings_searchURLCategoryId);
        // The static fields are set before this call, so they already hold these values when the
        // base onCreate runs.
        super.onCreate();
    }
}
