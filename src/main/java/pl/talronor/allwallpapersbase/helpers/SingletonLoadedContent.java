/*
 * Holds the app's shared in-memory content: the category list, downloaded and loaded categories,
 * saved items, and the URL last bound to each ImageView. getInstance creates one shared object
 * lazily, and the rest of the app reads and updates its maps through it. Saved items are keyed by
 * their file URL and are loaded from SavedItemsRepository on first access only when the map is
 * empty. Loaded categories are keyed by category id, so adding and removing work by id.
 */
package pl.talronor.allwallpapersbase.helpers;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.entities.SavedItem;
import pl.talronor.allwallpapersbase.repositiories.SavedItemsRepository;

public class SingletonLoadedContent {

    /**
     * volatile makes the instance written inside the lock visible to threads that test it in
     * getInstance without taking the lock.
     */
    private volatile static SingletonLoadedContent instance = null;

    private ArrayList<Category> categories;
    /**
     * Keyed by getUrlToFile, so two items with the same URL keep only the one put last.
     */
    private Map<String, SavedItem> savedItems;
    private Map<Integer, Category> loadedCategories;
    /**
     * Keyed by ImageView.hashCode; a later put for a view with the same hash replaces the earlier
     * URL.
     */
    private Map<Integer, String> categoryListCache;

    public List<Category> getDownloadedCategories() {
        return downloadedCategories;
    }

    public void setDownloadedCategories(List<Category> downloadedCategories) {
        this.downloadedCategories = downloadedCategories;
    }

    private List<Category> downloadedCategories;

    public SingletonLoadedContent() {
        categories = new ArrayList<>();
        savedItems = new HashMap<>();
        loadedCategories = new HashMap<>();
        categoryListCache = new HashMap<>();
    }

    public static SingletonLoadedContent getInstance() {
        if (instance == null) {
            synchronized (SingletonLoadedContent.class) {
                if (instance == null)
                    instance = new SingletonLoadedContent();
            }
        }
        return instance;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<SavedItem> getSavedItems() {
        // The repository is read only while the map is empty, so if it returns nothing, every call
        // reads it again.
        if (savedItems.size() == 0) {
            ArrayList<SavedItem> tmp = new SavedItemsRepository().readAll(null);
            for (SavedItem savedItem : tmp) {
                savedItems.put(savedItem.getUrlToFile(), savedItem);
            }
        }
        // Returns a new list, so changes to it leave the map untouched; its order follows the
        // HashMap, not insertion.
        return new ArrayList<>(savedItems.values());
    }

    /**
     * Merges into the existing map without clearing it, so entries absent from the argument are
     * kept.
     */
    public void setSavedItems(ArrayList<SavedItem> savedItems) {
        for (SavedItem savedItem : savedItems) {
            this.savedItems.put(savedItem.getUrlToFile(), savedItem);
        }
    }

    /**
     * Counts only what is in memory: before the first getSavedItems fills the map, this can be 0
     * even when the repository holds items.
     */
    public int getSavedItemsCount() {
        return savedItems.size();
    }

    /**
     * The argument is the URL key; null means no saved item has that URL.
     */
    public SavedItem checkIsItemSaved(String item) {
        SavedItem result = null;
        if (savedItems.containsKey(item)) {
            result = savedItems.get(item);
        }
        return result;
    }

    public void addSavedItem(SavedItem item) {
        savedItems.put(item.getUrlToFile(), item);
    }

    public void removedSavedItem(SavedItem item) {
        if (savedItems.containsKey(item.getUrlToFile())) {
            savedItems.remove(item.getUrlToFile());
        }
    }

    public Category getLoadedCategory(int categoryId) {
        return loadedCategories.get(categoryId);
    }

    public void removeCategory(int toRemove) {
        loadedCategories.remove(toRemove);
    }

    public void addLoadedCategory(Category category) {
        loadedCategories.put(category.getId(), category);
    }

    public void putNewImageView(ImageView view, String url) {
        categoryListCache.put(view.hashCode(), url);
    }

    public String getActulUrlForImageView(ImageView imageView) {
        return categoryListCache.get(imageView.hashCode());
    }
}
