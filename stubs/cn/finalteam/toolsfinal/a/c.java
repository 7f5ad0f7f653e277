// Stand-in for the ToolsFinal library (not served by any registry): ViewHolderAdapter (shrunk name
// c), a BaseAdapter over a list that creates a view holder per row and binds it.
package cn.finalteam.toolsfinal.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class c<VH extends c.a, T> extends BaseAdapter {
    private final List<T> datas;
    private final LayoutInflater inflater;

    public c(Context context, List<T> datas) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null || !(convertView.getTag() instanceof a)) {
            holder = b(parent, getItemViewType(position));
            holder.view.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        a(holder, position);
        return holder.view;
    }

    /** onCreateViewHolder(parent, viewType) */
    public abstract VH b(ViewGroup parent, int viewType);

    /** onBindViewHolder(holder, position) */
    public abstract void a(VH holder, int position);

    /** inflate(layoutId, parent): the row view, not yet attached. */
    public View a(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    /** getDatas() */
    public List<T> b() {
        return datas;
    }

    /** ViewHolder: keeps the row view. */
    public static class a {
        final View view;

        public a(View view) {
            this.view = view;
        }
    }
}
