/*
 * Drives the app end to end under Robolectric, one test per user job, against a GalleryServer that
 * Host.start brings up in setUp and tearDown stops. Screens are reached through Host.launch, which
 * builds each activity with setup, keeps its controller for later lifecycle steps and idles the
 * main looper; Host.launchNext follows whatever intent an activity starts. Tests arrange state
 * before a launch through the "PREFERENCE" shared preferences and the category repository. They
 * wait for asynchronous work by polling with Host.runUntil, or hold it in a paused executor so a
 * screen can be left before its tasks finish.
 */
package wallpapers.tapety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solroza.monster_truck.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gallery.GalleryServer;
import pl.talronor.allwallpapersbase.activities.ActivityPageSelector;
import pl.talronor.allwallpapersbase.activities.ActivityRate;
import pl.talronor.allwallpapersbase.activities.WallpaperInfoActivity;
import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.helpers.SingletonLoadedContent;
import pl.talronor.allwallpapersbase.internet.HTTPRequestProvider;
import pl.talronor.allwallpapersbase.managers.PrefsManager;
import pl.talronor.allwallpapersbase.repositiories.CategoryRepository;
import pl.talronor.allwallpapersbase.repositiories.SavedItemsRepository;
import pl.talronor.allwallpapersbase.services.DownloadImageService;

