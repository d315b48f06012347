package wallpapers.tapety.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solroza.monster_truck.R;

import pl.talronor.allwallpapersbase.adapters.CategoryAdapter;
import pl.talronor.allwallpapersbase.fragments.NewListCategoryFragment;

/**
 * Category grid with a banner ad that saves and restores the grid scroll position.
 */
public class ModNewListCategoryFragment extends NewListCategoryFragment {

	/*
     View components
     */
	private GridView mGridView;

	/**
	 * Function called when the fragment is included in ViewPager.
	 * In this function basic information about created Views are placed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mod_fragment_categories_layout, container, false);
		this.linkViews(view);

		// Do pobrania reklamy
		AdView adView = (AdView)view.findViewById(R.id.adView);
		if(adView!=null){
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}

		return view;
	}

	@Override
	protected void linkViews(final View viewPackage) {
		super.linkViews(viewPackage);

		// get grid layout element
		this.mGridView = (GridView) viewPackage.findViewById(R.id.gridView);

	}

	@Override
	protected void configureListView(){
		// The grid may be absent from the layout, and then nothing is configured.
		if (this.mGridView != null) {
			if (this.mListAdapter == null) {
				mListAdapter = new CategoryAdapter(getActivity(), mImageLoader);
			}

			// The adapter is set only once, so repeated configuration keeps the current adapter
			// and its scroll state.
			if (this.mGridView.getAdapter() == null) {
				mGridView.setAdapter(mListAdapter);
			}

			this.mGridView.setOnItemClickListener(this);
		}
	}

	/**
	 * Called when the fragment is created.
	 *
	 * @param savedInstanceState
	 *            If the fragment is being re-initialized after
	 *            previously being shut down then this Bundle contains the data it most
	 *            recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Defaults to 0, the top of the grid, when no position was saved.
			this.mLastPosition = savedInstanceState.getInt("ARGS_LAST_POSITION", 0);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// save last position from list
		this.mLastPosition = mGridView.getFirstVisiblePosition();
		outState.putInt("ARGS_LAST_POSITION", this.mLastPosition);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void reloadLastPosition(){
		// set last read position from list
		this.mGridView.setSelection(this.mLastPosition);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Images held by the adapter are released whenever the fragment pauses, not only when it
		// is destroyed.
		this.relaseGridView();
	}


	private void	relaseGridView(){
		if(this.mListAdapter != null){
			this.mListAdapter.releaseImages();
		}

	}
}
