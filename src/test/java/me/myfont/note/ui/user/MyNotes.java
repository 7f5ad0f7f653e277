package me.myfont.note.ui.user;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import me.myfont.note.api.ApiUrls;
import me.myfont.note.api2.ArticleDataManager;
import me.myfont.note.api2.EssayApi;
import me.myfont.note.model.Article;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.TestApp;
import me.myfont.note.ui.main.MakeNotepaperActivity;

/**
 * Notepapers of the logged-in user, saved at the server through the app's own save call (as the
 * preview does), and read back from it.
 */
final class MyNotes {

    private MyNotes() {
    }

    /** Saves a notepaper with one text block; its image is a file of the server. */
    static void save(String text) {
        Article article = MakeNotepaperActivity.createDefaultArticle();
        article.getEssayCopyList().clear();
        EssayCopy copy = new EssayCopy();
        copy.setDefaultSectionType(0);
        copy.setSectionType(2);
        copy.setCopyInfo(text);
        copy.setFontId(MakeNotepaperActivity.DEFAULT_FONT_ID);
        copy.setFontColor("#333333");
        copy.setFontSize(20);
        article.getEssayCopyList().add(copy);
        String image = ApiUrls.getBaseUrl() + "files/bg_1_1.png";
        article.setNoteUrl(image);
        article.setNoteListUrl(image);
        assertTrue(EssayApi.getInstance().saveNote(article));
    }

    /** The user's notepapers on the server, first page. */
    static ArrayList<Article> onServer() {
        final ArrayList<Article> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        ArticleDataManager.getInstance().loadUserArticles(1, new ArticleDataManager.ArticleArrayListCallback() {
            @Override
            public void onSuccess(ArrayList<Article> articles) {
                result.addAll(articles);
                done[0] = true;
            }

            @Override
            public void onFailure(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        TestApp.waitWithClock(new TestApp.Check() {
            public boolean done() {
                return done[0];
            }
        });
        return result;
    }

    /** Rows of the notepaper list: the list's own refresh header, profile header and footer left out. */
    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount() - 3;
    }
}
