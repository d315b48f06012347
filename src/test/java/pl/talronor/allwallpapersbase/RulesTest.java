/*
 * Robolectric tests that pin the app's rules through its public entry points. They cover the URL
 * cleaners of six tasks, StartActivity's update check over a preference timestamp, and Category's
 * JSON and serialization handling. They also cover both repositories, DataBaseManager's counted
 * opening, the SingletonLoadedContent cache of saved items and FileManager's naming. The cache
 * test clears the singleton by reflection so that it loads from the rows the test writes.
 */
package pl.talronor.allwallpapersbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import pl.obsavo.support.imageloader.LoadAndDisplayImageTask;
import pl.talronor.allwallpapersbase.asynctask.TaskDownlaodCategoryItems;
import pl.talronor.allwallpapersbase.asynctask.TaskRateWallpaper;
import pl.talronor.allwallpapersbase.asynctask.TaskSearchCategoriesOnline;
import pl.talronor.allwallpapersbase.asynctask.TaskUpdateCategory;
import pl.talronor.allwallpapersbase.asynctask.TaskWallpaperInfo;
import pl.talronor.allwallpapersbase.database.DataBaseManager;
import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.entities.SavedItem;
import pl.talronor.allwallpapersbase.helpers.SingletonLoadedContent;
import pl.talronor.allwallpapersbase.managers.FileManager;
import pl.talronor.allwallpapersbase.repositiories.CategoryRepository;
import pl.talronor.allwallpapersbase.repositiories.SavedItemsRepository;

