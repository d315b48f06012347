/*
 * Callback for opening a chosen category.
 */
package pl.talronor.allwallpapersbase.listeners;

import pl.talronor.allwallpapersbase.entities.Category;

public interface IBaseListCallback {

    public void openCategory(Category category);

}
