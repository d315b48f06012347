/*
 * Shows a list of categories, narrowed by the text in a filter box, and opens the chosen one
 * through the host activity. Categories come from the shared SingletonLoadedContent cache; when it
 * is empty, a repository read fills it and then calls back into reloadItems. An online search
 * stores its results in the same cache as downloaded categories, which replace the local list
 * until the search button clears them. A click opens a fully loaded category from the cache at
 * once, or downloads it behind a progress dialog first. The auto-open flag and the dialog fields
 * are shared state that the lifecycle methods and listeners keep in step.
 */
package pl.talronor.allwallpapersbase.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import pl.talronor.allwallpapersbase.R;
import pl.talronor.allwallpapersbase.adapters.CategoryAdapter;
import pl.talronor.allwallpapersbase.asynctask.AsyncTaskResponse;
import pl.talronor.allwallpapersbase.asynctask.ReadRepositoryAsyncTask;
import pl.talronor.allwallpapersbase.asynctask.TaskDownlaodCategoryItems;
import pl.talronor.allwallpapersbase.asynctask.TaskParams;
import pl.talronor.allwallpapersbase.asynctask.TaskSearchCategoriesOnline;
import pl.talronor.allwallpapersbase.dialogmanager.DialogBundle;
import pl.talronor.allwallpapersbase.dialogmanager.DialogManager;
import pl.talronor.allwallpapersbase.dialogmanager.EDialogStyle;
import pl.talronor.allwallpapersbase.dialogmanager.EProgressDialogStyle;
import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.entities.ResponseCategoriesList;
import pl.talronor.allwallpapersbase.enums.ERepositoryMethod;
import pl.talronor.allwallpapersbase.enums.ERepositoryType;
import pl.talronor.allwallpapersbase.enums.ESearchOnlineState;
import pl.talronor.allwallpapersbase.helpers.SingletonLoadedContent;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.listeners.IBaseListCallback;
import pl.talronor.allwallpapersbase.listeners.IDonwloadCategoryContentListener;
import pl.talronor.allwallpapersbase.listeners.ISearchOnlineListener;
import pl.obsavo.support.imageloader.ImageLoader;

/**
 * The host activity must implement IBaseListCallback, or onAttach throws.
 */
public class NewListCategoryFragment extends Fragment implements AdapterView.OnItemClickListener{


    /**
     * Key for saving mWasMoveToBrowseAll, so a recreated fragment does not open the first category
     * again.
     */
    private static final String ARGS_WAS_MOVE_TO_BROWSEALL = "args_wasmovetoBrowseAll";

    /**
     * After onDetach this is a no-op object, so a download that finishes later calls nothing.
     */
    protected IBaseListCallback mCallbacks;

    protected ListView mListView;
    protected CategoryAdapter mListAdapter;
    private ImageButton ibtn_search;
    private EditText mEtbxFilter;

    /**
     * Filter for the local list; null until onResume reads the box, and updated on every text
     * change.
     */
    protected String mFilterText;
    /**
     * Set on each click and reset to 0 when online results arrive.
     */
    protected int mLastPosition;

    protected ImageLoader mImageLoader;
    /**
     * The same list that the cache holds, reread at the start of each reloadItems call.
     */
    private ArrayList<Category> mLoadedCategories;

