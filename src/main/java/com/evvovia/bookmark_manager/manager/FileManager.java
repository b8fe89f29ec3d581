/*
 * Builds the app's storage paths and creates their folders. Data folders sit inside a root, named
 * by a string resource, within the app's external files directory. The backup folder sits instead
 * in a fixed-name folder at the top of shared external storage. updateApplicationDirStructure
 * creates all five locations.
 */
package com.evvovia.bookmark_manager.manager;

import android.os.Environment;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.ixlaro.bookmarkmanager.lite.R;

import java.io.File;
import java.io.IOException;

public class FileManager {

    /**
     * Created lazily by getInstance and then kept. The class holds no other state, so every path
     * is rebuilt from resources on each call.
     */
    private static FileManager instance;

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private String getAbsolutePathToApplication() {
        return getExternalPath() + BMApplication.getContext().getString(R.string.path_root);
    }

    public String getAbsolutePathToDB() {
        return getAbsolutePathToApplication() + BMApplication.getContext().getString(R.string.path_db);
    }

    public String getAbsolutePathToImages() {
        return getAbsolutePathToApplication() + BMApplication.getContext().getString(R.string.path_images);
    }

    public String getAbsolutePathToEtc() {
        return getAbsolutePathToApplication() + BMApplication.getContext().getString(R.string.path_etc);
    }

    public String getAbsolutePathToConfigs() {
        return getAbsolutePathToApplication() + BMApplication.getContext().getString(R.string.path_conf);
    }

    public String getAbsolutePathToBackup() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "Bookmark Manager Backup" + BMApplication.getContext().getString(R.string.path_backup);
    }

    public String getExternalPath() {
        // Returns null when the system reports no external files directory, for example while
        // shared storage is not mounted.
        return (BMApplication.getContext().getExternalFilesDir(null) != null) ? BMApplication.getContext().getExternalFilesDir(null).getAbsolutePath() : null;
    }

    public void updateApplicationDirStructure() {
        try {
            mkDirStructure(getAbsolutePathToConfigs());
            mkDirStructure(getAbsolutePathToDB());
            mkDirStructure(getAbsolutePathToEtc());
            mkDirStructure(getAbsolutePathToImages());
            mkDirStructure(getAbsolutePathToBackup());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * mkdirs also creates missing parents, so the app root appears along with the first subfolder.
     * An existing directory is left as it is.
     */
    public void mkDirStructure(String path) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

}
