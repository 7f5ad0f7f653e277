/*
 * Shows a tabbed gallery whose pages are built from label groups fetched through
 * ArticleDataManager, with a network panel replacing the content when the device is offline or the
 * fetch fails. onCreateView binds the views, starts the load through setupTabs and attaches the
 * tab listener that restyles titles and moves the pager. A successful load copies the groups into
 * labelGroups, and buildPages turns them into parallel channels and fragments lists that the pager
 * adapter reads by position. The two retry controls in the network panel rerun the load, and the
 * remaining control opens the Wi-Fi settings.
 */
package me.myfont.note.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.myfont.note.R;
import me.myfont.note.api2.ArticleDataManager;
import me.myfont.note.model.CategoryChannel;
import me.myfont.note.model.EssayLabelGroup;
import me.myfont.note.ui.BaseFragment;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.DeviceInfo;

public class GalleryFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "GalleryFragment";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Host activity kept from onAttach; it is the context for the network checks, the Wi-Fi
     * settings call, the tab TextViews and the dp conversion in setTabStripSpacing.
     */
    private Activity activity;
    private String[] categoryNames = new String[] {"旅行", "美文", "萌娃", "美食", "生活", "兴趣", "运动", "自然", "风景", "动漫", "都市"};
    private RelativeLayout contentLayout;
    private View networkStatusRoot;
    private View networkLookLayout;
    private View networkLoadLayout;
    /**
     * fragments and channels are parallel lists: index i of each describes the same page. The
     * adapter takes its count from channels and its pages from fragments, so both must be rebuilt
     * together, as buildPages does.
     */
    private List<GalleryListFragment> fragments = new ArrayList<>();
    private ArrayList<EssayLabelGroup> labelGroups = new ArrayList<>();
    private ArrayList<CategoryChannel> channels = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        this.activity = activityWeakReference.get();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // Views must be bound first, because setupTabs uses viewPager and tabLayout.
        bindViews(view);
        setupTabs();
        bindTabListeners();
        return view;
    }

    private void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_gallery_category_tl);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_gallery_category_vp);
        // Keeps up to five pages on each side of the current one alive, so nearby category lists
        // are not torn down while the user swipes.
        viewPager.setOffscreenPageLimit(5);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fragment_gallery_content);
        networkStatusRoot = view.findViewById(R.id.network_status_root);
        networkLookLayout = view.findViewById(R.id.network_status_look_ll);
        // The Wi-Fi icon opens the system settings, while the look panel's text and the load
        // panel's icon both act as retry; see onClick.
        view.findViewById(R.id.network_status_look_button_iv).setOnClickListener(this);
        view.findViewById(R.id.network_status_look_button_tv).setOnClickListener(this);
        networkLoadLayout = view.findViewById(R.id.network_status_load_ll);
        view.findViewById(R.id.network_status_load_button_iv).setOnClickListener(this);
    }

    private void setupTabs() {
        // Starts the label-group fetch. The adapter below is installed over the lists as they
        // stand when that call returns, and buildPages replaces it once groups arrive.
        loadCategories();
        GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(fragments, channels, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager recreates the tabs from the adapter's page titles, so the spacing and
        // custom title views below must be applied after it.
        tabLayout.setupWithViewPager(viewPager);
        setTabStripSpacing(activity, tabLayout, 5, 5, 15, 15);

        // The tab count comes from the adapter's getCount, which is channels.size(), so
        // channels.get(i) stays in range. The tab at the pager's current item gets the selected
        // style (16 sp, yellow); every other tab gets 15 sp gray, the same pair the listener
        // switches between.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(activity);
                textView.setText(channels.get(i).getCategoryName());
                if (i == viewPager.getCurrentItem()) {
                    styleTabText(textView, 16, Color.parseColor("#F6D11B"));
                } else {
                    styleTabText(textView, 15, getResources().getColor(R.color.gray_808080));
                }
                tab.setCustomView(textView);
            }
        }
    }

    private void bindTabListeners() {
        // Selecting a tab restyles it and moves the pager to its position. Unselecting restores
        // the plain style, and reselecting changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    styleTabText(textView, 16, Color.parseColor("#F6D11B"));
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    styleTabText(textView, 15, getResources().getColor(R.color.gray_808080));
                }
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * setTextSize with a bare number is in scaled pixels, so the sizes follow the user's font-size
     * setting.
     */
    private void styleTabText(TextView textView, int size, int color) {
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(size);
        textView.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        // Both retry controls check the network first. Offline, they only show the network panel
        // again; online, they rerun loadCategories, which checks a second time before fetching.
        switch (v.getId()) {
            case R.id.network_status_load_button_iv:
            case R.id.network_status_look_button_tv:
                if (!DeviceInfo.isNetworkConnected(activity, false)) {
                    showNetworkError();
                } else {
                    loadCategories();
                }
                break;
            case R.id.network_status_look_button_iv:
                DeviceInfo.openWifiSettings(activity);
                break;
            default:
                break;
        }
    }

    /**
     * FragmentPagerAdapter first looks in the child fragment manager for a fragment already
     * created at a position, so getItem is only asked for positions not yet held there.
     */
    private class GalleryPagerAdapter extends FragmentPagerAdapter {
        private List<GalleryListFragment> fragments;
        private List<CategoryChannel> channels; // 栏目的id和名称

        GalleryPagerAdapter(List<GalleryListFragment> fragments, List<CategoryChannel> channels, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
            this.channels = channels;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from channels while getItem reads fragments. A channel without a
            // fragment at the same index would throw IndexOutOfBoundsException when that page is
            // created.
            return channels.size();
        }

        @Override public CharSequence getPageTitle(int position) {
            return channels.get(position).getCategoryName();
        }
    }

    /**
     * Reaches TabLayout's tab strip by reflection and gives every tab an equal share of the width
     * plus the given margins and padding, each converted from dp with DensityUtil.dip2px. The
     * third argument becomes each tab's left margin and the fourth its right margin. The last two
     * are the left and right padding, and no vertical padding is applied.
     */
    public static void setTabStripSpacing(Context ctx,
                                          TabLayout tabLayout, float leftRightE, float leftMarginE, float leftPaddingE, float rightPaddingE) {

        // mTabStrip is TabLayout's private container of the tab views
        Class clazz = tabLayout.getClass();
        Field field = null;
        try {
            // getDeclaredField searches only the runtime class itself. A TabLayout subclass, or a
            // class without this field, ends in the catch, and the method then returns with the
            // tabs untouched.
            field = clazz.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field == null) return;
        // The field is private, so access must be forced before it can be read.
        field.setAccessible(true);

        LinearLayout linearLayout = null;
        try {
            linearLayout = (LinearLayout) field.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (linearLayout == null) return;

        int rin = DensityUtil.dip2px(ctx, leftRightE);
        int rim = DensityUtil.dip2px(ctx, leftMarginE);
        int pl = DensityUtil.dip2px(ctx, leftPaddingE);
        int pr = DensityUtil.dip2px(ctx, rightPaddingE);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);
            child.setPadding(pl, 0, pr, 0);
            // Width 0 with weight 1 splits the space left after margins evenly. For example, three
            // tabs in a 360 px strip with 10 px on each side of every tab get (360 - 60) / 3 = 100
            // px each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = rin;
            params.rightMargin = rim;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Offline, only the network panel is shown and no request is made. Otherwise a success shows
     * the content and rebuilds the pages, and a failure goes to the load-failed panel.
     */
    private void loadCategories() {
        if (!DeviceInfo.isNetworkConnected(activity, false)) {
            showNetworkError();
            return;
        }
        ArticleDataManager.getInstance().loadEssayLabelGroups(new ArticleDataManager.EssayLabelGroupCallback() {
            @Override
            public void onSuccess(ArrayList<EssayLabelGroup> labelGroups) {
                // A null or empty response adds nothing. The content is still shown and the pages
                // are rebuilt from whatever groups are already held. A fragment that has left its
                // screen builds nothing.
                if (!isAdded()) {
                    return;
                }
                if (labelGroups != null && labelGroups.size() > 0) {
                    GalleryFragment.this.labelGroups.clear();
                    GalleryFragment.this.labelGroups.addAll(labelGroups);
                }
                showContent();
                buildPages();
            }

            @Override
            public void onFailure(String message) {
                showLoadFailed();
            }
        });
    }

    /**
     * Rebuilds channels from labelGroups, one per group in order, then creates one
     * GalleryListFragment per channel that carries it under the category_channel key. With no
     * groups held, both lists end up empty and the pager shows no pages.
     */
    private void buildPages(){
        fragments.clear();
        channels.clear();

        if(labelGroups.size() > 0) {
            for (EssayLabelGroup labelGroup : labelGroups) {
                CategoryChannel channel = new CategoryChannel();
                channel.setCategoryId(Integer.valueOf(labelGroup.getLabelGroupId()));
                channel.setCategoryName(labelGroup.getLabelGroupName());
                channels.add(channel);
            }
        }
        for (int i = 0; i < channels.size(); i++) {
            GalleryListFragment fragment = new GalleryListFragment();
            Bundle b = new Bundle();
            b.putSerializable("category_channel", channels.get(i));
            fragment.setArguments(b);
            fragments.add(fragment);
        }

        // As in setupTabs, the tab spacing and custom title views must be redone after
        // setupWithViewPager recreates the tabs.
        GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(fragments, channels, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setTabStripSpacing(activity, tabLayout, 5, 5, 15, 15);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(activity);
                textView.setText(channels.get(i).getCategoryName());
                if (i == viewPager.getCurrentItem()) {
                    styleTabText(textView, 16, Color.parseColor("#F6D11B"));
                } else {
                    styleTabText(textView, 15, getResources().getColor(R.color.gray_808080));
                }
                tab.setCustomView(textView);
            }
        }
    }

    private void showContent() {
        networkStatusRoot.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Offline state: shows the look panel, with its Wi-Fi and retry controls, and hides the load
     * panel.
     */
    private void showNetworkError() {
        contentLayout.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.VISIBLE);
        networkLookLayout.setVisibility(View.VISIBLE);
        networkLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Acts only while online. If the network has dropped, it returns and leaves every panel as it
     * is.
     */
    private void showLoadFailed() {
        if (!DeviceInfo.isNetworkConnected(activity, false)) return;
        contentLayout.setVisibility(View.GONE);
        networkStatusRoot.setVisibility(View.VISIBLE);
        networkLookLayout.setVisibility(View.GONE);
        networkLoadLayout.setVisibility(View.VISIBLE);
    }
}
