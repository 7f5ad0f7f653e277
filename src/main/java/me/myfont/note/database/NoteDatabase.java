/*
 * Wraps one xUtils DbManager for a local database holding User and ArticlePraise rows. getInstance
 * creates a single instance on first use. Its constructor opens the database and switches it to
 * write-ahead logging. Every accessor is synchronized on that instance, prints any DbException and
 * returns a fallback value instead of throwing.
 */
package me.myfont.note.database;

import java.util.List;

import me.myfont.note.model.ArticlePraise;
import me.myfont.note.model.User;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Package: me.myfont.note.database
 */
public class NoteDatabase {

    private static final String DB_NAME = "fontNote.db";

    /**
     * Version passed to DaoConfig. No upgrade listener is set.
     */
    private static final int DB_VERSION = 1;

    private static NoteDatabase instance;

    private static final Object lock = new Object();

    private DbManager db;

    /**
     * 私有构造方法, 在getInstance()中调用
     */
    private NoteDatabase() {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        //开启WAL模式
                        db.getDatabase().enableWriteAheadLogging();
                    }
                });
        db = x.getDb(config);
    }

    //静态方法, 保证对象唯一
    public static synchronized NoteDatabase getInstance() {
        // getInstance is synchronized on the class and also locks on lock inside, so the
        // constructor runs once per process.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NoteDatabase();
                }
            }
        }
        return instance;
    }

    public synchronized void saveUser(User user) {
        try {
            // saveOrUpdate inserts the row or updates the existing one with the same primary key.
            db.saveOrUpdate(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized User loadUser() {
        try {
            // Only the first User row is read. If there is none, or the read fails, an empty new
            // User is returned, so callers never get null.
            User user = db.selector(User.class).findFirst();
            if (user != null) {
                return user;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new User();
    }

    public synchronized void deleteUser(User user) {
        try {
            db.delete(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized void savePraise(ArticlePraise praise) {
        try {
            db.saveOrUpdate(praise);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized ArticlePraise findPraise(String articleId) {
        try {
            // Looks up the row whose primary key equals articleId. Returns null when there is no
            // match or the read fails.
            return db.findById(ArticlePraise.class, articleId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized List<ArticlePraise> findAllPraises() {
        try {
            // Returns null if a DbException is caught, so callers must handle null.
            return db.selector(ArticlePraise.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
