/*
 * Builds the shared request body. Every field initializer runs on each construction, so a new
 * instance records the logged-in user, device, app version, channel and network state at that
 * moment. Subclasses add a searchMap on top of these fields.
 */
package me.myfont.note.common.model;

import android.os.Build;

import com.qsmaxmin.qsbase.common.model.QsModel;
import com.qsmaxmin.qsbase.common.utils.QsHelper;

import me.myfont.note.NoteApplication;
import me.myfont.note.common.utils.AppUtils;
import me.myfont.note.common.utils.NetworkUtils;
import me.myfont.note.common.utils.VersionUtils;

/**
 * Common request body; field names are the keys sent to the server.
 */
public class BaseRequest extends QsModel {
    /**
     * pageNumber starts at 0 and pageSize at 10 unless the caller sets them.
     */
    public int    pageSize   = 10;
    public int    pageNumber;
    /**
     * Null when no user is logged in.
     */
    public String userId     = getUserId();
    public String appKey     = "YOUR_APP_KEY";
    public String m          = Build.MANUFACTURER + "/" + Build.MODEL;
    public String os         = "android";
    public String sv         = Build.VERSION.RELEASE;
    public String app        = "Note";
    public String v          = VersionUtils.getVersionName();
    public String s          = AppUtils.getMetaData("UMENG_CHANNEL", "Acme");
    public String n          = NetworkUtils.getNetworkType();
    public String p          = NetworkUtils.getOperatorType();
    public String type       = "0";
    /**
     * Empty without the phone-state permission, and a fresh random UUID for each request when the
     * IMEI is unavailable.
     */
    public String di         = NetworkUtils.getDeviceId();

    /**
     * Casts the framework's application to NoteApplication, so the app's Application must be that
     * class.
     */
    private String getUserId() {
        NoteApplication application = (NoteApplication) QsHelper.getInstance().getApplication();
        if (application.getCurrentUser() != null && application.getCurrentUser().isLogin()) {
            return application.getCurrentUser().getUserId();
        }
        return null;
    }
}
