/*
 * Shows a searchable list of categories and opens the one the user taps. On first resume the whole
 * category set is read through ReadRepositoryAsyncTask, kept in loadedCategories and handed to
 * SingletonLoadedContent; later resumes only rebuild the list from memory. reloadItems is the
 * central path: it filters the local set by name, or shows online search results held in the
 * singleton when there are any, updates the count label and the search button state, and starts an
 * online search on request. Tapping an item either reuses a category already cached in the
 * singleton or downloads its items behind a progress dialog, then passes it to the activity's
 * openCategory callback.
 */
package pl.talronor.allwallpapersbase.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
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
 * A list fragment representing a list of Categories.
 * <p/>
 * Activities containing this fragment MUST implement the {@link pl.talronor.allwallpapersbase.listeners.IBaseListCallback}
 * interface.
 */
public class ListCategoryFragment extends Fragment implements ReadRepositoryAsyncTask.IAsyncTaskResponse,
        AdapterView.OnItemClickListener, IDonwloadCategoryContentListener, ISearchOnlineListener {

    private TextView tv_total_count;
    protected IBaseListCallback mCallbacks;

    private ImageLoader imageLoader;
    private ListView listview;
    private TaskDownlaodCategoryItems task;
    private EditText etbx_filter;
    private ImageButton ibtn_search;
    private boolean afterSearch = false;
    /**
     * Rebuilt from scratch on every reloadItems call; holds the local categories whose name
     * matches the current search text.
     */
    private ArrayList<Category> filterCategories;
    /**
     * Full category set from the repository; null until the first read finishes, and configureView
     * uses that null to decide whether a read is still needed.
     */
    private ArrayList<Category> loadedCategories;
    private ProgressDialog dialog;
    /**
     * Set when the user cancels the search dialog and cleared just before a new search starts, so
     * onSearchResults can drop results from a cancelled search.
     */
    protected boolean isCanceled;
    protected CategoryAdapter adapter;
    /**
     * True from a tap until its download result is handled or its progress dialog is dismissed;
     * onDownloadedCategory ignores results that arrive while it is false.
     */
    private boolean downloadCategoryInfoTaskIsActive;
    private TaskSearchCategoriesOnline searchTask;
    private ProgressDialog searchDialog;
    private Category selectedCategory;
    /**
     * Kept in step with the button icon by changeBtnState: true while the button shows the clear
     * icon, false while it shows the search icon.
     */
    private boolean couldBeDelete;

    private View.OnClickListener clickSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In clear mode the text and the online results are dropped and the list falls back to
            // all local categories, without a new online search.
            if (couldBeDelete) {
                if (etbx_filter.getText().toString().length() > 0) {
                    etbx_filter.setText("");
                    SingletonLoadedContent.getInstance().setDownloadedCategories(null);
                    reloadItems(false);
                }
            } else {
                if (etbx_filter.getText().toString().length() > 0) {

                    // Resetting isAfterSearch and clearing earlier online results lets
                    // reloadItems(true) start a fresh search; otherwise old results would stay on
                    // screen and the search would be skipped.
                    isAfterSearch = false;
                    SingletonLoadedContent.getInstance().setDownloadedCategories(null);
                    reloadItems(true);
                    hideKeybord();
                }
            }
        }
    };
    private boolean isAfterSearch;
    private String searchText = "";

    /**
     * A dummy implementation of the {@link IBaseListCallback} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private IBaseListCallback sCallbacks = new IBaseListCallback() {

        @Override
        public void openCategory(Category newCategory) {
        }
    };

    /**
     * Pauses image loading during a fling and resumes it once scrolling stops; a touch-driven
     * scroll leaves the loader in whatever state it already has.
     */
    protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    imageLoader.pause();
                    break;
                case SCROLL_STATE_IDLE:
                    imageLoader.resume();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof IBaseListCallback)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (IBaseListCallback) activity;
    }

    @Override
    public void onDetach() {
        // Progress dialogs close with the activity; closing the download one cancels its task.
        if (dialog != null)
            dialog.dismiss();
        // Closes the online search progress dialog through the same handler the search task
        // reports to, so no dialog is left for a detached fragment.
        onSearchStateChange(ESearchOnlineState.End);
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories_layout, container, false);
        linkViews(view);
        return view;
    }

    protected void linkViews(View view) {

        // The adapter is created only once and reused when the view is rebuilt, so its items
        // survive view recreation.
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity(), this.imageLoader);
        }

        etbx_filter = (EditText) view.findViewById(R.id.etbx_filter);
        etbx_filter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's search action behaves like the search button in search mode, but
                // runs even when the text is empty; reloadItems still starts an online search only
                // for three or more characters.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isAfterSearch = false;
                    SingletonLoadedContent.getInstance().setDownloadedCategories(null);
                    reloadItems(true);
                    hideKeybord();
                    handled = true;
                }
                return handled;
            }
        });

        ibtn_search = (ImageButton) view.findViewById(R.id.ibtn_search);
        ibtn_search.setOnClickListener(clickSearchListener);

        tv_total_count = (TextView) view.findViewById(R.id.tv_total_count);
        listview = (ListView) view.findViewById(R.id.listview);
        reloadList();
    }

    /**
     * Reattaches the scroll and click listeners and the adapter; does nothing before onCreateView
     * has found the list view.
     */
    public void reloadList() {
        if (listview != null) {
            listview.setOnScrollListener(scrollListener);
            listview.setOnItemClickListener(this);
            listview.setAdapter(adapter);
        }
    }

    private void hideKeybord() {
        // The keyboard is hidden through the filter field's window token, so etbx_filter must
        // already be linked.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etbx_filter.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        configureView();
    }

    private void configureView() {
        // Only the first resume reads the repository; the result arrives in onReadRepositoryEnd,
        // which then calls reloadItems.
        if (loadedCategories == null)
        {
            ReadRepositoryAsyncTask task = new ReadRepositoryAsyncTask(this);
            TaskParams params = new TaskParams(ERepositoryType.Categories, ERepositoryMethod.ReadAll, null, 0, null);
            task.execute(params);
        } else {
            reloadItems(false);
        }

    }

    public void reloadItems(boolean searchOnline) {
        // Lowercased here so that filterByName can match case-insensitively against lowercased
        // names.
        searchText = etbx_filter.getText().toString().toLowerCase();
        if (searchText.length() > 0) {
            // This icon is only provisional: changeBtnState at the end of the method sets the
            // final one.
            ibtn_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_x));
        }
        filterCategories = new ArrayList<Category>();
        adapter.clearList();
        filterByName();

        int categoryCount = 0;
        // Online results, when present, take the place of the local filter instead of being merged
        // with it.
        List<Category> dc = SingletonLoadedContent.getInstance().getDownloadedCategories();

        if (dc != null && dc.size() > 0) {
            categoryCount += dc.size();
            for (Category c : dc) {
                adapter.addItem(c);
            }
        } else {
            adapter.addItems(filterCategories);
            categoryCount += filterCategories.size();
        }

        if (tv_total_count != null) {
            String countText = getString(R.string.tv_category_count_text);
            // The count shown matches whichever source filled the adapter, e.g. 4 online results
            // give 4 even if 20 local categories match.
            tv_total_count.setText(String.format(countText, categoryCount));
        }

        // A search needs at least three characters: "ab" only filters locally, "abc" also searches
        // online, unless isAfterSearch shows that results for this round have already arrived.
        if (searchOnline && !isAfterSearch && searchText.length() >= 3) {
            searchOnline();
        }
        adapter.updateList();
        changeBtnState();
    }

    private void changeBtnState() {
        // Example: text "sea" with no online results yet gives the search icon, so pressing the
        // button searches; once results are stored the icon turns to a cross and pressing it
        // clears.
        if (searchText.length() > 0 && SingletonLoadedContent.getInstance().getDownloadedCategories() != null) {
            couldBeDelete = true;
            ibtn_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_x));
        } else {
            couldBeDelete = false;
            ibtn_search.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
        }
    }

    private void filterByName() {
        // Empty text shows every loaded category; otherwise a name matches if it contains the
        // text, e.g. "sea" matches "Seaside" and "Deep Sea".
        if (TextUtils.isEmpty(searchText)) {
            if (loadedCategories != null) {
                filterCategories.addAll((ArrayList<Category>) loadedCategories.clone());
            }
        } else {
            if (loadedCategories != null) {
                for (Category category : loadedCategories) {
                    if (category.getName().toLowerCase().contains(searchText)) {
                        filterCategories.add(category);
                    }
                }
            }
        }
    }

    private void searchOnline() {
        // The configured id is parsed as a number and falls back to 0 when it isn't one; the
        // shared cache is then asked to remove the category with that id before the search starts.
        String catId = StaticValues.searchURLCategoryId;
        int id = 0;
        try {
            id = Integer.parseInt(catId);
        } catch (Exception e) {

        }
        SingletonLoadedContent.getInstance().removeCategory(id);

        // Cleared before each new search so results from this task are accepted even after an
        // earlier search was cancelled.
        isCanceled = false;
        searchTask = new TaskSearchCategoriesOnline(searchText, this);
        searchTask.execute((Void) null);
    }

    @Override
    public void onReadRepositoryStart() {
    }

    @Override
    public void onReadRepositoryEnd(AsyncTaskResponse response) {
        // Only a response without an error message that carries an ArrayList is used; any other
        // response leaves loadedCategories null, so the next resume tries the read again.
        if (TextUtils.isEmpty(response.getErrorMessage())) {
            Object res = response.getReturnObject();
            if (res instanceof ArrayList) {
                this.loadedCategories = (ArrayList<Category>) res;
                SingletonLoadedContent.getInstance().setCategories(loadedCategories);
                this.searchText = "";
                this.afterSearch = false;
                // reloadItems touches views and resources, so it runs only while the fragment is
                // attached.
                if (isAdded()) {
                    reloadItems(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Object obj = adapter.getItem(position);
        if (obj instanceof Category) {
            Category c = adapter.getItem(position);
            // Setting the flag before the cache lookup means a cached category opens at once,
            // while an uncached one waits for onDownloadedCategory.
            if (c != null) {
                downloadCategoryInfoTaskIsActive = true;
                Category loadCat = SingletonLoadedContent.getInstance().getLoadedCategory(c.getId());
                if (loadCat != null) {
                    selectedCategory = loadCat;
                    afterLoadCategory(loadCat);
                } else {
                    selectedCategory = c;
                    // At most one progress dialog exists; dismissing it stops waiting for the
                    // download by clearing the flag and cancelling the task.
                    if (dialog == null) {
                        dialog = DialogManager.createProgressDialog(EProgressDialogStyle.WaitForData, this.getActivity(), true);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                downloadCategoryInfoTaskIsActive = false;
                                task.cancel(true);
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }

                        });
                    }
                    // A new download task is started on every uncached tap, and the field always
                    // points to the latest one, which the dismiss handler cancels.
                    task = new TaskDownlaodCategoryItems(this, c.getId(), c.getSearchAt());
                    task.execute((Void) null);
                }
            }
        }
    }

    @Override
    public void onDownloadedCategory(AsyncTaskResponse response) {
        // The progress dialog is closed for every result, including ones that onDownloadedCategory
        // then ignores.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (downloadCategoryInfoTaskIsActive) {
            downloadCategoryInfoTaskIsActive = false;
            Object o = response.getReturnObject();
            if (o != null && o instanceof Category) {
                Category c = (Category) o;
                // Items and rates are copied into the tapped list instance, which is then cached
                // so the next tap on it skips the download.
                selectedCategory.setItems(c.getItems());
                selectedCategory.setRates(c.getRate());
                SingletonLoadedContent.getInstance().addLoadedCategory(selectedCategory);
                afterLoadCategory(selectedCategory);
            } else if (isAdded()) {
                DialogBundle dialogBundle = new DialogBundle();
                dialogBundle.setMessage(getString(R.string.dialog_message_download_category_error));
                DialogManager.create(EDialogStyle.Error, getActivity(), dialogBundle).show();
            }
        }
    }

    private void afterLoadCategory(Category category) {
        // A category opens only when it has items; otherwise a "no result" dialog is shown if an
        // activity is still present.
        if (category != null && category.getItems().length() > 0) {
            selectedCategory = category;
            mCallbacks.openCategory(category);
        } else {
            if(getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.no_result);
                builder.setPositiveButton(R.string.dialog_btn_ok, null);
                builder.create().show();
            }
        }
    }

    @Override
    public void onSearchStateChange(ESearchOnlineState actualState) {
        // Without an activity no dialog can be shown or dismissed, so state changes are ignored.
        if (getActivity() != null) {
            switch (actualState) {
                case Start:
                    // The null check keeps repeated Start events from stacking several search
                    // dialogs.
                    if (searchDialog == null) {
                        searchDialog = DialogManager.createProgressDialog(EProgressDialogStyle.SearchOnline, getActivity(), true);
                        searchDialog.setOnCancelListener(searchCancelListener);
                        searchDialog.show();
                    }
                    break;
                case End:
                    if (searchDialog != null) {
                        searchDialog.dismiss();
                        searchDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSearchResults(AsyncTaskResponse response) {
        if (response != null && response.getRepositoryType() == ERepositoryType.OnlineSearch) {
            // Marks that this search round has answered, so reloadItems will not start another
            // search until a user action resets the flag.
            isAfterSearch = true;
            // A cancelled search still delivers a response, so the cancel flag is checked to
            // discard it; so is a response that comes after the fragment has left its activity.
            if (!isCanceled && isAdded()) {
                ResponseCategoriesList list = (ResponseCategoriesList) response.getReturnObject();
                // A null result list is reported as a connection problem; a non-null one replaces
                // the online results and the list is rebuilt from them.
                if (list != null) {
                    SingletonLoadedContent.getInstance().setDownloadedCategories(Arrays.asList(list.getCategories()));
                    reloadItems(false);
                } else {
                    DialogBundle dialogBundle = new DialogBundle();
                    dialogBundle.setMessage(getString(R.string.dialog_message_internet_connection_errod));
                    DialogManager.create(EDialogStyle.Error, getActivity(), dialogBundle).show();

                }
            }
        }
    }


    /**
     * Cancelling the search dialog marks the search as cancelled, so its late results are
     * discarded, and resets isAfterSearch so the next search can run.
     */
    DialogInterface.OnCancelListener searchCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (searchDialog != null) {
                searchDialog.dismiss();
                searchDialog = null;
            }
            isAfterSearch = false;
            isCanceled = true;
        }
    };

    /**
     * After each edit it rebuilds the list with local filtering only, never starting an online
     * search.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence chars, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence chars, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            reloadItems(false);
        }
    };
}