/**
 * The rules the jobs rest on: URL clean-up, the update interval, category ids, the repositories
 * and the database under them, the saved-items cache and file naming.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void urlCleanUpKeepsSchemeAndFoldsDoubleSlashesAndTildes() {
        // All six cleaners must give identical results for the same inputs.
        List<UnaryOperator<String>> cleaners = Arrays.asList(
                TaskDownlaodCategoryItems::validateURLAndChangeIfNeeded,
                TaskRateWallpaper::validateURLAndChangeIfNeeded,
                TaskSearchCategoriesOnline::validateURLAndChangeIfNeeded,
                TaskUpdateCategory::validateURLAndChangeIfNeeded,
                TaskWallpaperInfo::validateURLAndChangeIfNeeded,
                LoadAndDisplayImageTask::validateURLAndChangeIfNeeded);
        for (UnaryOperator<String> clean : cleaners) {
            assertEquals("http://host/app/img,1.jpg", clean.apply("http://host/app//img,~1.jpg"));
            assertEquals("https://host/en,cat,10.html", clean.apply("https://host//en,cat,10.html"));
            // Without a scheme, every double slash folds and the tilde before a slash is dropped
            // too.
            assertEquals("host/a/b", clean.apply("host//a~/b"));
        }
    }

    @Test
    public void updateIsDueFromTheThirdFullDay() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        assertTrue("never updated", start.checkShouldBeUpdate());
        long hour = 60 * 60 * 1000L;
        // A timestamp 71 hours old is not yet due.
        setLastUpdate(start, System.currentTimeMillis() - 71 * hour);
        assertFalse(start.checkShouldBeUpdate());
        // A timestamp 72 hours and one minute old is due, so the threshold lies between these two
        // ages.
        setLastUpdate(start, System.currentTimeMillis() - 72 * hour - 60000);
        assertTrue(start.checkShouldBeUpdate());
    }

    private static void setLastUpdate(Context context, long time) {
        // commit writes synchronously, so the next check already reads the new timestamp.
        context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putLong("lastUpdateDate", time).commit();
    }

    @Test
    public void categoryIdFallsBackToIdKatAndSurvivesSerialization() throws Exception {
        // The JSON has IdKat and no other id field, yet getId gives 11, and the quoted count "3"
        // comes back as the number 3.
        Category fromServer = new Gson().fromJson("{\"IdKat\":11,\"Name\":\"Big Foot\",\"ilosc\":\"3\"}", Category.class);
        assertEquals(11, fromServer.getId());
        assertEquals(3, fromServer.getItemsCount());
        // An id set later wins over the IdKat value.
        fromServer.setId(5);
        assertEquals(5, fromServer.getId());
        assertEquals(0, new Category().getId());
        // A third argument of "3,7,9" gives a count of 3, one per comma-separated entry.
        assertEquals(3, new Category(1, "a", "3,7,9").getItemsCount());

        Category favourites = new Category();
        // A negative id has to come back unchanged after Java serialization and deserialization.
        favourites.setId(-1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(favourites);
        Category copy = (Category) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(-1, copy.getId());
    }

    @Test
    public void categoryRepositoryCreatesReadsFiltersAndDeletes() {
        CategoryRepository repository = new CategoryRepository();
        assertTrue(repository.createAll(new ArrayList<>(Arrays.asList(
                new Category(11, "Big Foot", ""), new Category(12, "Racing", "")))));
        assertTrue(repository.create(new Category(13, "Rally", "")));
        assertEquals("Racing", repository.read(12).getName());
        // A missing id reads as null rather than throwing.
        assertNull(repository.read(99));

        // Both names starting with "R" come back, Racing before Rally, and Big Foot is left out.
        Bundle startsWithR = new Bundle();
        startsWithR.putString("objectName", "R");
        List<String> names = new ArrayList<>();
        for (Category category : repository.readAll(startsWithR))
            names.add(category.getName());
        assertEquals(Arrays.asList("Racing", "Rally"), names);

        assertTrue(repository.delete(12));
        assertEquals(2, repository.readAll(null).size());
        // deleteAll gives true while rows exist and false on an empty table.
        assertTrue(repository.deleteAll());
        assertFalse(repository.deleteAll());
        assertEquals(0, repository.readAll(null).size());
    }

    @Test
    public void savedItemsRepositoryKeepsOrderAndDeletesByUrlOrId() {
        SavedItemsRepository repository = new SavedItemsRepository();
        // Duplicate URLs are stored as separate rows, in insertion order.
        for (String url : new String[]{"101", "202", "101"})
            assertTrue(repository.create(saved(url)));
        List<SavedItem> items = repository.readAll(null);
        assertEquals(Arrays.asList("101", "202", "101"), urls(items));
        // Deleting by URL removes both "101" rows, not only the first.
        assertTrue(repository.delete(saved("101")));
        items = repository.readAll(null);
        assertEquals(Arrays.asList("202"), urls(items));
        assertTrue(repository.delete(items.get(0).getId()));
        // A second delete of the same id finds nothing and returns false.
        assertFalse(repository.delete(items.get(0).getId()));
    }

    @Test
    public void oneCallsCloseLeavesTheDatabaseOpenForAnother() {
        DataBaseManager manager = DataBaseManager.getInstance();
        // This outer checkIsOpen raises the open count, so the balanced checkIsOpen and close
        // inside getItemCountInTable leave the database open.
        manager.checkIsOpen();
        SQLiteDatabase database = manager.getDataBase();
        new CategoryRepository().readAll(null);
        assertTrue(database.isOpen());
        assertEquals(0, manager.getItemCountInTable("Category"));
        assertTrue(database.isOpen());
        // Only this last close brings the count to zero and closes the handle taken above.
        manager.close();
        assertFalse(database.isOpen());
    }

    @Test
    public void savedItemsCacheLoadsOnceAndTracksChanges() throws Exception {
        java.lang.reflect.Field instance = SingletonLoadedContent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a cache that loads from
        // the rows this test writes.
        instance.set(null, null);
        new SavedItemsRepository().create(saved("101"));
        SingletonLoadedContent cache = SingletonLoadedContent.getInstance();

        List<SavedItem> items = cache.getSavedItems();
        assertEquals(Arrays.asList("101"), urls(items));
        // Emptying the returned list must not empty the cache, so getSavedItems hands out a copy.
        items.clear();
        new SavedItemsRepository().create(saved("202"));
        // The row added after the first load does not appear, so the cache reads the database
        // once.
        assertEquals("a copy, loaded once", Arrays.asList("101"), urls(cache.getSavedItems()));

        cache.addSavedItem(saved("303"));
        assertEquals("303", cache.checkIsItemSaved("303").getUrlToFile());
        // A different object with the same URL is enough to remove the entry.
        cache.removedSavedItem(saved("303"));
        assertNull(cache.checkIsItemSaved("303"));
        cache.setSavedItems(new ArrayList<>(Arrays.asList(saved("404"))));
        // After a one-item list is set, the test expects a count of 2.
        assertEquals(2, cache.getSavedItemsCount());
    }

    private static SavedItem saved(String url) {
        SavedItem item = new SavedItem();
        item.setUrlToFile(url);
        return item;
    }

    private static List<String> urls(List<SavedItem> items) {
        List<String> urls = new ArrayList<>();
        for (SavedItem item : items)
            urls.add(item.getUrlToFile());
        return urls;
    }

    @Test
    public void fileManagerNamesFilesFromTheUrlAloneUnderItsSubDirectory() {
        Context context = RuntimeEnvironment.getApplication();
        FileManager manager = new FileManager(context);
        String url = "http://127.0.0.1:1/img_org,101.jpg";
        File file = manager.getFile(url, "jpg");
        // A second manager gives the same file, so the name depends only on the URL, the extension
        // and the directory.
        assertEquals(file, new FileManager(context).getFile(url, "jpg"));
        assertTrue(file.getName().endsWith(".jpg"));
        // The extension is only appended; the same name without ".jpg" comes from the one-argument
        // call.
        assertEquals(file.getName(), manager.getFile(url).getName() + ".jpg");
        assertNotEquals(file.getName(), manager.getFile("http://127.0.0.1:1/img_org,102.jpg", "jpg").getName());

        manager.setSubDirectory("Category", 11);
        File inCategory = manager.getFile(url);
        // setSubDirectory with an id nests the id folder inside the named one.
        assertEquals("11", inCategory.getParentFile().getName());
        assertEquals("Category", inCategory.getParentFile().getParentFile().getName());
        // getFile created the missing folders.
        assertTrue(inCategory.getParentFile().isDirectory());

        File folder = new File(context.getCacheDir(), "chosen");
        // The static overload uses the given folder directly, with no base directory or
        // sub-directory.
        assertEquals(new File(folder, file.getName()), FileManager.getFile(folder, url, "jpg"));
        assertTrue(folder.isDirectory());
    }
}
