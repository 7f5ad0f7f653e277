/*
 * Feeds a RecyclerView of notes by binding each Article into one inflated row that shows a date
 * heading, a thumbnail and an edit button. Rows are grouped by day: a heading shows only when an
 * article's formatted date differs from the one above it, so consecutive articles of the same day
 * share one heading. Taps on the image or the edit button go to OnArticleActionListener with
 * ACTION_VIEW or ACTION_EDIT and the bound article. setArticles stores the given list and does not
 * notify the RecyclerView, so callers refresh it afterwards.
 */
package me.myfont.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.myfont.note.R;
import me.myfont.note.model.Article;
import me.myfont.note.util.ImageLoader2;

/**
 * Package: me.myfont.note.adapter
 */
public class ArticleAdapter extends RecyclerView.Adapter {

    /**
     * Action codes sent as the first argument of onArticleAction: 1 when the image is tapped, 2
     * when the edit button is tapped.
     */
    public final static int ACTION_VIEW = 1;
    public final static int ACTION_EDIT = 2;

    /**
     * Shared by all instances. Because the pattern stops at the day, two articles from the same
     * calendar day format to equal strings in bindItem.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private Context context;

    private LayoutInflater inflater;

    /**
     * Starts empty so getItemCount returns 0 before setArticles, which replaces this reference
     * with the caller's list.
     */
    private List<Article> articles = new ArrayList<Article>();

    private OnArticleActionListener listener;

    public ArticleAdapter(Context context){
        this.context = context;

        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnArticleActionListener listener) {
        this.listener = listener;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ArticleViewHolder) holder, position);
    }

    public ArticleViewHolder createItem(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fragment_notepaper_list_item, parent, false);

        return new ArticleViewHolder(view);
    }

    public void bindItem(ArticleViewHolder holder, int position) {
        final Article article = articles.get(position);

        // An article whose unId is "-1" is a placeholder, so the row shows only the no-data view
        // and the rest of the binding is skipped. unId must be non-null here.
        if(article.getUnId().equals("-1")){
            holder.contentView.setVisibility(View.GONE);
            holder.noDataView.setVisibility(View.VISIBLE);
            return;
        }
        // Both visibilities are reset because a recycled holder may last have shown a placeholder.
        holder.contentView.setVisibility(View.VISIBLE);
        holder.noDataView.setVisibility(View.GONE);

        Date date = new Date(article.getCreateDate());
        String time = DATE_FORMAT.format(date);
        // The first row always shows its date. Each later row formats the previous article's date
        // and compares the two strings: two notes created on the same day give equal strings, so
        // the second one hides its heading.
        if (position == 0) {
            holder.timeView.setText(time);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.spaceView.setVisibility(View.GONE);
        } else {
            Date prevDate = new Date(articles.get(position - 1).getCreateDate());
            String prevTime = DATE_FORMAT.format(prevDate);
            if (!prevTime.equals(time)) {
                holder.timeView.setText(time);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.spaceView.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the heading's space, so rows with and without a
                // heading stay aligned.
                holder.timeView.setVisibility(View.INVISIBLE);
                holder.spaceView.setVisibility(View.GONE);
            }
        }

        // If a list-size thumbnail exists, it is shown under the mask overlay and the full note
        // image is fetched into Glide's cache in the background. If not, the full note image
        // itself becomes the thumbnail and the mask is hidden.
        String thumb = article.getNoteListUrl();
        if (TextUtils.isEmpty(thumb)) {
            thumb = article.getNoteUrl();
            holder.maskView.setVisibility(View.GONE);
        } else {
            holder.maskView.setVisibility(View.VISIBLE);

            //缓存大图
            Glide.with(context).downloadOnly().load(article.getNoteUrl()).preload();
        }
        ImageLoader2.loadCached(context, holder.imageView, thumb, R.mipmap.draft_item_bg);

        // Listeners are rebuilt on every bind so they capture this row's article. The listener
        // field is read at click time, so a listener set after binding still receives events.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onArticleAction(ACTION_VIEW, article);
                }
            }
        });

        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onArticleAction(ACTION_EDIT, article);
                }
            }
        });

        // Rewritten on every bind because a holder is reused for other positions.
        holder.itemView.setTag(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's views once at inflation and caps the image height from the screen size.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View contentView;
        View noDataView;
        TextView timeView;
        View spaceView;
        ImageView imageView;
        ImageView editView;
        ImageView maskView;

        ArticleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            contentView = itemView.findViewById(R.id.fragment_notepaper_list_item_content);
            noDataView = itemView.findViewById(R.id.fragment_notepaper_list_item_no_data);
            spaceView = itemView.findViewById(R.id.fragment_notepaper_list_item_space);
            timeView = (TextView) itemView.findViewById(R.id.fragment_notepaper_list_item_time);
            imageView = (ImageView) itemView.findViewById(R.id.fragment_notepaper_list_item_image);
            editView = (ImageView) itemView.findViewById(R.id.fragment_notepaper_list_item_edit);
            maskView = (ImageView) itemView.findViewById(R.id.fragment_notepaper_list_item_mask);

            // Worked example: a 1080 px wide screen at density 3 is 360 dp. Subtracting 20 gives
            // 340 dp, which converts back to 1020 px as the image's maximum height.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            float scale = metrics.density;
            int dp_screenWidth = (int) (screenWidth / scale);
            int itemWidth = dp_screenWidth - 20;
            int itemHeight = (int) (itemWidth * scale);
            imageView.setMaxHeight(itemHeight);
        }
    }

    public interface OnArticleActionListener {
        void onArticleAction(int action, Article article);
    }
}
