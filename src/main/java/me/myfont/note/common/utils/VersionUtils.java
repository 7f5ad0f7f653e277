package me.myfont.note.common.utils;

import me.myfont.note.NoteApplication;

/**
 * The app's version, read without a Context argument.
 */
public class VersionUtils {

    /** The installed versionName, or "" before the application exists or when it cannot be read. */
    public static String getVersionName() {
        NoteApplication app = NoteApplication.getInstance();
        if (app == null) {
            return "";
        }
        String name = app.getVersionName();
        return name == null ? "" : name;
    }
}
