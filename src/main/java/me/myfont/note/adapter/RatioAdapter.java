/*
 * Shows a row of ratio images, one per drawable resource ID in ratios, and keeps one of them
 * marked as selected. A tap reads the cell's position from its root view's tag and stores it as
 * selectedIndex. It then rebinds every cell so only that cell shows as selected, and passes the
 * index to the OnRatioSelectedListener.
 */
package me.myfont.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import me.myfont.note.R;

public class RatioAdapter extends RecyclerView.Adapter {

    /**
     * Drawable resource IDs, passed directly to setImageResource; the array given to the
     * constructor is kept, not copied.
     */
    private int[] ratios;
    private Context context;
    private OnRatioSelectedListener listener;

    /**
     * The first ratio starts selected until a tap changes it.
     */
    private int selectedIndex = 0;

    public RatioAdapter(int[] ratios) {
        this.ratios = ratios;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRatioItem((RatioViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRatioHolder(parent, viewType);
    }

    public RatioViewHolder createRatioHolder(ViewGroup parent, int i) {
        if (context == null) {
            context = parent.getContext();
        }
        View v = LayoutInflater.from(context).inflate(R.layout.ratio_item, parent, false);

        return new RatioViewHolder(v);
    }

    public void bindRatioItem(RatioViewHolder holder, int position) {
        holder.ratioView.setImageResource(ratios[position]);
        // All cells share one click listener, so the position is carried in the tag for the
        // listener to read back.
        holder.root.setTag(position);
        holder.root.setOnClickListener(itemClickListener);
        // Set both ways so a recycled holder loses the selected state of the cell it showed
        // before.
        if (position == selectedIndex) {
            holder.ratioView.setSelected(true);
        } else {
            holder.ratioView.setSelected(false);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedIndex = (Integer) v.getTag();
            notifyDataSetChanged();
            // The listener is called without a null check, so setOnRatioSelectedListener must run
            // before the first tap.
            listener.onRatioSelected((Integer) v.getTag());
        }
    };

    @Override
    public int getItemCount() {
        return ratios.length;
    }

    public void setOnRatioSelectedListener(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView ratioView;

        public RatioViewHolder(View root) {
            super(root);
            this.root = root;
            ratioView = (ImageView) root.findViewById(R.id.ratio_bg);
        }
    }

    public interface OnRatioSelectedListener {
        void onRatioSelected(int ratioIndex);
    }
}
