package me.myfont.note.api;

/**
 * The app server's endpoints. The base URL is chosen at run time (SplashActivity sets the one
 * stored in the current_server preference; the Settings debug row switches between the test and
 * the production server), so every endpoint is a static field rebuilt by setBaseUrl.
 * Each endpoint is the base URL followed by the endpoint's name.
 */
public class ApiUrls {

    public static final String PRODUCTION_BASE_URL = "https://api.notes.example/";
    public static final String TEST_BASE_URL = "https://test.api.notes.example/";

    private static String baseUrl = PRODUCTION_BASE_URL;

    /** H5 page of a font; the caller appends the font id. */
    public static String FONT_SHARE_URL;

    public static String addMobileUserUrl;
    public static String addNewUserUrl;
    public static String cancelCollectUrl;
    public static String changeSignatureUrl;
    public static String classRecommendUrl;
    public static String deleteUserNoteUrl;
    public static String editLongEssayUrl;
    public static String editPageEssayUrl;
    public static String editUserNoteUrl;
    public static String findLoginUserUrl;
    public static String findUserByIdUrl;
    public static String getArticleByCategoryUrl;
    public static String getBgByLabelGroupUrl;
    public static String getCategoryUrl;
    public static String getImageByLabelGroupUrl;
    public static String getLabelGroupUrl;
    public static String getMyDraftsUrl;
    public static String getMyHomePageUrl;
    public static String getNoteBgByLabelGroupUrl;
    public static String getPendantByLabelGroupUrl;
    public static String getTemplateByIdUrl;
    public static String getTemplateByLabelGroupUrl;
    public static String getUserFontUrl;
    public static String getUserInfoUrl;
    public static String getUserNoteByIdUrl;
    public static String getUserNoteUrl;
    public static String getVersionUrl;
    public static String homeRecommendUrl;
    public static String myReleaseUrl;
    public static String setAdmireUrl;
    public static String setCollectUrl;
    public static String setSmUrl;
    public static String setTgUrl;
    public static String updatePasswordUrl;
    public static String updateUserBaseInfoUrl;
    public static String updateUserIconUrl;
    public static String updateUserNickUrl;
    public static String uploadPictureUrl;

    static {
        buildUrls();
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Sets the server every endpoint points at. An empty value keeps the current one; a missing
     * trailing slash is added.
     */
    public static synchronized void setBaseUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return;
        }
        url = url.trim();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        baseUrl = url;
        buildUrls();
    }

    public static boolean isProductionServer() {
        return PRODUCTION_BASE_URL.equals(baseUrl);
    }

    /**
     * Switches between the production and the test server and returns the new base URL, which the
     * caller stores so that the next start uses it too.
     */
    public static synchronized String switchServer() {
        setBaseUrl(isProductionServer() ? TEST_BASE_URL : PRODUCTION_BASE_URL);
        return baseUrl;
    }

    private static void buildUrls() {
        FONT_SHARE_URL = baseUrl + "share/font?fontId=";
        addMobileUserUrl = baseUrl + "addMobileUser";
        addNewUserUrl = baseUrl + "addNewUser";
        cancelCollectUrl = baseUrl + "cancelCollect";
        changeSignatureUrl = baseUrl + "changeSignature";
        classRecommendUrl = baseUrl + "classRecommend";
        deleteUserNoteUrl = baseUrl + "deleteUserNote";
        editLongEssayUrl = baseUrl + "editLongEssay";
        editPageEssayUrl = baseUrl + "editPageEssay";
        editUserNoteUrl = baseUrl + "editUserNote";
        findLoginUserUrl = baseUrl + "findLoginUser";
        findUserByIdUrl = baseUrl + "findUserById";
        getArticleByCategoryUrl = baseUrl + "getArticleByCategory";
        getBgByLabelGroupUrl = baseUrl + "getBgByLabelGroup";
        getCategoryUrl = baseUrl + "getCategory";
        getImageByLabelGroupUrl = baseUrl + "getImageByLabelGroup";
        getLabelGroupUrl = baseUrl + "getLabelGroup";
        getMyDraftsUrl = baseUrl + "getMyDrafts";
        getMyHomePageUrl = baseUrl + "getMyHomePage";
        getNoteBgByLabelGroupUrl = baseUrl + "getNoteBgByLabelGroup";
        getPendantByLabelGroupUrl = baseUrl + "getPendantByLabelGroup";
        getTemplateByIdUrl = baseUrl + "getTemplateById";
        getTemplateByLabelGroupUrl = baseUrl + "getTemplateByLabelGroup";
        getUserFontUrl = baseUrl + "getUserFont";
        getUserInfoUrl = baseUrl + "getUserInfo";
        getUserNoteByIdUrl = baseUrl + "getUserNoteById";
        getUserNoteUrl = baseUrl + "getUserNote";
        getVersionUrl = baseUrl + "getVersion";
        homeRecommendUrl = baseUrl + "homeRecommend";
        myReleaseUrl = baseUrl + "myRelease";
        setAdmireUrl = baseUrl + "setAdmire";
        setCollectUrl = baseUrl + "setCollect";
        setSmUrl = baseUrl + "setSm";
        setTgUrl = baseUrl + "setTg";
        updatePasswordUrl = baseUrl + "updatePassword";
        updateUserBaseInfoUrl = baseUrl + "updateUserBaseInfo";
        updateUserIconUrl = baseUrl + "updateUserIcon";
        updateUserNickUrl = baseUrl + "updateUserNick";
        uploadPictureUrl = baseUrl + "uploadPicture";
    }
}
