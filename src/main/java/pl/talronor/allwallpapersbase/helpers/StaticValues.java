/*
 * Holds app-wide constants and mutable static settings: folder names, URL path templates whose
 * bracketed tokens such as [ITEMID] and [LANG] are filled in elsewhere, the API base URL, the ad
 * ID and a notification counter. Its instance accessors read and write the same static fields that
 * any other code can use directly.
 */
package pl.talronor.allwallpapersbase.helpers;

public class StaticValues {

    public static final int BUNDLE_SAVED_ITEMS_CATEGORY = -1;

    public static final String baseDirectory = "SolroZa";
    public static final String baseSaveDirectory = "Wallpapers";
    public static final String categoryDirectory = "Categories";
    public static final String itemsDirectory = "Category";

    public static final String categoryThumb = "/img_cat,[ITEMID].jpg";
    public static final String downloadImageURL = "/img_s,[ITEMID],[XxY].jpg";
    public static final String downloadWallpaperURL = "/img_org,[ITEMID].jpg";
    public static final String downloadCategoryURL = "/[LANG],wall,[KATID].html";
    public static final String downloadCategorySearchAt = "?szuk=[SEARCH]";
    public static String downloadWallpaperInfoURL = "/info_wallpapers,[ITEMID].html";
    public static String rateWallpaperURL = "/vote.php?id=[ITEMID]&ocena=[RATE]";
    public static final String searchURL = "/[LANG]";
    public static int notificationID = 1;
    public static final String updateCategory = "/[LANG],cat,[KATID].html";
    public static String baseApiURL = "http://www.image-gallery.example/app";
    private volatile static StaticValues instance = null;
    /**
     * Static, so setAdmobID on any instance changes the value every caller sees.
     */
    public static String admobID;
    public static String searchURLInCategory = "";
    public static String searchURLCategoryId = "";

    public StaticValues() {

    }

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two threads
     * that both saw null from each creating one.
     */
    public static StaticValues getInstance() {
        if (instance == null) {
            synchronized (StaticValues.class) {
                if (instance == null)
                    instance = new StaticValues();
            }
        }
        return instance;
    }

    public String getAdmobID() {
        return StaticValues.admobID;
    }

    public void setAdmobID(String admobID) {
        StaticValues.admobID = admobID;
    }

    /**
     * Increments before returning, so starting from 1 the first call returns 2; synchronized keeps
     * two concurrent callers from getting the same id.
     */
    public synchronized static int getNotificationId() {
        notificationID++;
        return notificationID;
    }
}
