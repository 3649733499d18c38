/*
 * Both fields take AppFlags' values once, when the class is first loaded, and do not follow later
 * changes.
 */
package sdk.download.base.config;

import com.tormetra.wbrowser.utils.AppFlags;

/**
 * Where the download library keeps files by default: rootPath + baseDir + "/" + package name +
 * "/", the browser's own storage root and folder.
 */
public class DownloadPaths {
    public static String rootPath = AppFlags.storageRoot;
    public static String baseDir = AppFlags.appDir;
}
