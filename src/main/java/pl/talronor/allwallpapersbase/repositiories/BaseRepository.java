/*
 * Abstract base for entity repositories: the constructor takes the DataBaseManager singleton into
 * a package-visible field, and each subclass implements writes, deletes and reads for its entity
 * type T over that manager.
 */
package pl.talronor.allwallpapersbase.repositiories;

import android.os.Bundle;

import java.util.ArrayList;

import pl.talronor.allwallpapersbase.database.DataBaseManager;
import pl.talronor.allwallpapersbase.entities.ModelBase;

public abstract class BaseRepository<T> {

    DataBaseManager dbm;

    public BaseRepository() {
        dbm = DataBaseManager.getInstance();
    }

    public abstract boolean create(ModelBase object);

    public abstract boolean update(ModelBase object);

    public abstract boolean delete(ModelBase object);

    public abstract boolean delete(int Id);

    public abstract T read(int Id);

    public abstract ArrayList<T> readAll(Bundle searchCriteria);

}
