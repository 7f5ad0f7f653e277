/*
 * Wraps the private SharedPreferences file "note_config" with typed getters and setters for app
 * settings: an installed-version marker, dialog and download flags, a font-list update time,
 * preview-font settings, a server address, and a set of per-screen guide flags. Each instance
 * opens the file from the Context it is given, so separate instances read and write the same
 * stored values. Setters write with apply, except setBooleanPreference, which uses commit. The
 * guide-flag setters and getters also consult two static flags on AppPaths, which can override
 * what is stored or returned.
 */
package me.myfont.note.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import me.myfont.note.api.ApiUrls;
import me.myfont.note.api.AppPaths;

public class AppPreferences {

    private Context context;
    private SharedPreferences preferences;

    /**
     * These key strings are what is written to disk. Changing one makes earlier saved values
     * unreachable, and the matching getter then returns its default.
     */
    private static final String versionKey = "version";
    /**
     * The stored key text differs from the field name. Both must stay as they are for values
     * already saved under this key to keep being found.
     */
    private static final String mainProtocolDialogKey = "isMainProtolDialogShowedNew";
    private static final String need4GDownloadKey = "isNeed4GDownload";
    private static final String fontListUpdateTimeKey = "font_list_update_time";
    private static final String previewFontPathKey = "preview_font_path";
    private static final String currentServerKey = "current_server";
    private static final String previewFontShowStatusKey = "preview_font_show_status";
    private static final String rcFontDelAllKey = "rc_font_del_all";
    private static final String mainGuideStatusKey = "main_guide_status";
    private static final String categoryGuideStatusKey = "category_guide_status";
    private static final String userGuideStatusKey = "user_guide_status";
    private static final String searchGuideStatusKey = "search_guide_status";
    private static final String articleDetailGuideStatusKey = "article_detail_guide_status";
    private static final String longEssayGuideStatusKey = "long_essay_guide_status";
    private static final String longEssayTextGuideStatusKey = "long_essay_text_guide_status";
    private static final String longEssayImageGuideStatusKey = "long_essay_image_guide_status";
    private static final String titleCoverGuideStatusKey = "title_cover_guide_status";
    private static final String mouldPreviewGuideStatusKey = "mould_preview_guide_status";

