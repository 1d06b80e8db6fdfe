/*
 * Shows one group of articles as a titled list with a "more" link, and for group 11 a slideshow
 * above the list. The ArticleGroup comes from a constructor, or from saved state after recreation.
 * Its articlegroup number picks the layout, how the adapter is set up and which screen an item tap
 * opens. onCreateView creates the adapter empty; the host fills it later through setArticles and
 * setBanners, so those calls must come after the view exists. hideMore hides the "more" link,
 * centers the title and skips the row limit.
 */
package com.fenbevex.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.Article;
import com.fenbevex.model.ArticleGroup;
import com.fenbevex.model.BannerItem;
import com.fenbevex.ui.activity.BaseFragment;
import com.fenbevex.ui.activity.BaseFragmentActivity;
import com.fenbevex.ui.activity.NewsDetailsActivity;
import com.fenbevex.ui.activity.NewsMoreActivity;
import com.fenbevex.ui.activity.ResearchIncubatorDetailsActivity;
import com.fenbevex.ui.activity.ResearchTeamDetailsActivity;
import com.fenbevex.ui.activity.ResearchTechLinkDetailsActivity;
import com.fenbevex.ui.widget.ScrollableListView;
import com.example.slideshowdemo.customview.SlideShowView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ArticleListAdapter;

/**
 *
 * 文章新闻列表
 *
 */
@SuppressLint("ValidFragment")
public class BaseArticleGroupFragment extends BaseFragment {
    private ArticleGroup articleGroup;
    private ArticleListAdapter adapter;
    private TextView titleView;
    private ScrollableListView articleList;
    private View moreView;
    private View contentView;
    private SlideShowView slideShow;
    /**
     * Copied from the group in onCreateView and read again by the item click handler.
     */
    private int groupType;
    private boolean hideMore = false;

    public BaseArticleGroupFragment() {
        super();
    }

    public BaseArticleGroupFragment(BaseFragmentActivity activity, ArticleGroup articleGroup) {
        super(activity);
        this.articleGroup = articleGroup;
    }

