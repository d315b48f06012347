package pl.talronor.allwallpapersbase.managers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.talronor.allwallpapersbase.helpers.StaticValues;

/**
 * Finds the local file of a downloaded URL: in the app's folder on external storage (the cache
 * folder while that is not mounted), under the chosen sub-directory, named from the URL alone, so
 * the same URL always gives the same file.
 */
public class FileManager {

    private final Context context;
    /**
     * Empty means files sit straight in the base folder.
     */
    private String subDirectory = "";

    public FileManager(Context context) {
        this.context = context;
    }

    public void setSubDirectory(String subDirectory) {
        this.subDirectory = subDirectory;
    }

    /**
     * A folder per id inside subDirectory, e.g. "Category" and 11 give "Category/11".
     */
    public void setSubDirectory(String subDirectory, int id) {
        // The id is written in decimal, e.g. "Category" and -1 give "Category/-1".
        this.subDirectory = subDirectory + File.separator + id;
    }

    public File getFile(String url) {
        return getFile(url, null);
    }

    public File getFile(String url, String extension) {
        return getFile(new File(getBaseDirectory(), subDirectory), url, extension);
    }

    /**
     * The file for url inside directory, which is made when missing; extension may be null.
     */
    public static File getFile(File directory, String url, String extension) {
        // The directory is created as a side effect, even when the file is only looked up.
        if (!directory.exists())
            directory.mkdirs();
        String name = getFileName(url);
        if (extension != null)
            name += "." + extension;
        return new File(directory, name);
    }

    private File getBaseDirectory() {
        File root;
        // The root is picked on every call, so the same URL maps to another path when the storage
        // state changes.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            root = Environment.getExternalStorageDirectory();
        else
            root = context.getCacheDir();
        return new File(root, StaticValues.baseDirectory);
    }

    private static String getFileName(String url) {
        try {
            // MD5 of the URL's UTF-8 bytes; "%032x" pads with leading zeros, so the name is always
            // 32 hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // The fallback name is the decimal hashCode and may start with '-'.
            return String.valueOf(url.hashCode());
        }
    }
}
