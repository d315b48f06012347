package wallpapers.tapety;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.solroza.monster_truck.R;

import java.util.ArrayList;

import pl.talronor.allwallpapersbase.MainActivityExtension;
import pl.talronor.allwallpapersbase.activities.ImagePagerActivity;
import pl.talronor.allwallpapersbase.adapters.FragmentAdapter;
import pl.talronor.allwallpapersbase.asynctask.AsyncTaskResponse;
import pl.talronor.allwallpapersbase.asynctask.ReadRepositoryAsyncTask;
import pl.talronor.allwallpapersbase.database.DataBaseManager;
import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.entities.FragmentObject;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.listeners.IBaseListCallback;

import wallpapers.tapety.fragments.ModNewListCategoryFragment;

/**
 * Main screen holding a single category grid page, which opens categories and favorites in
 * ModImagePagerActivity.
 */
public class MainActivity extends MainActivityExtension implements ReadRepositoryAsyncTask.IAsyncTaskResponse,
        IBaseListCallback {

    private FragmentAdapter fragmentAdapter;

    private ViewPager viewPager;

    private boolean isFirstTime = true;
    private ProgressDialog progressDialog;

    private boolean isAfterFirstRun;

    /**
     * One of the first functions called when a new activity is launched.
     * For example turning ona device this is one of the first functions available.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        linkViews();
    }

    private void linkViews() {
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteTemporaryImages();
    }

    private void deleteTemporaryImages() {
    }

    /**
     * method before asynchronous call starting
     */
    @Override
    public void onReadRepositoryStart() {
    }

    /**
     * method after end asynchronous call
     *
     * @param result object some is retval after call method asynchronous call
     */
    @Override
    public void onReadRepositoryEnd(final AsyncTaskResponse result) {
        // manage result about AsyncTask Callback
        if (TextUtils.isEmpty(result.getErrorMessage())) {
            // manage on success

            final Object returnValue = result.getReturnObject();
            if (returnValue instanceof ArrayList<?>) {
                ArrayList<Category> categoryList = (ArrayList<Category>) returnValue;
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so the flag always reads true after the activity comes back to
        // the foreground.
        isFirstTime = true;
        configureViews();

    }

    private void configureViews() {

        // The returned row count is not used here.
        DataBaseManager.getInstance().getItemCountInTable("Category");

            // The adapter is built only once per activity instance, so resuming does not recreate
            // the category fragment.
            if (fragmentAdapter == null) {
                ArrayList<FragmentObject> fragmentObjects = new ArrayList<FragmentObject>();
                fragmentObjects.add(new FragmentObject(new ModNewListCategoryFragment(),
                        getString(pl.talronor.allwallpapersbase.R.string.main_title_categories), null));

                // The support fragment manager owns the pages, and the pager needs this adapter
                // before it can show any of them.
                fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentObjects);
                viewPager.setAdapter(fragmentAdapter);

            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(pl.talronor.allwallpapersbase.R.menu.base_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if (item.getItemId() == R.id.action_go_to_favorites) {
            // A category with id -1 is the marker this screen sends for the favorites list instead
            // of a real category.
            Category category = new Category();
            category.setId(StaticValues.BUNDLE_SAVED_ITEMS_CATEGORY);

            Intent intent = new Intent(MainActivity.this, ModImagePagerActivity.class);
            // The receiving activity reads the category under this key, as in openCategory.
            intent.putExtra(ImagePagerActivity.BUNDLE_SELECTED_CATEGORY, category);
            startActivity(intent);
        } else {
            // Any item other than favorites is passed to the base class, which returns its own
            // handled flag.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void openCategory(Category category) {
        Intent intent = new Intent(MainActivity.this, ModImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.BUNDLE_SELECTED_CATEGORY, category);
        startActivity(intent);
    }


}
