/*
 * Binds recommended articles into cards whose height matches the RecyclerView and whose width
 * follows the 312:550 design ratio. The adapter keeps its own copy of the articles. addPadding
 * wraps that copy with blank Article entries at both ends, and bindItem hides them, so the real
 * cards sit away from the list edges. Tapping a card reads the article and its position back from
 * view tags and passes them to OnRecommendClickListener.
 */
package me.myfont.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.model.Article;
import me.myfont.note.util.ImageLoader2;

/**
 * Package: me.myfont.note.adapter
 */
public class RecommendAdapter extends RecyclerView.Adapter {

    /**
     * 条目设计宽高, 用于计算宽高比
     */
    private static final float DESIGN_WIDTH = 312;
    private static final float DESIGN_HEIGHT = 550;

    private Context context;
    private OnRecommendClickListener listener;
    private ArrayList<Article> articles;
    /**
     * Number of blank entries at each end. bindItem uses it to hide edge positions even before
     * addPadding changes it from 1.
     */
    private int paddingCount = 1;
    private LayoutInflater inflater;

    /**
     * Shared by every card. bindItem sets both tags, so unboxing the position tag to int holds for
     * any bound card. The position reported is the index in the padded list.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Article article = (Article) v.getTag(R.id.hot_recommend);
            if (listener != null && article != null) {
                int groupPosition = (int) v.getTag(R.id.recommend_group_position);
                listener.onRecommendClick(article, groupPosition);
            }
        }
    };

    /**
     * Set on the user-info area to make it clickable, so taps there are consumed and do not reach
     * the card's own listener.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //do nothing
        }
    };

    public RecommendAdapter(Context context) {
        super();

        this.context = context;

        this.articles = new ArrayList<Article>();
        inflater = LayoutInflater.from(context);
    }

    public void setArticles(ArrayList<Article> articles) {
        // Copies the articles into the adapter's own list. Later changes by the caller have no
        // effect, and any earlier padding is dropped, so calling addPadding afterwards restores
        // the padding and refreshes the list.
        this.articles.clear();
        this.articles.addAll(articles);
    }

    public void setListener(OnRecommendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecommendViewHolder) holder, position);
    }

    public RecommendViewHolder createItem(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.fragment_recommend_item, parent, false);

        //按父布局高度及设计宽高比设置尺寸
        int screenHeight = parent.getHeight();
        float scaleRatio = DESIGN_WIDTH / DESIGN_HEIGHT;
        int adaptWidth = (int) (screenHeight * scaleRatio);
        int adaptHeight = screenHeight;
        v.setLayoutParams(new RelativeLayout.LayoutParams(adaptWidth, adaptHeight));
        RecommendViewHolder holder = new RecommendViewHolder(v);

        return holder;
    }

    public void bindItem(RecommendViewHolder holder, final int position) {
        // Reset to visible first because a recycled holder may last have been a hidden padding
        // card.
        holder.rootView.setVisibility(View.VISIBLE);

        Article article = articles.get(position);
        ImageLoader2.loadWithPlaceholder(context, holder.backgroundView, article.getEssayUrl(), R.mipmap.recommend_holder);
        ImageLoader2.loadWithPlaceholder(context, holder.portraitView, article.getPicture(), R.mipmap.draft_item_bg);

        holder.usernameView.setText(article.getNick());
        holder.labelView.setText(article.getLabelName());
        //如果是padding数据, 则不显示
        if (position < paddingCount || position > getItemCount() - paddingCount - 1) {
            holder.rootView.setVisibility(View.GONE);
        }

        holder.rootView.setTag(R.id.hot_recommend, article);
        holder.rootView.setTag(R.id.recommend_group_position, position);
        holder.rootView.setOnClickListener(itemClickListener);

        holder.userInfoLayout.setTag(R.id.hot_recommend, article);
        holder.userInfoLayout.setOnClickListener(emptyClickListener);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Inserts the given number of blank Articles at the front and at the end: padding 2 turns [a,
     * b] into [_, _, a, b, _, _].
     */
    public void addPadding(int number) {
        paddingCount = number;
        for (int i = 0; i < paddingCount; i++) {
            //add header padding
            articles.add(0, new Article());
            //add footer padding
            articles.add(articles.size(), new Article());
        }
        notifyDataSetChanged();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView backgroundView;
        TextView labelView;
        TextView backgroundText;
        TextView usernameView;
        ImageView portraitView;
        RelativeLayout userInfoLayout;

        RecommendViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            backgroundView = (ImageView) itemView.findViewById(R.id.fragment_recommend_item_bg);
            labelView = (TextView) itemView.findViewById(R.id.fragment_recommend_item_label);
            backgroundText = (TextView) itemView.findViewById(R.id.fragment_recommend_item_background);
            usernameView = (TextView) itemView.findViewById(R.id.fragment_recommend_item_username);
            portraitView = (ImageView) itemView.findViewById(R.id.fragment_recommend_item_portrait);
            userInfoLayout = (RelativeLayout) itemView.findViewById(R.id.fragment_recommend_user_info_rl);
        }
    }

    public interface OnRecommendClickListener {
        /**
         * 当推荐被点击时, 执行该方法
         *
         * @param article  推荐实体模型对象
         * @param position 推荐在列表中的位置
         */
        void onRecommendClick(Article article, int position);
    }
}