/**
 * One test a job, through the app's own activities, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000; the final 1000L makes the product a
     * long. Used to age lastUpdateDate and to check that a fresh one was written.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Started anew for every test; some tests stop it early so that the app sees the server as
     * unreachable.
     */
    private GalleryServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Besides starting the server, Host.start points StaticValues.baseApiURL at it, mounts
        // external storage and clears the SingletonLoadedContent instance, so no loaded content
        // carries over between tests.
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        // Checks that Robolectric created the app's own application class rather than a plain
        // Application.
        assertTrue(app instanceof ExtendBaseContext);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Marks the app as already run, with the given last-update time in epoch milliseconds. Callers
     * pass now for a fresh cache, now minus three days for a stale one, and 0 for one that is as
     * old as possible. commit writes synchronously, so the values are in place before the next
     * activity reads them.
     */
    private void startedBefore(long lastUpdate) {
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putBoolean("firstrun", false).putLong("lastUpdateDate", lastUpdate).commit();
    }

    /**
     * Stores the same three categories, ids 11 to 13, that the first-run test expects the app to
     * seed by itself. This reproduces the state a finished first run leaves behind.
     */
    private void cacheBundledCategories() {
        new CategoryRepository().createAll(new ArrayList<>(Arrays.asList(
                new Category(11, "Big Foot", ""), new Category(12, "Racing", ""), new Category(13, "Mud", ""))));
    }

    /**
     * Reads every stored category through the repository and keeps only the names, in the order
     * the repository returns them.
     */
    private List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        for (Category category : new CategoryRepository().readAll(null))
            names.add(category.getName());
        return names;
    }

    /** Starts the app from its launcher intent, as the launcher does. */
    private Activity start() throws Exception {
        // The launcher intent names the app's entry activity; the assertion fails if that is not
        // StartMainActivity.
        Activity start = Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(start instanceof StartMainActivity);
        return start;
    }

    /**
     * Set by openFirstCategory and reassigned when a test recreates the screen; grid and
     * gridTitles always read this current instance.
     */
    private MainActivity main;

    /** Opens the main screen, whose first category opens by itself; returns that category's pager. */
    private ModImagePagerActivity openFirstCategory() throws Exception {
        // A current update time and a filled cache let MainActivity start without asking the
        // server for categories. MainActivity is launched directly, skipping StartMainActivity,
        // and launchNext waits for the pager it opens; the generic return is cast to
        // ModImagePagerActivity.
        startedBefore(System.currentTimeMillis());
        cacheBundledCategories();
        main = Host.launch(new Intent(app, MainActivity.class));
        return Host.launchNext(main);
    }

    /**
     * Looked up afresh on each call, so it keeps working after main is replaced by a recreated
     * activity.
     */
    private GridView grid() {
        return (GridView) main.findViewById(R.id.gridView);
    }

    /**
     * Builds one line per adapter item: the name, then a space and itemsCount when that count is
     * set. Plain categories give "Big Foot"; online search results carry counts and give "Big Foot
     * 1".
     */
    private List<String> gridTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            Category category = (Category) grid().getAdapter().getItem(i);
            titles.add(category.getName() + (category.itemsCount == null ? "" : " " + category.itemsCount));
        }
        return titles;
    }

    /**
     * Idles the main looper once, with no sleep, so that work posted by the click runs; work on
     * background threads may still be pending when it returns.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idleFor(0);
    }

    /**
     * Asserts the intent is a chooser and returns the intent wrapped in its EXTRA_INTENT, which
     * holds the real action and data.
     */
    private static Intent chooserTarget(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Null until some AlertDialog has been shown, which lets runUntil poll it as a condition.
     */
    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the dialog's button and then lets the main looper run whatever the click posted.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.idleFor(0);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    // 1. Start

    @Test
    public void firstRunSeedsBundledCategoriesWithoutTheServer() throws Exception {
        // With the server stopped, any category seen afterwards must have come from data bundled
        // in the app.
        server.stop();
        Activity start = start();
        assertTrue(Host.launchNext(start) instanceof MainActivity);
        assertEquals(Arrays.asList("Big Foot", "Racing", "Mud"), categoryNames());
        // The default true is chosen so that the check passes only if the app actually wrote
        // false.
        assertFalse(app.getSharedPreferences("PREFERENCE", 0).getBoolean("firstrun", true));
    }

    @Test
    public void laterStartUpdatesOldCategoriesFromTheServer() throws Exception {
        // Three days old, so the test expects the app to fetch categories again; the server
        // contributes "Freestyle" after the three cached ones.
        startedBefore(System.currentTimeMillis() - 3 * DAY);
        cacheBundledCategories();
        assertTrue(Host.launchNext(start()) instanceof MainActivity);
        assertEquals(Arrays.asList("Big Foot", "Racing", "Mud", "Freestyle"), categoryNames());
        long lastUpdate = app.getSharedPreferences("PREFERENCE", 0).getLong("lastUpdateDate", 0);
        // The new lastUpdateDate must fall within the last day, which proves the app stored the
        // time of this update.
        assertTrue(System.currentTimeMillis() - lastUpdate < DAY);
    }

    @Test
    public void startWithServerDownUsesCacheOrAsksForConnection() throws Exception {
        // With the server down, an update time of 0 and no cached categories, the app has nothing
        // to show, so the test expects the connection dialog.
        server.stop();
        startedBefore(0);
        Activity start = start();
        Host.runUntil(() -> latestAlert() != null);
        AlertDialog dialog = latestAlert();
        assertEquals(app.getString(R.string.dialog_message_internet_connection_errod), message(dialog));
        assertEquals("Wi-Fi", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button gives up, and the start screen must finish.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(start.isFinishing());

        // The second start happens with the server still down; now the cache alone is enough to
        // reach the main screen.
        cacheBundledCategories();
        assertTrue(Host.launchNext(start()) instanceof MainActivity);
        assertEquals(3, categoryNames().size());
    }

    // 2. Main screen

    @Test
    public void mainScreenShowsCategoryGridWithThumbnailsAndOpensFirstOnce() throws Exception {
        // openFirstCategory already waited for the automatic opening, so the pager it returns must
        // belong to the first category.
        ModImagePagerActivity pager = openFirstCategory();
        assertEquals("Big Foot", pager.getTitle().toString());
        assertEquals(Arrays.asList("Big Foot", "Racing", "Mud"), gridTitles());
        // The grid is ready when all three cells exist and every cell's image view has a drawable,
        // meaning all thumbnails were loaded.
        Host.runUntil(() -> {
            for (int i = 0; i < grid().getChildCount(); i++) {
                ImageView image = (ImageView) grid().getChildAt(i).findViewById(R.id.iv_image_control_image_view);
                if (image.getDrawable() == null)
                    return false;
            }
            return grid().getChildCount() == 3;
        });
        // Recreation mimics a configuration change. After 200 ms of idling, nothing may have been
        // started again, because the first category opens only once.
        main = Host.controllerOf(main).recreate().get();
        Host.idleFor(200);
        assertEquals(3, gridTitles().size());
        assertNull("the first category opens once", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void mainScreenLeftWhileItsWorkRunsClosesItsDialogsAndDropsLateResults() throws Exception {
        startedBefore(System.currentTimeMillis());
        cacheBundledCategories();
        // From here on, AsyncTasks queue in this executor and run only when runAll is called.
        PausedExecutorService tasks = Host.holdBackgroundTasks();
        // One screen is left before its categories are read, the other while the first category
        // downloads and a search runs.
        Host.controllerOf(Host.<MainActivity>launch(new Intent(app, MainActivity.class))).pause().stop().destroy();
        // The second screen is launched while the tasks of both screens are still queued.
        main = Host.launch(new Intent(app, MainActivity.class));
        // Running the queue completes the category reads; the following idle delivers their
        // results, which starts the first category's download, so its dialog appears.
        tasks.runAll();
        Host.idleFor(0);
        // Taken before the search starts, so it refers to the download dialog; the one taken after
        // the search refers to the search dialog.
        Dialog download = ShadowDialog.getLatestDialog();
        EditText filter = (EditText) main.findViewById(R.id.etbx_filter);
        filter.setText("blue");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(download != search && download.isShowing() && search.isShowing());

        // Destroying the screen while both tasks are still queued must also dismiss both dialogs.
        Host.controllerOf(main).pause().stop().destroy();
        assertFalse(download.isShowing() || search.isShowing());
        // The late results now arrive at a destroyed activity; no pager may be started from them.
        tasks.runAll();
        Host.idleFor(0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // 3. Filter

    @Test
    public void filterNarrowsTheGridByPartOfTheName() throws Exception {
        // The test expects matching on any part of the name regardless of case, since "RAC" leaves
        // only "Racing".
        openFirstCategory();
        ((EditText) main.findViewById(R.id.etbx_filter)).setText("RAC");
        assertEquals(Arrays.asList("Racing"), gridTitles());
        ((EditText) main.findViewById(R.id.etbx_filter)).setText("");
        assertEquals(3, gridTitles().size());
    }

    // 4. Online search

    @Test
    public void onlineSearchReplacesTheGridAndTheButtonClearsIt() throws Exception {
        openFirstCategory();
        EditText filter = (EditText) main.findViewById(R.id.etbx_filter);
        // The count of dialogs shown so far; an empty search must not add a progress dialog to it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(main, R.id.ibtn_search);
        assertEquals("an empty field starts no search", dialogs, ShadowDialog.getShownDialogs().size());

        filter.setText("blue");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results replace the grid and carry a count of matching wallpapers, which
        // gridTitles appends to each name.
        Host.runUntil(() -> gridTitles().size() == 2);
        assertEquals(Arrays.asList("Big Foot 1", "Racing 1"), gridTitles());

        // With text in the field, the search button clears the field and brings back the full
        // category list.
        click(main, R.id.ibtn_search);
        assertEquals("", filter.getText().toString());
        assertEquals(Arrays.asList("Big Foot", "Racing", "Mud"), gridTitles());

        // A cancelled search drops its own result only.
        PausedExecutorService tasks = Host.holdBackgroundTasks();
        filter.setText("blue");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The task is still held in the executor when its progress dialog is cancelled; runAll
        // then lets it finish, and the grid must stay empty.
        ShadowDialog.getLatestDialog().cancel();
        Host.idleFor(0);
        tasks.runAll();
        Host.idleFor(0);
        assertEquals(0, gridTitles().size());
        // Hands AsyncTasks back to Robolectric's normal executor, so the next search runs without
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // A found category opens with the wallpapers that match the whole phrase.
        filter.setText("e sprint");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The phrase "e sprint" is searched as a whole and matches one wallpaper in "Racing".
        Host.runUntil(() -> gridTitles().equals(Arrays.asList("Racing 1")));
        grid().performItemClick(null, 0, 0);
        // A one-element array lets the lambda store the started intent, because a local variable
        // it captures must stay effectively final.
        Intent[] opened = new Intent[1];
        Host.runUntil(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The opened category lists only the matching wallpaper id, not the whole category.
        assertEquals("201", ((Category) opened[0].getSerializableExtra("selectedCategory")).getItems());

        // After the server stops, a search must end in the same connection dialog that the start
        // screen uses.
        server.stop();
        filter.setText("mud");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.runUntil(() -> latestAlert() != null
                && message(latestAlert()).equals(app.getString(R.string.dialog_message_internet_connection_errod)));
    }

    // 5. Opening a category

    @Test
    public void categoryPagesComeFromTheServerAndSecondOpenUsesCache() throws Exception {
        // The first category holds three wallpapers; page titles and the page counter both use the
        // one-based "current/total" form.
        ModImagePagerActivity pager = openFirstCategory();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals("1/3", viewPager.getAdapter().getPageTitle(0));
        assertEquals("1/3", ((TextView) pager.findViewById(R.id.tv_actualpage)).getText().toString());
        ImageView image = (ImageView) pager.findViewById(R.id.iv_image_control_image_view);
        // The pager is complete only once the first wallpaper's image has loaded.
        Host.runUntil(() -> image.getDrawable() != null);

        // The assertion below reads the started activity right away, without polling, so the
        // category must open from the cache with no network round trip.
        grid().performItemClick(null, 0, 0);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertNotNull("opened at once from the cache", again);
        Category category = (Category) again.getSerializableExtra("selectedCategory");
        assertEquals("101,102,103", category.getItems());
    }

    // 6. Favourites

    @Test
    public void favouritesAddRemoveAndList() throws Exception {
        // On a wallpaper that is not yet saved, only the add button is visible; adding swaps the
        // two buttons.
        ModImagePagerActivity pager = openFirstCategory();
        View add = pager.findViewById(R.id.ibtn_add_to_favorites);
        View remove = pager.findViewById(R.id.ibtn_remove_from_favorites);
        assertEquals(View.GONE, remove.getVisibility());
        click(pager, R.id.ibtn_add_to_favorites);
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(View.VISIBLE, remove.getVisibility());

        shadowOf(pager).clickMenuItem(R.id.action_go_to_favorites);
        // The menu item starts the favourites view as another pager, titled with the saved-items
        // string, holding the one saved wallpaper.
        ModImagePagerActivity favourites = Host.launch(shadowOf(pager).getNextStartedActivity());
        assertEquals(app.getString(R.string.saved_items), favourites.getTitle().toString());
        ViewPager viewPager = (ViewPager) favourites.findViewById(R.id.pager);
        assertEquals(1, viewPager.getAdapter().getCount());

        // Removing happens on the original pager, and the saved-items repository must become
        // empty.
        click(pager, R.id.ibtn_remove_from_favorites);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(0, new SavedItemsRepository().readAll(null).size());

        // With nothing saved, the favourites view shows a dialog, and its positive button closes
        // the screen.
        Activity empty = Host.launch(favouritesIntent());
        AlertDialog dialog = latestAlert();
        assertEquals(app.getString(R.string.dialog_no_favorites_items), message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(empty.isFinishing());
    }

    /**
     * A category with id -1 is what the test passes to ModImagePagerActivity to open the
     * favourites instead of a server category.
     */
    private Intent favouritesIntent() {
        Category category = new Category();
        category.setId(-1);
        return new Intent(app, ModImagePagerActivity.class).putExtra("selectedCategory", category);
    }

    // 7. Save

    @Test
    public void saveDownloadsTheOriginalToExternalStorageWithNotifications() throws Exception {
        ModImagePagerActivity pager = openFirstCategory();
        // Saving starts a service instead of downloading in the activity itself.
        click(pager, R.id.ibtn_save);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadImageService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds DownloadImageService with
        // that intent and delivers one start command itself (flags 0, start id 1).
        Robolectric.buildService(DownloadImageService.class, service).create().startCommand(0, 1);

        // External storage was marked as mounted by Host.start, so the service can write here.
        File folder = new File(Environment.getExternalStorageDirectory(), "Wallpapers");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must remain, and its text must say the download succeeded.
        Host.runUntil(() -> {
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            return all.size() == 1 && app.getString(R.string.notification_downloaded_success)
                    .equals(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        });
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The saved original must be a non-empty JPEG file.
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
    }

    // 8. Set as wallpaper

    @Test
    public void setAsDownloadsWithProgressThenOpensAttachChooserAndSavesFavourite() throws Exception {
        ModImagePagerActivity pager = openFirstCategory();
        // Setting a wallpaper first shows a progress dialog while the original downloads.
        click(pager, R.id.ibtn_setas);
        assertEquals(app.getString(R.string.dialog_progress_downloading_wallpaper),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Intent[] started = new Intent[1];
        Host.runUntil(() -> (started[0] = shadowOf(pager).getNextStartedActivity()) != null);
        Intent attach = chooserTarget(started[0]);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach-data intent must point at a downloaded, non-empty file.
        assertTrue(new File(attach.getData().getPath()).length() > 0);
        // Setting a wallpaper also saves it as a favourite; 101 is the id of the first wallpaper
        // in the first category.
        assertNotNull(SingletonLoadedContent.getInstance().checkIsItemSaved("101"));
    }

    // 9. Share

    @Test
    public void shareDownloadsTheOriginalAndOpensSendChooser() throws Exception {
        ModImagePagerActivity pager = openFirstCategory();
        click(pager, R.id.ibtn_share);
        Intent[] started = new Intent[1];
        Host.runUntil(() -> (started[0] = shadowOf(pager).getNextStartedActivity()) != null);
        Intent send = chooserTarget(started[0]);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent carries the downloaded file as EXTRA_STREAM, which must not be empty.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    // 10. Rate

    @Test
    public void rateSendsTheVoteThanksAndRemembers() throws Exception {
        ModImagePagerActivity pager = openFirstCategory();
        click(pager, R.id.ibtn_rate);
        Intent rateIntent = shadowOf(pager).getNextStartedActivity();
        ActivityRate rate = Host.launch(rateIntent);
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(1);
        // The view argument is not needed to close the screen, so null is passed.
        rate.onClickClose(null);
        assertEquals(app.getString(R.string.thanksForRating), ShadowToast.getTextOfLatestToast());
        // The catalogue's single vote of 5 and this 1 average to 3.
        Host.runUntil(() -> {
            try {
                return new HTTPRequestProvider().sendRequest(server.getBaseUrl() + "/en,wall,11.html")
                        .getResponse().contains("\"ListaOcena\":\"3,");
            } catch (Exception e) {
                return false;
            }
        });

        // Launched again with the same intent, the rating screen must remember the vote: the bar
        // is hidden and the text says it was rated.
        ActivityRate again = Host.launch(rateIntent);
        assertEquals(View.GONE, again.findViewById(R.id.ratingBar).getVisibility());
        assertTrue(((TextView) again.findViewById(R.id.tvRate)).getText().toString()
                .contains(app.getString(R.string.wasRated)));
    }

    // 11. Info

    @Test
    public void infoShowsServerTextsAndAuthorOpensBrowser() throws Exception {
        ModImagePagerActivity pager = openFirstCategory();
        shadowOf(pager).clickMenuItem(R.id.action_info);
        Intent infoIntent = shadowOf(pager).getNextStartedActivity();
        assertEquals(WallpaperInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        WallpaperInfoActivity info = Host.launch(infoIntent);
        TextView user = (TextView) info.findViewById(R.id.tv_user);
        // tv_user becomes visible once the info has arrived from the server.
        Host.runUntil(() -> user.getVisibility() == View.VISIBLE);
        String base = server.getBaseUrl();
        // Address and report texts are built from the server's base URL and the wallpaper id 101.
        assertEquals("Address: " + base + "/wallpaper,101.html", text(info, R.id.tv_adres));
        assertEquals("Published by: truckfan", user.getText().toString());
        assertEquals("Report wallpaper 101: " + base + "/report,101.html or report@image-gallery.example",
                text(info, R.id.tv_report));

        // Clicking the author's name must open that user's page on the server in a browser.
        user.performClick();
        Intent browse = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(base + "/user,truckfan.html", browse.getDataString());

        // Left before the info comes, and shown on return.
        PausedExecutorService tasks = Host.holdBackgroundTasks();
        // This screen is built directly rather than through Host.launch, so it is stopped while
        // its info request still waits in the held executor.
        ActivityController<WallpaperInfoActivity> left =
                Robolectric.buildActivity(WallpaperInfoActivity.class, infoIntent).setup().pause().stop();
        tasks.runAll();
        Host.idleFor(0);
        // The info arrived while the screen was stopped, and it must be visible once the screen
        // returns.
        left.start().resume();
        assertEquals(View.VISIBLE, left.get().findViewById(R.id.tv_user).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // 12. Go to page

    @Test
    public void goToPageMovesThePagerOrRefusesABadNumber() throws Exception {
        ModImagePagerActivity pager = openFirstCategory();
        ActivityController<ModImagePagerActivity> controller = Host.controllerOf(pager);
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);

        // With three pages, "last" gives index 2 and "first" gives index 0; typing "2" gives index
        // 1, because the field is one-based.
        assertEquals(2, choosePage(controller, selector -> selector.onClickLast(null)));
        assertEquals(0, choosePage(controller, selector -> selector.onClickFirst(null)));
        assertEquals(1, choosePage(controller, selector -> {
            ((EditText) selector.findViewById(R.id.etbx_gotopage)).setText("2");
            selector.onClickGoToPage(null);
        }));
        // The pager keeps the page chosen last.
        assertEquals(1, viewPager.getCurrentItem());

        // "4" is past the three pages and "two" is not a number; each must keep the selector open
        // and show the incorrect-page dialog.
        for (String wrong : new String[]{"4", "two"}) {
            click(pager, R.id.ibtn_gotopage);
            ActivityPageSelector selector = Host.launch(shadowOf(pager).getNextStartedActivity());
            ((EditText) selector.findViewById(R.id.etbx_gotopage)).setText(wrong);
            selector.onClickGoToPage(null);
            assertFalse(selector.isFinishing());
            assertEquals(app.getString(R.string.dialog_message_incorrect_page_number), message(latestAlert()));
        }
    }

    /**
     * Action run on the page selector before its result is handed back.
     */
    private interface SelectorAction {
        void on(ActivityPageSelector selector);
    }

    /**
     * Opens the page selector from the pager and checks that the page count, 3, was passed as
     * MAX_VALUE. It runs the action and requires the selector to finish. The result is delivered
     * between pause and resume, the order the system uses, and the pager's current index is
     * returned.
     */
    private int choosePage(ActivityController<ModImagePagerActivity> controller, SelectorAction action) throws Exception {
        ModImagePagerActivity pager = controller.get();
        click(pager, R.id.ibtn_gotopage);
        Intent request = shadowOf(pager).getNextStartedActivityForResult().intent;
        // Defaulting to 0 makes the assertion fail if the extra is absent.
        assertEquals(3, request.getIntExtra(ActivityPageSelector.MAX_VALUE, 0));
        ActivityPageSelector selector = Host.launch(request);
        action.on(selector);
        assertTrue(selector.isFinishing());
        controller.pause();
        shadowOf(pager).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        controller.resume();
        // Lets anything the result posted run before the page is read.
        Host.idleFor(0);
        return ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem();
    }

    // 13. Last page, up and home

    @Test
    public void pagerReopensOnLastPageAndGoesUpToMain() throws Exception {
        // The pager is left on the third page and destroyed; reopening with the same intent must
        // come back on that page.
        ModImagePagerActivity pager = openFirstCategory();
        Intent intent = pager.getIntent();
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        Host.controllerOf(pager).pause().stop().destroy();

        ModImagePagerActivity reopened = Host.launch(intent);
        assertEquals(2, ((ViewPager) reopened.findViewById(R.id.pager)).getCurrentItem());

        // Both the home button and the categories menu item must start MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and finish the pager.
        for (int item : new int[]{android.R.id.home, R.id.action_go_to_categories}) {
            ModImagePagerActivity page = Host.launch(intent);
            shadowOf(page).clickMenuItem(item);
            Intent up = shadowOf(page).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(page.isFinishing());
        }
    }

    // 14. Back asks to quit

    @Test
    public void backAsksToQuitWithRateWhileRunCountIsLow() throws Exception {
        // Run count is still low after setup, so the quit dialog offers a rate button as its
        // neutral button.
        openFirstCategory();
        main.onBackPressed();
        AlertDialog dialog = latestAlert();
        assertEquals(app.getString(R.string.dialog_message_quit_question), message(dialog));
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button rate = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, rate.getVisibility());
        // Choosing rate closes the main screen and opens the app's store page.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(main.isFinishing());
        assertEquals("market://details?id=com.solroza.monster_truck",
                shadowOf(main).getNextStartedActivity().getDataString());

        // Updates once for each value from the current count up to 3; for example, three calls
        // when the count is 1.
        for (int i = PrefsManager.getRunCount(app); i <= 3; i++)
            PrefsManager.updateRunCount(app);
        MainActivity later = Host.launch(new Intent(app, MainActivity.class));
        later.onBackPressed();
        dialog = latestAlert();
        // Once the count is raised, the quit dialog hides the rate button, and the positive button
        // just quits.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(later.isFinishing());
    }
}
