/*
 * FontManager is a single shared object that supplies font lists from three sources: a fixed list
 * of recommended fonts, TrueType files found in the local font directory, and two JSON POST
 * requests to the font service. The network methods build a JSON body, post it through
 * RequestHelper, parse the reply into Font objects and report back through FontListCallback or
 * FontDetailCallback. convertFontId translates between two id namespaces using a fixed table.
 * Apart from the shared instance, no state is kept between calls: every method builds its result
 * fresh.
 */
package me.myfont.note.api2;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.R;
import me.myfont.note.api.ApiUrls;
import me.myfont.note.api.AppPaths;
import me.myfont.note.model.NoteFont;
import me.myfont.note.model.ResponseInfo;
import me.myfont.note.model.ResultInfo;
import me.myfont.note.model.TempFont;
import me.myfont.note.util.FileUtil;
import me.myfont.note.util.FontNameReader;
import me.myfont.note.util.Logger;
import me.myfont.note.util.RequestHelper;
import me.myfont.note.util.http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class FontManager {

    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static FontManager instance = null;
    private static final Object lock = new Object();

    private FontManager() {}

    /**
     * The method is synchronized and also locks on lock, so at most one caller can create the
     * instance. Every call after the first returns that same object.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FontManager();
                }
            }
        }
        return instance;
    }

    // 获取推荐字体列表
    public ArrayList<TempFont> getRecommendFonts() {
        ArrayList<TempFont> list = new ArrayList<>();
        // A new list is built on every call, so callers may change it or its elements without
        // affecting later calls. Only the first entry has setSelect(false) called explicitly.
        TempFont temp1 = new TempFont("8aa1a071ecfb87d58434e3e859dffffb", "行楷体", R.mipmap.bg_recommend_font_1, 0);
        temp1.setSelect(false);
        TempFont temp2 = new TempFont("e57094adb5a42ac7519a222048717ba6", "子实行楷", R.mipmap.bg_recommend_font_2, 0);
        TempFont temp3 = new TempFont("8ab20c66ed40d92752c11b66d57febe0", "鲁迅体", R.mipmap.bg_recommend_font_3, 0);
        TempFont temp4 = new TempFont("e526b6004268841f28adf37becaad562", "静蕾体", R.mipmap.bg_recommend_font_4, 0);
        TempFont temp5 = new TempFont("e55ab7d2beecc020eb8999d63e323083", "黄草体", R.mipmap.bg_recommend_font_5, 0);
        TempFont temp6 = new TempFont("e54b689499d30cae13bbea81260c3792", "邢体草书体", R.mipmap.bg_recommend_font_6, 0);
        TempFont temp7 = new TempFont("e584cf0295e4bbf1c021a3aec44fddf1", "硬笔行书", R.mipmap.bg_recommend_font_7, 0);
        TempFont temp8 = new TempFont("e57bc9dc0a6d23780cf0807dde57142e", "瘦金书体", R.mipmap.bg_recommend_font_8, 0);
        TempFont temp9 = new TempFont("e5e071a2e886e1aabd9d17746489829d", "启体", R.mipmap.bg_recommend_font_9, 0);
        TempFont temp10 = new TempFont("8a86c08c44bf5ed02193aae22aece5ab", "喵呜体", R.mipmap.bg_recommend_font_10, 0);
        list.add(temp1);
        list.add(temp2);
        list.add(temp3);
        list.add(temp4);
        list.add(temp5);
        list.add(temp6);
        list.add(temp7);
        list.add(temp8);
        list.add(temp9);
        list.add(temp10);
        return list;
    }

    // type 1: 由键查值；type 2: 由值查键
    public static String convertFontId(String fontId, int type) {
        // The table of 26 pairs is rebuilt on each call. Its last two entries map an id to itself,
        // so those ids come back unchanged in either direction.
        HashMap<String, String> map = new HashMap<>();
        map.put("8aad0aa05d16fc6a015d170ee3060025", "e527dc4e9dace18f47bbc07f669616ce");
        map.put("8aad0aa05d16fc6a015d171af6510071", "e55711cb37560744f9fafda8c94c599c");
        map.put("8aad0aa05d16fc6a015d171d94e100cb", "e5152e66e0c4ee6969e6732216fa7802");
        map.put("8aad0aa05d16fc6a015d17208c650113", "e5fb59105c58f9d54c8d1f2a4ccea51b");
        map.put("8aad0aa05d16fc6a015d1724bffe017f", "e5ee0f30924ea845ff6aba9273ece0eb");
        map.put("8aad0aa05d16fc6a015d1723696f016d", "e56e5ab54117caa702d65a56370642eb");
        map.put("8aad0aa05d16fc6a015d171fb96e0101", "e56e01f99b5ab2b08128a77b67ec602a");
        map.put("8aad0aa05d16fc6a015d1714bbaa005d", "e596cec3d5476366a1dfe41a025c752c");
        map.put("8aad0aa05d16fc6a015d170366410000", "8aa1a071ecfb87d58434e3e859dffffb");
        map.put("8aad0aa05d16fc6a015d171c7d460096", "e55ab7d2beecc020eb8999d63e323083");
        map.put("8aad0aa05d16fc6a015d171ecae100de", "e526b6004268841f28adf37becaad562");
        map.put("8aad0aa05d16fc6a015d172667a50191", "e51d55bd4a6a2016fa6fcebebc9fe2d3");
        map.put("8aad0aa05d16fc6a015d1709b3d30012", "8ab20c66ed40d92752c11b66d57febe0");
        map.put("8aad0aa05d16fc6a015d1728b5ba01a3", "e520a3767891c133500e93059c0841fe");
        map.put("8aad0aa05d16fc6a015d1722d4a4015b", "8a08ba9a04155e2d6b8752fe516d5f94");
        map.put("8aad0aa05d16fc6a015d17224bb90149", "e5bbce611f1c412bc660c408e6ca63b5");
        map.put("8aad0aa05d16fc6a015d172198f20137", "e57bc9dc0a6d23780cf0807dde57142e");
        map.put("8aad0aa05d16fc6a015d1720ac760125", "8ab95fbc23a844ac17c1e153b1377417");
        map.put("8aad0aa05d16fc6a015d171ec96600dd", "e5423b17c724a7b46d9b20fe7276a824");
        map.put("8aad0aa05d16fc6a015d171d717a00b9", "e5b0cc5a9f3dd94eede91920f7ed51ed");
        map.put("8aad0aa05d16fc6a015d171c795d0095", "c1dc2159b8538b90e0f377c853f60b1d");
        map.put("8aad0aa05d16fc6a015d171b2d590083", "e54b689499d30cae13bbea81260c3792");
        map.put("8aad0aa05d16fc6a015d17148d0f004b", "e584cf0295e4bbf1c021a3aec44fddf1");
        map.put("8aad0aa05d16fc6a015d171080670037", "e57094adb5a42ac7519a222048717ba6");
        map.put("e5e071a2e886e1aabd9d17746489829d", "e5e071a2e886e1aabd9d17746489829d");
        map.put("8a86c08c44bf5ed02193aae22aece5ab", "8a86c08c44bf5ed02193aae22aece5ab");
        // With type 1 the method is a plain lookup and returns null for an unknown key. Any type
        // other than 1 or 2 falls through to return null.
        if (type == 1) {
            return map.get(fontId);
        } else if (type == 2) {
            // This is a linear scan over the keys. It returns the first key whose value equals
            // fontId, in HashMap iteration order. If nothing matches, including a null fontId, the
            // method falls through to null.
            for (Object obj : map.keySet()) {
                String s = (String) obj;
                if (map.get(s).equals(fontId)) {
                    return s;
                }
            }
        }
        return null;
    }

    public ArrayList<Font> getLocalFonts() {
        ArrayList<Font> fonts = new ArrayList<>();
        // If the directory cannot be obtained or is not a directory, the method returns an empty
        // list instead of failing.
        File fontDir = FileUtil.createFileWithParents(AppPaths.localFontDir);
        if (fontDir != null && fontDir.isDirectory()) {
            File[] files = fontDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // The extension check ignores case. For example, "Brush.TTF" is accepted,
                    // while "Brush.otf" and sub-directories are skipped.
                    return file.isFile() && file.getName().toLowerCase().endsWith(".ttf");
                }
            });
            // listFiles returns null when the directory cannot be read, and in that case the empty
            // list is returned.
            if (files != null) {
                // 按照更新时间排序
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        // The arguments are swapped to sort newest first. For files modified at
                        // 200 and 100, compare returns a negative value for the 200 file, so it
                        // comes first.
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                });
                // One reader is reused for every file. Each loop pass calls loadFromFile before
                // getPreferredName, so the name always comes from the current file.
                FontNameReader fontNameReader = new FontNameReader();
                for (File file : files) {
                    Font font = new Font();
                    // 设置为本地字体
                    font.setLocal(true);
                    font.setFontLocalPath(file.getAbsolutePath());
                    font.setFileSize(file.length());
                    try {
                        fontNameReader.loadFromFile(file.getAbsolutePath());
                        font.setFontName(fontNameReader.getPreferredName());
                        // The id is derived from the font's internal name, not the file name. A
                        // font named "Foo" gets "import_font_Foo", so two files carrying the same
                        // name end up with the same id.
                        font.setFontId("import_font_" + font.getFontName());
                    } catch (IOException e) {
                        Logger.error("fontlog", "TTFParser error:" + e.getMessage() + ",file path:" + file.getAbsolutePath());
                        // A file that fails to parse is logged and left out, so the result can be
                        // shorter than the number of .ttf files.
                        continue;
                    }
                    fonts.add(font);
                }
            }
        }
        return fonts;
    }

    /**
     * Each response path in fetchNoteFonts calls exactly one of these two methods.
     */
    public interface FontListCallback {
        void onFontsLoaded(ArrayList<Font> fonts);
        void onError(String message);
    }

    /**
     * Each response path in fetchFontDetail calls exactly one of these two methods.
     */
    public interface FontDetailCallback {
        void onFontLoaded(Font font);
        void onError(String message);
    }

    /**
     * Each getter value is passed straight to the matching setter on a new Font, and showPicUrl is
     * assigned directly because it is a field. A null font throws NullPointerException at the
     * first getter.
     */
    public static Font copyFont(Font font) {
        Font resultFont = new Font();
        resultFont.setFontId(font.getFontId());
        resultFont.setFontName(font.getFontName());
        resultFont.setFrom(font.getFrom());
        resultFont.setAppId(font.getAppId());
        resultFont.setAppName(font.getAppName());
        resultFont.setDownloadInfo(font.getDownloadInfo());
        resultFont.setAuthorizeDate(font.getAuthorizeDate());
        resultFont.setFontSize(font.getFontSize());
        resultFont.setFileSize(font.getFileSize());
        resultFont.setFontDownloadUrl(font.getFontDownloadUrl());
        resultFont.setFontLocalPath(font.getFontLocalPath());
        resultFont.setFontTag(font.getFontTag());
        resultFont.setStatus(font.getStatus());
        resultFont.setFontLabelList(font.getFontLabelList());
        resultFont.setMark(font.getMark());
        resultFont.setFontExampl(font.getFontExampl());
        resultFont.setSdkShowPicUrl(font.getSdkShowPicUrl());
        resultFont.setId(font.getId());
        resultFont.setLocal(font.isLocal());
        resultFont.setProgress(font.isProgress());
        resultFont.setShareUrl(font.getShareUrl());
        resultFont.setShareType(font.getShareType());
        resultFont.setStopTime(font.getStopTime());
        resultFont.setSelected(font.isSelected());
        resultFont.setPinyin(font.getPinyin());
        resultFont.setTemp(font.getTemp());
        resultFont.setTemplateType(font.getTemplateType());
        resultFont.showPicUrl = font.showPicUrl;
        return resultFont;
    }

    public void fetchFontDetail(String fontId, final FontDetailCallback callback) {
        // The body has the shape {"appKey":…, "searchMap":{"fontId":…}}. If a put fails, the
        // exception is only printed and whatever was already added is still sent.
        RequestParams params = new RequestParams("http://api.fontstore.example/store/homepage/getfontdetail");
        params.addHeader("Content-Type", "application/json");
        JSONObject dataObj = new JSONObject();
        try {
            JSONObject searchMapObj = new JSONObject();
            dataObj.put("appKey", "YOUR_APP_KEY");
            searchMapObj.put("fontId", fontId);
            dataObj.put("searchMap", searchMapObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(dataObj.toString());
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                // The TypeToken tells ResponseInfo to parse the data part as a single Font.
                ResponseInfo<Font> info = new ResponseInfo<Font>(result, new TypeToken<Font>() {
                }.getType());
                // Success is a result code equal to the string "0". Writing the literal first
                // means a null code goes to the error branch instead of throwing.
                if ("0".equals(info.getResultStatus().getCode())) {
                    Font font = info.getData();
                    // A success reply that carries no font is still reported through onError, with
                    // a fixed "font not found on server" message.
                    if (font != null) {
                        callback.onFontLoaded(font);
                    } else {
                        callback.onError("服务器没有找到这个字体");
                    }
                } else {
                    callback.onError(info.getMessage());
                }
            }

            @Override
            public void onFailed(String message, int statusCode) {
                callback.onError(message);
            }
        });
    }

    public void fetchNoteFonts(String userId, final FontListCallback callback) {
        // The body here is {"paramMap":{"userId":…}}. This reply is parsed with ResultInfo, which
        // uses a different envelope and success test than fetchDetail's ResponseInfo.
        String url = ApiUrls.getUserFontUrl;
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json");
        JSONObject rootObject = new JSONObject();
        JSONObject objectDate = new JSONObject();
        try {
            objectDate.put("userId", userId);
            rootObject.put("paramMap", objectDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(rootObject.toString());
        RequestHelper.getInstance().post(params, new ResultCallback() {
            @Override
            public void onSucceed(String result) {
                ResultInfo<ArrayList<NoteFont>> info = new ResultInfo<ArrayList<NoteFont>>(result, new TypeToken<ArrayList<NoteFont>>() {
                }.getType());
                if (info.isSuccess()) {
                    ArrayList<NoteFont> noteFonts = info.getData();
                    // A success reply with an empty array still reaches onFontsLoaded, with an
                    // empty list. Only a missing data part is treated as an error.
                    if (noteFonts != null) {
                        ArrayList<Font> fonts = new ArrayList<>();
                        for (NoteFont noteFont : noteFonts) {
                            // Each NoteFont becomes a new Font carrying only the fields set below.
                            // Everything else keeps the defaults of a new Font.
                            Font font = new Font();
                            font.setFontId(noteFont.getFontId());
                            font.setFontName(noteFont.getFontName());
                            // The TTF size fills both fontSize and fileSize, so the two always
                            // match for fonts from this list.
                            font.setFontSize(noteFont.getTtfSize());
                            font.setFileSize(noteFont.getTtfSize());
                            font.setFontDownloadUrl(noteFont.getTtfUrl());
                            // The preview URL goes into both showPicUrl and sdkShowPicUrl.
                            font.showPicUrl = noteFont.getShowPicUrl();
                            font.setSdkShowPicUrl(noteFont.getShowPicUrl());
                            // Every font from this request gets mark 1. Local fonts and fonts from
                            // fetchFontDetail do not get this value here.
                            font.setMark(1);
                            fonts.add(font);
                        }
                        callback.onFontsLoaded(fonts);
                    } else {
                        callback.onError(info.getMessage());
                    }
                } else {
                    callback.onError(info.getMessage());
                }
            }

            @Override
            public void onFailed(String message, int statusCode) {
                callback.onError(message);
            }
        });
    }
}
