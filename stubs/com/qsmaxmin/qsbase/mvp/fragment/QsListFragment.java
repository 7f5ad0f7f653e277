// Stand-in for the QsBase library (not served by any registry): a fragment showing a ListView whose
// rows are QsListAdapterItems; setData/addData may be called from any thread.
package com.qsmaxmin.qsbase.mvp.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.mvp.adapter.QsListAdapterItem;
import com.qsmaxmin.qsbase.mvp.presenter.QsPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class QsListFragment<P extends QsPresenter, D> extends QsFragment<P> {
    private final List<D> data = new ArrayList<>();
    private ListView listView;
    private ListAdapter adapter;

    public abstract QsListAdapterItem<D> getListAdapterItem(int type);

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * With a layoutId() the layout must hold a ListView (android:id/list, or else the first one
     * found); without one a ListView is built.
     */
    @Override protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View content;
        if (layoutId() != 0) {
            content = inflater.inflate(layoutId(), parent, false);
            View list = content.findViewById(android.R.id.list);
            listView = list instanceof ListView ? (ListView) list : findListView(content);
            if (listView == null) throw new IllegalStateException("layout of " + getClass().getName() + " has no ListView");
        } else {
            listView = new ListView(inflater.getContext());
            listView.setId(android.R.id.list);
            content = wrapListView(inflater.getContext(), listView);
        }
        onListViewCreated(listView);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        return content;
    }

    /**
     * The content around a ListView built in code (the ListView itself here).
     */
    protected View wrapListView(Context context, ListView listView) {
        return listView;
    }

    /**
     * Called before the adapter is set (footers can be added here).
     */
    protected void onListViewCreated(ListView listView) {
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public ListView getListView() {
        return listView;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * A copy of the shown items.
     */
    public List<D> getData() {
        return new ArrayList<>(data);
    }

    /**
     * Replaces the items; an empty list shows the empty view.
     */
    public void setData(final List<D> list) {
        QsHelper.getInstance().getThreadHelper().runOnMain(new Runnable() {
            @Override public void run() {
                data.clear();
                if (list != null) data.addAll(list);
                if (adapter != null) adapter.notifyDataSetChanged();
                if (data.isEmpty()) {
                    showEmptyView();
                } else {
                    showContentView();
                }
                onDataChanged(false);
            }
        });
    }

    /**
     * Appends the items.
     */
    public void addData(final List<D> list) {
        QsHelper.getInstance().getThreadHelper().runOnMain(new Runnable() {
            @Override public void run() {
                if (list != null) data.addAll(list);
                if (adapter != null) adapter.notifyDataSetChanged();
                if (!data.isEmpty()) showContentView();
                onDataChanged(true);
            }
        });
    }

    /**
     * Called on the main thread after setData (appended = false) or addData (true).
     */
    protected void onDataChanged(boolean appended) {
    }

    private class ListAdapter extends BaseAdapter {

        @Override public int getCount() {
            return data.size();
        }

        @Override public Object getItem(int position) {
            return data.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public int getViewTypeCount() {
            return QsListFragment.this.getViewTypeCount();
        }

        @Override public int getItemViewType(int position) {
            return QsListFragment.this.getItemViewType(position);
        }

        @SuppressWarnings("unchecked")
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            QsListAdapterItem<D> item;
            if (convertView == null) {
                item = getListAdapterItem(getItemViewType(position));
                convertView = LayoutInflater.from(parent.getContext()).inflate(item.getItemLayout(), parent, false);
                item.init(convertView);
                convertView.setTag(item);
            } else {
                item = (QsListAdapterItem<D>) convertView.getTag();
            }
            item.bindData(data.get(position), position, data.size());
            return convertView;
        }
    }
}
