/*
 * Binds a list of articles to list rows in three layouts: a plain row, a picture row and a
 * research row. getItemViewType picks the picture layout for any article with a description, and
 * otherwise the type given to the constructor. getView uses that same choice both to inflate a new
 * row and to fill a recycled one. The setters for the list, row limit, image resource and flags
 * change what later getView calls draw. The title is set after the switch for every type, so each
 * of the three layouts must hold a tv_title view.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.Article;
import com.squareup.picasso.Picasso;

import io.vov.vitamio.utils.Log;

import java.util.List;

/**正常新闻、带有图片新闻、研究前沿 */
public class ArticleListAdapter extends BaseAdapter {
    /**
     * These are the values getItemViewType returns; they must stay within 0 to 2, because
     * getViewTypeCount reports three types.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PIC = 1;
    public static final int TYPE_RESEARCH = 2;

    private Context context;
    private List<Article> articles;
    private int limit = -1;
    /**
     * Drawable resource for the left image of plain and research rows; -1 hides that image
     * instead.
     */
    private int imageResId = -1;
    private int rightImageResId = -1;
    private int defaultViewType = TYPE_NORMAL;
    /**
     * When false, plain rows hide their date view instead of showing the article time.
     */
    private Boolean showDate = true;
    /**
     * When false, research rows hide their right image.
     */
    private Boolean showRightImage = true;

    public ArticleListAdapter(Context context, List<Article> articles, int defaultViewType) {
        this.context = context;
        this.articles = articles;
        this.defaultViewType = defaultViewType;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setRightImageResId(int rightImageResId) {
        this.rightImageResId = rightImageResId;
    }

    public void setShowDate(Boolean showDate) {
        this.showDate = showDate;
    }

    public void setShowRightImage(Boolean showRightImage) {
        this.showRightImage = showRightImage;
    }

    @Override
    public int getCount() {
        int total = 0;

        if (articles != null) {
            // a limit of -1 shows every article
            if (limit == -1) {
                total = articles.size();
            } else {
                // Any other limit caps the count at the list size; for example, a limit of 5 gives
                // 3 rows for 3 articles and 5 rows for 10 articles.
                total = limit <= articles.size() ?
                        limit : articles.size();
            }
        }

        return total;
    }

    @Override
    public Object getItem(int position) {
        // Positions come from the list view and stay below getCount, which is 0 for a null list,
        // so a null list is not reached here.
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the article's hash code, so it follows the Article object rather than its
        // position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // The type decides the layout a new row inflates; a recycled convertView comes from the
        // pool of its own type, so it already has the matching layout.
        switch (getItemViewType(position)) {
            case TYPE_NORMAL:
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.news_list_item_normal, viewGroup, false);
                }
                ImageView imgNews = ViewHolder.findCachedView(view, R.id.img_news);
                // With no resource set the image is hidden; otherwise the fixed resource is shown,
                // whatever the article.
                if (imageResId == -1) {
                    imgNews.setVisibility(View.GONE);
                } else {
                    imgNews.setImageResource(imageResId);
                }
                if (showDate) {
                    ((TextView) ViewHolder.findCachedView(view, R.id.tv_date)).setText(articles.get(position).getArticletime());
                } else {
                    ViewHolder.findCachedView(view, R.id.tv_date).setVisibility(View.GONE);
                }
                break;
            case TYPE_PIC:
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.news_list_item_pic, viewGroup, false);
                }
                ImageView imgPic = ViewHolder.findCachedView(view, R.id.img_news);
                // An empty or null picture URL hides the image; otherwise VISIBLE is set again,
                // because a recycled row may have been hidden, and Picasso loads the URL into it.
                String articlePic = articles.get(position).getArticlepic();
                Log.d("articlePic", articlePic);
                if (TextUtils.isEmpty(articlePic)) {
                    imgPic.setVisibility(View.GONE);
                } else {
                    imgPic.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(articlePic).into(imgPic);
                }

                TextView tvContent = ViewHolder.findCachedView(view, R.id.tv_content);
                Log.d("picDesc", articles.get(position).getArticledesc());
                // If CodecUtil.decode throws NumberFormatException, the raw description is shown
                // instead of the decoded one.
                try {
                    tvContent.setText(CodecUtil.decode(articles.get(position).getArticledesc()));
                } catch (NumberFormatException e) {
                    tvContent.setText(articles.get(position).getArticledesc());
                }
                break;
            case TYPE_RESEARCH:
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(R.layout.research_list_item, viewGroup, false);
                }
                ImageView imageLeft = ViewHolder.findCachedView(view, R.id.img_left);
                if (imageResId == -1) {
                    imageLeft.setVisibility(View.GONE);
                } else {
                    imageLeft.setImageResource(imageResId);
                }
                ImageView imageRight = ViewHolder.findCachedView(view, R.id.img_right);
                // Only the false case is handled here; the right image otherwise keeps whatever
                // the layout gives it.
                if (!showRightImage) {
                    imageRight.setVisibility(View.GONE);
                }
        }
        ((TextView) ViewHolder.findCachedView(view, R.id.tv_title)).setText(articles.get(position).getArticlename());

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts, one for each TYPE_ constant.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Article article = (Article) getItem(position);
        // An article with an empty or null description uses the constructor's default type; any
        // other article becomes a picture row, whatever the default.
        if (TextUtils.isEmpty(article.getArticledesc())) {
            return defaultViewType;
        }
        return TYPE_PIC;
    }
}
