/*
 * Shows a selectable set of puzzle layouts, each drawn by a non-interactive SquarePuzzleView
 * filled with the same list of bitmaps. setData installs the layouts and bitmaps together and
 * refreshes the view. selectedPosition marks the highlighted cell and starts at 0. A tap moves the
 * selection, redraws every cell and reports the layout plus a type code to OnPuzzleClickListener.
 */
package me.myfont.note.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.R;
import me.myfont.note.view.puzzlelayout.free.FreePuzzleLayout;
import me.myfont.note.view.puzzlelayout.template.TemplatePuzzleLayout;
import me.myfont.note.view.puzzle.PuzzleLayout;
import me.myfont.note.view.puzzle.SquarePuzzleView;

/**
 * Package: me.myfont.note.adapter
 */
public class PuzzleAdapter extends RecyclerView.Adapter {

    private List<PuzzleLayout> layouts = new ArrayList<>();

    private List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Index of the highlighted layout. At 0, the first layout is highlighted before any tap.
     */
    private int selectedPosition = 0;

    private OnPuzzleClickListener listener;

    public PuzzleAdapter() {
        super();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PuzzleViewHolder) holder, position);
    }

    public PuzzleViewHolder createItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puzzle, parent, false);
        PuzzleViewHolder viewHolder = new PuzzleViewHolder(v);
        return viewHolder;
    }

    public void bindItem(final PuzzleViewHolder holder, final int position) {
        final PuzzleLayout puzzleLayout = layouts.get(position);
        // Grid and outer lines are drawn and touch is disabled, so the preview reacts only to
        // clicks on the whole view.
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setNeedDrawOuterLine(true);
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(puzzleLayout);

        //点击布局更改
        holder.puzzleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition reads the holder's current position at click time.
                // notifyDataSetChanged then rebinds every cell, so the old highlight clears and
                // the new one appears.
                selectedPosition = holder.getLayoutPosition();
                notifyDataSetChanged();

                if (listener != null) {
                    // type stays 0 for any layout that is neither a FreePuzzleLayout nor a
                    // TemplatePuzzleLayout.
                    int type = 0;
                    if(puzzleLayout instanceof FreePuzzleLayout){
                        FreePuzzleLayout layout = (FreePuzzleLayout) puzzleLayout;
                        type = layout.getType();
                    }
                    else if(puzzleLayout instanceof TemplatePuzzleLayout){
                        TemplatePuzzleLayout layout = (TemplatePuzzleLayout) puzzleLayout;
                        type = layout.getType();
                    }
                    listener.onPuzzleClick(puzzleLayout, type);
                }
            }
        });

        //绘制选择状态
        if (position == selectedPosition) {
            holder.puzzleView.setBackgroundColor(Color.parseColor("#f6d11b"));
        } else {
            holder.puzzleView.setBackgroundColor(Color.TRANSPARENT);
        }

        //显示图片
        if(bitmaps == null || bitmaps.isEmpty()){
            // With no bitmaps, the cell shows only the layout with its selection colour.
            return;
        }
        int size = bitmaps.size();
        // When the layout has more pieces than there are bitmaps, the bitmaps are reused in turn
        // through i % size: 4 pieces with 3 bitmaps use indices 0, 1, 2, 0. Otherwise the whole
        // list is handed over.
        if(puzzleLayout.getPieceCount() > size){
            for(int i = 0; i < puzzleLayout.getPieceCount(); i++){
                holder.puzzleView.addPiece(bitmaps.get(i%size));
            }
        }else {
            holder.puzzleView.addPieces(bitmaps);
        }
    }

    @Override
    public int getItemCount() {
        // A null layout list counts as empty.
        return (layouts == null) ? 0 : layouts.size();
    }

    public void setData(List<PuzzleLayout> layouts, List<Bitmap> bitmaps) {
        // Both lists are stored as given, so later changes by the caller appear on the next bind.
        this.layouts = layouts;
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    public void setListener(OnPuzzleClickListener listener) {
        this.listener = listener;
    }

    public static class PuzzleViewHolder extends RecyclerView.ViewHolder {
        SquarePuzzleView puzzleView;

        public PuzzleViewHolder(View itemView) {
            super(itemView);
            puzzleView = (SquarePuzzleView) itemView.findViewById(R.id.puzzle);
        }
    }

    public interface OnPuzzleClickListener{
        void onPuzzleClick(PuzzleLayout layout, int type);
    }
}
