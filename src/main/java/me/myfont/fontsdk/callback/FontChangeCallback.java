package me.myfont.fontsdk.callback;

/**
 * Result of replacing or restoring the system font.
 */
public interface FontChangeCallback {

    void onSuccess();

    void onFailed(String message);
}