    /**
     * Within one process, getSharedPreferences returns the same instance for the same name. Every
     * AppPreferences built from any Context of the app therefore sees the same data.
     */
    public AppPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("note_config", Context.MODE_PRIVATE);
    }

    /**
     * Compares the installed package's versionCode with the last one saved by saveCurrentVersion.
     * The stored default is 0, so on a first run any positive versionCode counts as new. For
     * example, installed 12 against stored 11 gives true, and 12 against 12 gives false. If the
     * package lookup throws, the method reports false.
     */
    public boolean isNewVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionCode > preferences.getInt(versionKey, 0)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Records the installed versionCode so that isNewVersion returns false until a build with a
     * higher code is installed; call it after the new-version handling has run. The apply write is
     * asynchronous, and a failed package lookup leaves the stored value untouched.
     */
    public void saveCurrentVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            preferences.edit().putInt(versionKey, packageInfo.versionCode).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false, so the dialog counts as not shown until setMainProtocolDialogShown(true)
     * has been stored.
     */
    public boolean isMainProtocolDialogShown() {
        return preferences.getBoolean(mainProtocolDialogKey, false);
    }

    public void setMainProtocolDialogShown(final boolean isShown) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(mainProtocolDialogKey, isShown);
        editor.apply();
    }

    public void setNeed4GDownload(final boolean is4GDownload) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(need4GDownloadKey, is4GDownload);
        editor.apply();
    }

    /**
     * Stores the value exactly as given. getFontListUpdateTime returns 0 until one has been saved.
     */
    public void setFontListUpdateTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(fontListUpdateTimeKey, time);
        editor.apply();
    }

    public boolean isNeed4GDownload() {
        return preferences.getBoolean(need4GDownloadKey, false);
    }

    public long getFontListUpdateTime() {
        return preferences.getLong(fontListUpdateTimeKey, 0);
    }

    public void setPreviewFontPath(String pathName) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(previewFontPathKey, pathName);
        editor.apply();
    }

    public void setPreviewFontShowStatus(boolean previewShowStatus) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(previewFontShowStatusKey, previewShowStatus);
        editor.apply();
    }

    /**
     * Stored as an int. getRcFontDelAll returns 0 until a value has been set.
     */
    public void setRcFontDelAll(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(rcFontDelAllKey, value);
        editor.apply();
    }

    public int getRcFontDelAll() {
        return preferences.getInt(rcFontDelAllKey, 0);
    }

    public boolean isPreviewFontShowStatus() {
        return preferences.getBoolean(previewFontShowStatusKey, false);
    }

    /**
     * Returns an empty string, not null, when no path has been stored, so callers have to test for
     * emptiness rather than for null.
     */
    public String getPreviewFontPath() {
        return preferences.getString(previewFontPathKey, "");
    }

    /**
     * The default is ApiUrls.getBaseUrl(), evaluated on each call. Until setCurrentServer stores
     * something, the result follows whatever that method returns at the time.
     */
    public String getCurrentServer() {
        return preferences.getString(currentServerKey, ApiUrls.getBaseUrl());
    }

    public void setCurrentServer(String currentServer) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(currentServerKey, currentServer);
        editor.apply();
    }

    /**
     * Every guide setter in this class follows the same rule: when AppPaths.autoUpdateEnabled is
     * true, the argument is replaced by false, so only false can be stored in that mode.
     */
    public void setLongEssayGuideStatus(boolean longEssayGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            longEssayGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(longEssayGuideStatusKey, longEssayGuideStatus);
        editor.apply();
    }

    /**
     * Every guide getter returns true without reading storage when AppPaths.crashReportEnabled is
     * false. Otherwise it returns the stored flag, which defaults to false. For example, with
     * crashReportEnabled true and nothing stored, the result is false.
     */
    public boolean isLongEssayGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(longEssayGuideStatusKey, false);
    }

    public void setLongEssayTextGuideStatus(boolean longEssayTextGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            longEssayTextGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(longEssayTextGuideStatusKey, longEssayTextGuideStatus);
        editor.apply();
    }

    public boolean isLongEssayTextGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(longEssayTextGuideStatusKey, false);
    }

    public void setLongEssayImageGuideStatus(boolean longEssayImageGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            longEssayImageGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(longEssayImageGuideStatusKey, longEssayImageGuideStatus);
        editor.apply();
    }

    public boolean isLongEssayImageGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(longEssayImageGuideStatusKey, false);
    }

    public void setTitleCoverGuideStatus(boolean titleCoverGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            titleCoverGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(titleCoverGuideStatusKey, titleCoverGuideStatus);
        editor.apply();
    }

    public boolean isTitleCoverGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(titleCoverGuideStatusKey, false);
    }

    public void setMainGuideStatus(boolean mainGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            mainGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(mainGuideStatusKey, mainGuideStatus);
        editor.apply();
    }

    public boolean isMainGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(mainGuideStatusKey, false);
    }

    public void setCategoryGuideStatus(boolean categoryGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            categoryGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(categoryGuideStatusKey, categoryGuideStatus);
        editor.apply();
    }

    public boolean isCategoryGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(categoryGuideStatusKey, false);
    }

    public void setMouldPreviewGuideStatus(boolean mouldPreviewGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            mouldPreviewGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(mouldPreviewGuideStatusKey, mouldPreviewGuideStatus);
        editor.apply();
    }

    public boolean isMouldPreviewGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(mouldPreviewGuideStatusKey, false);
    }

    public void setUserGuideStatus(boolean userGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            userGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(userGuideStatusKey, userGuideStatus);
        editor.apply();
    }

    public boolean isUserGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(userGuideStatusKey, false);
    }

    public void setSearchGuideStatus(boolean searchGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            searchGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(searchGuideStatusKey, searchGuideStatus);
        editor.apply();
    }

    public boolean isSearchGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(searchGuideStatusKey, false);
    }

    public void setArticleDetailGuideStatus(boolean articleDetailGuideStatus) {
        if (AppPaths.autoUpdateEnabled) {
            articleDetailGuideStatus = false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(articleDetailGuideStatusKey, articleDetailGuideStatus);
        editor.apply();
    }

    public boolean isArticleDetailGuideStatus() {
        if (!AppPaths.crashReportEnabled) {
            return true;
        }
        return preferences.getBoolean(articleDetailGuideStatusKey, false);
    }

    /**
     * Gives generic access by a caller-chosen key in the same file. A key equal to one of the
     * constants above reads or changes that typed setting as well.
     */
    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Uses commit, which writes synchronously on the calling thread, unlike the apply used by the
     * typed setters. The boolean that commit returns is discarded.
     */
    public void setBooleanPreference(String key,boolean value){
        preferences.edit().putBoolean(key,value).commit();
    }
}
