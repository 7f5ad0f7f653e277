package me.myfont.note.searcher.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qsmaxmin.qsbase.common.aspect.ThreadAspect;
import com.qsmaxmin.qsbase.common.aspect.ThreadPoint;
import com.qsmaxmin.qsbase.common.aspect.ThreadType;
import com.qsmaxmin.qsbase.common.log.L;
import com.qsmaxmin.qsbase.common.utils.StreamCloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

import me.myfont.note.common.mvp.BasePresenter;
import me.myfont.note.searcher.SearcherActivity;
import me.myfont.note.searcher.model.SearchConstants;
import me.myfont.note.searcher.model.SearchHistoryModel;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Keeps the search history of SearcherActivity: load reads it from the app's files, search puts a
 * keyword first in it and saves it. Both hand the list to the activity afterwards.
 */
public class SearcherPresenter extends BasePresenter<SearcherActivity> {
    private static final String TAG         = "SearcherPresenter";
    private static final int    MAX_HISTORY = 10;

    private static JoinPoint.StaticPart loadStaticPart   = null;
    private static JoinPoint.StaticPart searchStaticPart = null;

    private SearchHistoryModel history;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("SearcherPresenter.java", SearcherPresenter.class);
        // These strings describe the join points handed to the aspect, so they must match the
        // names, declaring class and parameters of load and search.
        loadStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "load", "me.myfont.note.searcher.presenter.SearcherPresenter", "", "", "", "void"), 30);
        searchStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "search", "me.myfont.note.searcher.presenter.SearcherPresenter", "java.lang.String",
                        "keyWord", "", "void"), 38);
    }

    /**
     * Runs on the main thread. A missing or unreadable file gives an empty history.
     */
    static final void loadInternal(SearcherPresenter presenter, JoinPoint joinPoint) {
        presenter.history = presenter.readHistory();
        presenter.getView().updateHistory(presenter.history.keyWords);
    }

    /**
     * Runs on the main thread. The keyword is trimmed; an empty one is not recorded. A keyword
     * already in the history moves to the front, and only the newest MAX_HISTORY are kept.
     */
    static final void searchInternal(SearcherPresenter presenter, String keyWord, JoinPoint joinPoint) {
        if (keyWord == null || TextUtils.isEmpty(keyWord.trim())) return;
        keyWord = keyWord.trim();
        if (presenter.history == null) presenter.history = presenter.readHistory();
        presenter.history.keyWords.remove(keyWord);
        presenter.history.keyWords.add(0, keyWord);
        while (presenter.history.keyWords.size() > MAX_HISTORY) {
            presenter.history.keyWords.remove(presenter.history.keyWords.size() - 1);
        }
        presenter.saveHistory(presenter.history);
        presenter.getView().updateHistory(presenter.history.keyWords);
    }

    // Hands the body in loadInternal to ThreadAspect, which runs it on the main thread.
    @ThreadPoint(ThreadType.MAIN) public void load() {
        try {
            JoinPoint joinPoint = Factory.makeJP(loadStaticPart, this, this);
            ThreadAspect aspect = ThreadAspect.aspectOf();
            // This order must match the casts in SimpleClosure.run: presenter, then join point.
            Object[] state = {this, joinPoint};
            aspect.onMainExecutor(new SimpleClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Hands the body in searchInternal to ThreadAspect, which runs it on the main thread.
    @ThreadPoint(ThreadType.MAIN) public void search(String keyWord) {
        try {
            JoinPoint joinPoint = Factory.makeJP(searchStaticPart, this, this, keyWord);
            ThreadAspect aspect = ThreadAspect.aspectOf();
            // This order must match the casts in KeyWordClosure.run: presenter, keyword, join point.
            Object[] state = {this, keyWord, joinPoint};
            aspect.onMainExecutor(new KeyWordClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private File historyFile() {
        return new File(getView().getFilesDir(), SearchConstants.CACHE_SEARCH_HISTORY);
    }

    private SearchHistoryModel readHistory() {
        SearchHistoryModel model = null;
        File file = historyFile();
        if (file.exists()) {
            Reader reader = null;
            try {
                reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                model = new Gson().fromJson(reader, SearchHistoryModel.class);
            } catch (Exception e) {
                L.e(TAG, "cannot read the search history: " + e);
            } finally {
                StreamCloseUtils.close(reader);
            }
        }
        if (model == null) model = new SearchHistoryModel();
        if (model.keyWords == null) model.keyWords = new ArrayList<>();
        return model;
    }

    private void saveHistory(SearchHistoryModel model) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(historyFile()), "UTF-8");
            new Gson().toJson(model, writer);
        } catch (IOException e) {
            L.e(TAG, "cannot save the search history: " + e);
        } finally {
            StreamCloseUtils.close(writer);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
