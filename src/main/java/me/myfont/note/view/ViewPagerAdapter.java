package me.myfont.note.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter的定制.
 */
public abstract class ViewPagerAdapter {

    /**
     * Holds observers registered by the pager. notifyDataSetChanged notifies all of them.
     */
    private DataSetObservable observable = new DataSetObservable();


    /**
     * The Title of the page
     * 
     * @param position Page index.
     * @return null The page has no title.
     */
    @SuppressWarnings("unused")
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * 页面的weight
     * @param position Page index.
     * @return 1.0
     */
    @SuppressWarnings("unused")
    public float getPageWeight(int position){
        // With the default of 1.0 for every page, all pages get equal weight.
        return 1.f;
    }

    /**
     * The width of the page.
     */
    @SuppressWarnings("unused")
    public float getPageWidth(int position) {
        return 1.f;
    }

    /**
     * Start updating the current page contents.
     *
     * @param pagerIndicator The pager who need to update data.
     */
    public void startUpdate(ViewGroup pagerIndicator) {
        // Each ViewGroup overload only widens its argument and forwards it to the View overload,
        // so subclasses override the View versions.
        startUpdateView((View) pagerIndicator);
    }

    /**
     * Create the page that will be added to the container at the given
     * position.
     *
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return The page view added in the container at the given position.
     * @see #destroyItem(ViewGroup, int, Object)
     */
    public Object instantiateItem(ViewGroup container, int position) {
        // The View overload throws unless it is overridden, so every subclass must override
        // instantiateItem(View, int).
        return instantiateItem((View) container, position);
    }

    /**
     * Remove a page for the given position.
     *
     * @param container The containing View from which the page will be
     *            removed.
     * @param position The page position to be removed.
     * @param view The same object that was returned by
     *            {@link #instantiateItem(ViewGroup, int)}.
     */
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The same rule applies to destroyItem(View, int, Object).
        destroyItem((View) container, position, view);
    }

    /**
     * Set the currently selected page.
     *
     * @param container The containing View
     * @param position The page position to be set.
     * @param view The same object that was returned by
     *            {@link #instantiateItem(View, int)}.
     */
    public void setPrimaryItemGroup(ViewGroup container, int position, Object view) {
        setPrimaryItemView((View) container, position, view);
    }

    /**
     * Finish updating the current page contents. This is a good place to commit
     * page transactions, when performed.
     *
     * @param container The containing View.
     */
    public void finishUpdate(ViewGroup container) {
        finishUpdateView((View) container);
    }

    /**
     * Indicates that the data set has changed.
     *
     * @see DataSetObserver#onChanged()
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    /**
     * These are package-private, so only classes in this package can register observers.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public Parcelable saveState() {
        // Null means there is no state to save. restoreState ignores its input to match.
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    
    ////////////////////
    //  To be override Methods
    ////////////////////
    
    /**
     * Return the number of views available of this adapter
     *
     * @return count The total number of views in this adapter, 0 means nothing in it.
     * @see #isViewFromObject(View, Object)
     */
    public abstract int getCount();
    
    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(View, int)}.
     *
     * @param view the page View to check for association with <code>object</code>
     * @param object the key object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Start updating the current page contents.
     *
     * @param pagerIndicator The pager who need to update data.
     */
    public void startUpdateView(View pagerIndicator) {
    }

    /**
     * Create the page that will be added to the container at the given
     * position.
     *
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return The page view added in the container at the given position.
     * @see #destroyItem(View, int, Object)
     */
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    /**
     * Remove a page for the given position.
     *
     * @param container The containing View from which the page will be
     *            removed.
     * @param position The page position to be removed.
     * @param item The same object that was returned by
     *            {@link #instantiateItem(View, int)}.
     */
    public void destroyItem(View container, int position, Object item) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }

    /**
     * Set the currently selected page.
     *
     * @param container The containing View
     * @param position The page position to be set.
     * @param item The same object that was returned by
     *            {@link #instantiateItem(View, int)}.
     */
    public void setPrimaryItemView(View container, int position, Object item) {
    }

    /**
     * Finish updating the current page contents. This is a good place to commit
     * page transactions, when performed.
     *
     * @param container The containing View.
     */
    public void finishUpdateView(View container) {
    }

    public int getItemPosition(Object object) {
        // By default, every item reports POSITION_NONE.
        return POSITION_NONE;
    }

    /**
     * Both constants are negative so they never collide with a page index, which is 0 or more.
     */
    public final static int POSITION_UNCHANGED = -2;

    public final static int POSITION_NONE = -1;
}