    public BaseArticleGroupFragment(BaseFragmentActivity activity, ArticleGroup articleGroup, boolean hideMore) {
        super(activity);
        this.articleGroup = articleGroup;
        this.hideMore = hideMore;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The group is saved so onActivityCreated and onCreateView can rebuild it after the system
        // recreates the fragment.
        outState.putSerializable("ArticleGroup", articleGroup);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (articleGroup == null) {
            // Restored only when no constructor supplied the group, i.e. after recreation.
            articleGroup = (ArticleGroup) savedInstanceState.getSerializable("ArticleGroup");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (articleGroup == null) {
            articleGroup = (ArticleGroup) savedInstanceState.getSerializable("ArticleGroup");
        }

        // Ranges: 1–6 use setupListAdapter, 7–10 setupGroupAdapter, 11–13 setupTypedAdapter and
        // 21–23 setupDefaultAdapter; any other value leaves the adapter null.
        groupType = articleGroup.getArticlegroup();
        // Only group 11 gets the slide layout, so slideShow stays null for every other group.
        if (groupType == 11) {
            contentView = inflater.inflate(R.layout.fragment_article_group_slide, container, false);
            slideShow = (SlideShowView) contentView.findViewById(R.id.slideshowView);
        } else {
            contentView = inflater.inflate(R.layout.fragment_article_group, container, false);

        }

        moreView = contentView.findViewById(R.id.group_more);
        // The group is stored as the view's tag, and the click listener reads it back from the
        // clicked view.
        moreView.setTag(articleGroup);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, NewsMoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("articleGroup", (ArticleGroup) v.getTag());
                intent.putExtras(bundle);
                hostActivity.startActivity(intent);
            }
        });
        titleView = (TextView) contentView.findViewById(R.id.group_title);

        articleList = (ScrollableListView) contentView.findViewById(R.id.article_list);

        if (hideMore) {
            RelativeLayout.LayoutParams titlelp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titlelp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            try {
                // removeRule exists only on newer API levels (hence the NewApi suppression); on
                // older devices the catch keeps the left-align rule next to the centering rule.
                titlelp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } catch (NoSuchMethodError e) {
            }
            titleView.setLayoutParams(titlelp);
        }


        if (groupType < 7 && groupType > 0) {
            setupListAdapter();
        } else if (groupType > 6 && groupType < 11)
        {
            setupGroupAdapter(groupType);
        } else if (groupType > 10 && groupType < 14) {
            setupTypedAdapter(groupType);
        } else if (groupType > 20 && groupType < 24) {
            setupDefaultAdapter(groupType);
        }

        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = null;

                // Groups 1–6, 11–13 and 21–23 open NewsDetailsActivity with the article id and
                // type; groups 7–10 fall through to the chain below.
                if (groupType < 7 && groupType > 0) {
                    intent = new Intent(hostActivity, NewsDetailsActivity.class);
                } else if (groupType > 10 && groupType < 14) {
                    intent = new Intent(hostActivity, NewsDetailsActivity.class);
                } else if (groupType > 20 && groupType < 24) {
                    intent = new Intent(hostActivity, NewsDetailsActivity.class);
                }

                if (intent != null) {
                    intent.putExtra("id", adapter.getArticles().get(position).getId());
                    intent.putExtra("articleType", adapter.getArticles().get(position).getArticletype());
                    Log.d("articleType", adapter.getArticles().get(position).getArticletype());
                } else if (groupType == 7) {
                    // Group 7 passes the whole article in a bundle under "artical".
                    intent = new Intent(hostActivity, ResearchTeamDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("artical", adapter.getArticles().get(position));
                    intent.putExtras(bundle);

                } else if (groupType == 8) {
                    Log.d("className", hostActivity.getClass().getSimpleName());
                    // Group 8 depends on the host class name. Inside ResearchCooperationActivity
                    // it opens NewsMoreActivity with the 1-based row, e.g. a tap on the third row
                    // sends "3". Any other host gets incubator details by id.
                    if (hostActivity.getClass().getSimpleName().equalsIgnoreCase("ResearchCooperationActivity")) {
                        intent = new Intent(hostActivity, NewsMoreActivity.class);
                        intent.putExtra("group", (position + 1) + "");
                        intent.putExtra("articleGroup", articleGroup);
                        intent.putExtra("block_title", adapter.getArticles().get(position).getArticlename());
                    } else {
                        intent = new Intent(hostActivity, ResearchIncubatorDetailsActivity.class);
                        intent.putExtra("id", adapter.getArticles().get(position).getId());
                    }
                } else if (groupType > 8 && groupType < 11) {

                    // Both groups send groupType as "articleGroup"; group 10 also sends the whole
                    // article, and group 9 only its id.
                    if (groupType == 10) {
                        intent = new Intent(hostActivity, ResearchTechLinkDetailsActivity.class);
                        intent.putExtra("articleGroup", groupType);
                        intent.putExtra("article", adapter.getArticles().get(position));
                    } else {
                        intent = new Intent(hostActivity, ResearchTechLinkDetailsActivity.class);
                        intent.putExtra("articleGroup", groupType);
                        intent.putExtra("id", adapter.getArticles().get(position).getId());
                    }

                    Log.d("articalGroup", groupType + "");
                }

                hostActivity.startActivity(intent);
            }
        });

        articleList.setAdapter(adapter);
        articleList.adjustHeight();
        return contentView;
    }

    /**
     * 刷新标题
     */
    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume, not in onCreateView. getTitlecolor is used as a color
        // resource id.
        if (articleGroup != null) {
            Log.d("ArticleGroupFrg", articleGroup.getTitlecolor() + " " + articleGroup.getGroupname());
            titleView.setText(articleGroup.getGroupname());
            titleView.setTextColor(getResources().getColor(articleGroup.getTitlecolor()));
        }
    }

    public void setBanners(List<Article> articles) {
        // Each article becomes a BannerItem with its id, type, name and picture. A null list hides
        // the slideshow instead, and both paths do nothing when the group has no slideshow.
        if (articles != null) {
            List<BannerItem> imgs = new ArrayList<BannerItem>();
            for (Article article : articles) {
                imgs.add(new BannerItem(article.getArticleid(), article.getArticletype(), article.getArticlename(), article.getArticlepic(), null));
            }
            if (slideShow != null) slideShow.setImgs(imgs);
        } else {
            if (slideShow != null) slideShow.setVisibility(View.GONE);
        }
    }

    public void setArticles(List<Article> articles) {
        // A null or empty list shows the empty state and leaves the adapter's current articles in
        // place.
        if (articles != null && articles.size() != 0) {
            adapter.setArticles(articles);
            adapter.notifyDataSetChanged();
        } else {
            articleList.showEmpty();
        }
    }

    /**
     * Groups 1–6 show up to 4 rows. With hideMore, no limit is set and the "more" link is hidden.
     */
    private void setupListAdapter() {
        adapter = new ArticleListAdapter(hostActivity, new ArrayList<Article>(), 0);
        if (!hideMore) adapter.setLimit(4);
        else moreView.setVisibility(View.GONE);
    }

    private void setupGroupAdapter(int groupType) {
        // Without hideMore, groups 7–10 use adapter mode 2 and a limit of 3 rows; group 7 gets a
        // left image, and group 8 hides the "more" link even here.
        if (!hideMore) {
            adapter = new ArticleListAdapter(hostActivity, new ArrayList<Article>(), 2);
            if (articleGroup.getArticlegroup() == 7) {
                adapter.setImageResId(R.drawable.research_team_left);
            } else if (articleGroup.getArticlegroup() == 8) {
                moreView.setVisibility(View.GONE);
            }
            adapter.setLimit(3);
        } else {
            // With hideMore, mode 0 is used without the right image, and no limit is set.
            adapter = new ArticleListAdapter(hostActivity, new ArrayList<Article>(), 0);
            moreView.setVisibility(View.GONE);
            adapter.setShowRightImage(false);
        }
    }

    private void setupTypedAdapter(int groupType) {
        // Group 11 always has slideShow, because onCreateView inflated the slide layout for it;
        // hideMore hides that slideshow too.
        if (articleGroup.getArticlegroup() == 11) {
            adapter = new ArticleListAdapter(hostActivity, new ArrayList<Article>(), 0);
            if (!hideMore) adapter.setLimit(3);
            else {
                moreView.setVisibility(View.GONE);
                slideShow.setVisibility(View.GONE);
            }
        } else if (articleGroup.getArticlegroup() == 12 || articleGroup.getArticlegroup() == 13) {
            // Groups 12 and 13 show up to 4 rows unless hideMore, which only hides the "more"
            // link.
            adapter = new ArticleListAdapter(hostActivity, new ArrayList<Article>(), 0);
            if (!hideMore) adapter.setLimit(4);
            else {
                moreView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Groups 21–23 are set up the same way as groups 1–6: 4 rows, or no limit with the "more" link
     * hidden.
     */
    private void setupDefaultAdapter(int groupType) {
        adapter = new ArticleListAdapter(hostActivity, new ArrayList<Article>(), 0);
        if (!hideMore) adapter.setLimit(4);
        else moreView.setVisibility(View.GONE);
    }

}