    /**
     * Becomes true once the first item has been opened automatically; saved and restored, so this
     * happens once even across recreation.
     */
    private boolean mWasMoveToBrowseAll = false;
    /**
     * Non-null while a category download dialog is showing, so a second click reuses it instead of
     * stacking another.
     */
    private ProgressDialog mDialog;
    private Category mSelectedCategory;
    private TaskDownlaodCategoryItems mLoadCategoryTask;
    private TaskSearchCategoriesOnline mSearchTask;
    /**
     * True while online results are cached; it switches the search button between clearing and
     * searching.
     */
    private boolean mCanDeleteDownloaded;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof IBaseListCallback)
            mCallbacks = (IBaseListCallback) activity;
        else
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    @Override
    public void onDetach() {
        // Progress dialogs close with the activity; closing the download one cancels its task.
        if (mDialog != null)
            mDialog.dismiss();
        // Called before super.onDetach so that getActivity() is still non-null and the search
        // listener actually closes its dialog.
        searchTaskListener.onSearchStateChange(ESearchOnlineState.End);
        super.onDetach();
        mCallbacks = new IBaseListCallback() {
            @Override
            public void openCategory(Category category) {

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories_layout, null);
        linkViews(rootView);
        return rootView;
    }

    protected void linkViews(View view) {
        mListView = (ListView) view.findViewById(R.id.listview);
        mEtbxFilter = (EditText) view.findViewById(R.id.etbx_filter);
        mEtbxFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search key is handled; other actions return false and keep their
                // default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // With an empty box, filterOnLine starts nothing, so this clear is the only
                    // effect until the next reload.
                    SingletonLoadedContent.getInstance().setDownloadedCategories(null);
                    filterOnLine();
                    result = true;
                }
                return result;
            }
        });

        ibtn_search = (ImageButton) view.findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(clickSearchListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARGS_WAS_MOVE_TO_BROWSEALL, mWasMoveToBrowseAll);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Restored here, before onResume, so reloadItems sees the saved flag when it decides
        // whether to auto-open.
        if (savedInstanceState != null)
            mWasMoveToBrowseAll = savedInstanceState.getBoolean(ARGS_WAS_MOVE_TO_BROWSEALL, false);

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter must exist before reloadItems uses it. The box may hold restored text, read
        // into mFilterText next. The watcher is attached only after this first reload and removed
        // in onPause, so text restored while paused does not trigger a second reload.
        configureListView();
        mFilterText = mEtbxFilter.getText().toString();
        reloadItems(false);

        mEtbxFilter.addTextChangedListener(textWatcher);

    }

    @Override
    public void onPause() {
        super.onPause();
        mEtbxFilter.removeTextChangedListener(textWatcher);
    }

    /**
     * The adapter is created once and kept across pause and resume; a fresh list view gets it
     * because its own adapter is still null.
     */
    protected void configureListView() {
        if (mListView != null) {
            if (mListAdapter == null) {
                mListAdapter = new CategoryAdapter(getActivity(), mImageLoader);
            }

            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mListAdapter);
            }
        }
    }

    private ReadRepositoryAsyncTask.IAsyncTaskResponse loadListener = new ReadRepositoryAsyncTask.IAsyncTaskResponse() {
        @Override
        public void onReadRepositoryStart() {

        }

        @Override
        public void onReadRepositoryEnd(AsyncTaskResponse response) {
            // A non-empty error message leaves everything unchanged, so the list stays empty.
            if (TextUtils.isEmpty(response.getErrorMessage())) {
                Object returnValue = response.getReturnObject();
                // A return value that is not a list is ignored.
                if (returnValue instanceof ArrayList<?>) {
                    mLoadedCategories = (ArrayList<Category>) returnValue;

                    SingletonLoadedContent.getInstance().setCategories(mLoadedCategories);

                    // The cache now holds data, so this call fills the adapter instead of starting
                    // another read; a read that ends after the fragment left its activity only
                    // fills the cache.
                    if (isAdded())
                        reloadItems(false);
                }
            }
        }
    };

    /**
     * A forced reload clears the adapter so it refills; otherwise an adapter that already has
     * items is left as it is, for example on resume. An empty cache instead starts a repository
     * read whose listener calls back here.
     */
    private void reloadItems(boolean forceReloadItems) {
        mLoadedCategories = SingletonLoadedContent.getInstance().getCategories();

        if (mLoadedCategories == null || mLoadedCategories.size() == 0) {
            ReadRepositoryAsyncTask task = new ReadRepositoryAsyncTask(loadListener);
            TaskParams params = new TaskParams(ERepositoryType.Categories, ERepositoryMethod.ReadAll, null, 0, null);
            task.execute(params);
        } else {
            if (forceReloadItems) mListAdapter.clearList();
            if (mListAdapter.isEmpty()) {
                List<Category> downloadedCategories = SingletonLoadedContent.getInstance().getDownloadedCategories();
                // Cached online results take priority over the local list, and the filter text is
                // not applied to them.
                if (downloadedCategories == null || downloadedCategories.size() <= 0) {
                    ArrayList<Category> filterCategories = new ArrayList<>();
                    if (!TextUtils.isEmpty(mFilterText)) {
                        if (mLoadedCategories != null) {
                            // The match is a case-insensitive substring test: the filter "sea"
                            // keeps "Sea" and "Seasons" and drops "Forest".
                            String filterLower = mFilterText.toLowerCase();
                            for (Category item : mLoadedCategories) {
                                if (item.getName().toLowerCase().contains(filterLower))
                                    filterCategories.add(item);
                            }
                        }
                    } else {
                        // ArrayList.clone gives a shallow copy, so the adapter gets a new list
                        // holding the same Category objects.
                        filterCategories.addAll((Collection<? extends Category>) mLoadedCategories.clone());
                    }
                    mListAdapter.addItems(filterCategories);
                } else {
                    for (Category item : downloadedCategories) {
                        mListAdapter.addItem(item);
                    }
                }
                mListAdapter.notifyDataSetChanged();
                // open the first category once
                if (!mListAdapter.isEmpty() && !mWasMoveToBrowseAll) {
                    mWasMoveToBrowseAll = true;
                    // Calls the click handler directly with a null view; only the position is
                    // used, so item 0 opens as if tapped.
                    onItemClick(mListView, null, 0, 0);
                }
            }

            // Runs whether or not the adapter was refilled.
            reloadLastPosition();
        }

        // Runs in both branches, including right after a read was started, so the icon always
        // matches the cache.
        changeSearchBtnState();
    }

    private void changeSearchBtnState() {
        List<Category> downloadedCategories = SingletonLoadedContent.getInstance().getDownloadedCategories();
        if (downloadedCategories != null && downloadedCategories.size() > 0) {
            mCanDeleteDownloaded = true;
            // An X icon while online results are cached, a search icon otherwise.
            ibtn_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_x));
        } else {
            mCanDeleteDownloaded = false;
            ibtn_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
        }
    }

    private View.OnClickListener clickSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCanDeleteDownloaded) {
                // Clearing the box fires the text watcher while online results are still cached,
                // so that reload still shows them; the reload after the cache is cleared is what
                // brings back the local list.
                mEtbxFilter.setText("");
                mCanDeleteDownloaded = false;
                SingletonLoadedContent.getInstance().setDownloadedCategories(null);
                reloadItems(true);
            } else {
                // filterOnLine does nothing with an empty box, so in that case this clear only
                // takes effect at the next reload.
                SingletonLoadedContent.getInstance().setDownloadedCategories(null);
                filterOnLine();
            }
        }
    };

    protected void reloadLastPosition() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks in the cache of fully loaded categories by id. A hit opens it through the
        // callback; a miss downloads it with the item's id and getSearchAt value, then opens it
        // from the download listener.
        Object o = mListAdapter.getItem(position);
        if (o instanceof Category) {

            Category c = mListAdapter.getItem(position);
            if (c != null) {
                Category loadedCategory = SingletonLoadedContent.getInstance().getLoadedCategory(c.getId());
                mLastPosition = position;
                if (loadedCategory != null) {
                    mCallbacks.openCategory(loadedCategory);
                } else {
                    mSelectedCategory = c;
                    // A new task is made for every click, because an AsyncTask can be executed
                    // only once.
                    mLoadCategoryTask = new TaskDownlaodCategoryItems(downloadCategoryListener, c.getId(), c.getSearchAt());
                    if (mDialog == null) {
                        mDialog = DialogManager.createProgressDialog(EProgressDialogStyle.WaitForData, getActivity(), true);
                        mDialog.show();

                        // A normal dismiss from the download listener also runs this; cancel on a
                        // task that has already finished has no effect.
                        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mLoadCategoryTask.cancel(true);
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                    mDialog = null;
                                }
                            }
                        });
                    }
                    mLoadCategoryTask.execute((Void) null);

                }
            }
        }
    }

    /**
     * Keeps the name shown in the list, overriding the downloaded one, and caches the category so
     * the next click opens it directly. The dialog closes whether or not a category came back.
     */
    private IDonwloadCategoryContentListener downloadCategoryListener = new IDonwloadCategoryContentListener() {
        @Override
        public void onDownloadedCategory(AsyncTaskResponse response) {
            Object o = response.getReturnObject();
            if (o != null && o instanceof Category) {
                Category c = (Category) o;
                if (mSelectedCategory != null)
                    c.setName(mSelectedCategory.getName());
                SingletonLoadedContent.getInstance().addLoadedCategory(c);
                mCallbacks.openCategory(c);
            }

            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    };
    /**
     * Every edit rebuilds the adapter with the new filter text; while online results are cached,
     * those are shown whatever the text is.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", s.toString());
            mFilterText = s.toString();
            reloadItems(true);
        }
    };

    /**
     * Runs only for non-empty text. First it drops earlier results, then removes from the cache
     * the category whose id is StaticValues.searchURLCategoryId, then starts the search. The
     * shared listener receives both the state changes and the results.
     */
    protected void filterOnLine() {
        String filter = mEtbxFilter.getText().toString();
        if (!TextUtils.isEmpty(filter)) {
            SingletonLoadedContent.getInstance().setDownloadedCategories(null);
            String searchURLCategoryId = StaticValues.searchURLCategoryId;
            try {
                // A value that does not parse as an int skips the removal.
                int toRemove = Integer.parseInt(searchURLCategoryId);
                SingletonLoadedContent.getInstance().removeCategory(toRemove);
            } catch (Exception e) {
            }

            mSearchTask = new TaskSearchCategoriesOnline(filter, searchTaskListener);
            mSearchTask.execute();
        }
    }

    ISearchOnlineListener searchTaskListener = new ISearchOnlineListener() {
        // Once the dialog is cancelled, the result of that search is ignored. The flag is reset
        // when the next search starts, because this single listener object is shared by all
        // searches the fragment makes.
        private boolean isCanceled;
        private ProgressDialog mSearchDialog;

        @Override
        public void onSearchStateChange(ESearchOnlineState actualState) {
            // Without an activity, state changes are ignored, so no dialog is created or closed.
            if (getActivity() != null) {
                switch (actualState) {
                    case Start:
                        isCanceled = false;
                        // At most one search dialog exists at a time; a Start while one is showing
                        // only resets the cancel flag.
                        if (mSearchDialog == null) {
                            mSearchDialog = DialogManager.createProgressDialog(EProgressDialogStyle.SearchOnline, getActivity(), true);
                            // Cancelling does not stop the task; it only sets the flag that drops
                            // its results.
                            mSearchDialog.setOnCancelListener(searchCancelListener);
                            mSearchDialog.show();
                        }
                        break;
                    case End:
                        if (mSearchDialog != null) {
                            mSearchDialog.dismiss();
                            mSearchDialog = null;
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onSearchResults(AsyncTaskResponse response) {
            // Only responses of type OnlineSearch are accepted, and results are shown only while
            // the search has not been cancelled and the fragment is still in its activity.
            if (response != null && response.getRepositoryType() == ERepositoryType.OnlineSearch && !isCanceled && isAdded()) {
                ResponseCategoriesList responseList = (ResponseCategoriesList) response.getReturnObject();
                if (responseList != null) {
                    // New results start again from the top of the list.
                    mLastPosition = 0;
                    if (responseList.getCategories() != null) {
                        // Stored as downloaded categories; the reload below shows them, and the
                        // button turns into a clear button.
                        SingletonLoadedContent.getInstance().setDownloadedCategories(Arrays.asList(responseList.getCategories()));
                    }else{
                        // No categories: the cache is cleared and the server's error text, if
                        // there is any, is shown.
                        SingletonLoadedContent.getInstance().setDownloadedCategories(null);
                        if(!TextUtils.isEmpty(responseList.error)){
                            DialogBundle dialogBundle = new DialogBundle();
                            dialogBundle.setMessage(responseList.error);
                            DialogManager.create(EDialogStyle.Error, getActivity(), dialogBundle).show();
                        }
                    }
                    reloadItems(true);

                } else {
                    // A missing return object is reported as a connection error using the string
                    // resource.
                    DialogBundle dialogBundle = new DialogBundle();
                    dialogBundle.setMessage(getString(R.string.dialog_message_internet_connection_errod));
                    DialogManager.create(EDialogStyle.Error, getActivity(), dialogBundle).show();
                }
            }
        }

        private DialogInterface.OnCancelListener searchCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCanceled = true;
            }
        };
    };
}
