package wallpapers.tapety;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solroza.monster_truck.R;

import pl.talronor.allwallpapersbase.activities.ImagePagerActivity;
import pl.talronor.allwallpapersbase.entities.Category;

/**
 * Image pager screen for this app, with its own layout and a banner ad.
 */
public class ModImagePagerActivity extends ImagePagerActivity {

	/**
	 * One of the first functions called when a new activity is launched.
	 * For example turning ona device this is one of the first functions available.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after
	 *            previously being shut down then this Bundle contains the data it most
	 *            recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first, and setContentView then replaces its layout with this
		// app's layout.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mod_image_pager_activity);
		
		// The pager is looked up again after setContentView, because any earlier reference points
		// into the replaced layout.
		this.linkViews();

		
		// Do pobrania reklamy
		AdView adView = (AdView)this.findViewById(R.id.adView);
		// The layout may have no ad view, so ad loading is skipped when none is found.
		if(adView!=null){
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}

	}
	
	private void linkViews(){
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	protected void showFavoriteCategory(Category cat){
		Intent intent = new Intent(this, ModImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.BUNDLE_SELECTED_CATEGORY, cat);
        startActivity(intent);
	}

	@Override
	public int getIconResource() {
		return pl.talronor.allwallpapersbase.R.drawable.ic_launcher;
	}
}
