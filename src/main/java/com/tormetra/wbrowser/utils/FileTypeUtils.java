/*
 * Classifies file names by their lower-cased extension against fixed lists of image, audio and
 * video types.
 */
package com.tormetra.wbrowser.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 按扩展名判断文件类型。
 */
public class FileTypeUtils {
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "m4a", "ogg", "flac", "amr", "wma");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "flv", "mov", "rmvb", "wmv", "webm", "m3u8", "ts");

    /**
     * Package-private; FileUtils also uses it to choose a MIME type.
     */
    static String extension(String name) {
        if (name == null || !name.contains(".")) {
            return "";
        }
        // Takes the text after the last dot, using Locale.US: "Clip.MP4" gives "mp4", "a.tar.gz"
        // gives "gz", and a name that ends in a dot gives "".
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    public static boolean isImageFile(String name) {
        return IMAGE.contains(extension(name));
    }

    /** Audio files, the type the download list shows with the music icon. */
    public static boolean isAudioFile(String name) {
        return AUDIO.contains(extension(name));
    }

    public static boolean isVideoFile(String name) {
        return VIDEO.contains(extension(name));
    }
}
