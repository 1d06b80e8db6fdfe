/*
 * Shows the user's comment feed mixed with divider rows, in three layouts: the user's own
 * comments, dividers carrying a date, and replies from others. The constructor does not set the
 * list, so no rows show until setComments is called. getItemViewType picks the type from each
 * comment's divider flag and replyid. getView uses that type both to inflate a new row and to fill
 * it, so the TYPE_ constants must stay within the three types that getViewTypeCount reports.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.Comment;

import java.util.List;

public class MyCommentAdapter extends BaseAdapter {
    public static final int TYPE_FROM_ME = 0;
    public static final int TYPE_DIVIDER = 1;
    public static final int TYPE_FROM_OTHERS = 2;
    /**
     * Placed between a commenter's name and the rest of the title line.
     */
    private static final String NAME_SEPARATOR = ":";

    private Context context;
    private List<Comment> comments;
    private String userName;

    public MyCommentAdapter(Context context, String userName) {
        this.context = context;
        this.userName = userName;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments == null ?
                0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions outside the list give null rather than an exception.
        return (i >= 0 && i < comments.size()) ?
                comments.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            // A recycled view comes from the pool of its own type, so only a new row needs a
            // type-specific layout.
            switch (getItemViewType(i)) {
                case TYPE_FROM_ME:
                    view = LayoutInflater.from(context).inflate(R.layout.me_comment_list_item_from_me, null);
                    break;
                case TYPE_DIVIDER:
                    view = LayoutInflater.from(context).inflate(R.layout.me_comment_list_item_divider, null);
                    break;
                case TYPE_FROM_OTHERS:
                    view = LayoutInflater.from(context).inflate(R.layout.me_comment_list_item_from_others, null);
                    break;
            }
        }

        Comment comment = comments.get(i);
        switch (getItemViewType(i)) {
            case TYPE_DIVIDER:
                TextView tvDate = ViewHolder.findCachedView(view, R.id.tv_date);
                // INVISIBLE hides an empty date but keeps its space, so divider rows keep their
                // height.
                if (TextUtils.isEmpty(comment.getTime())) {
                    tvDate.setVisibility(View.INVISIBLE);
                } else {
                    tvDate.setText(comment.getTime());
                    tvDate.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_FROM_ME:
                TextView tvTitle = ViewHolder.findCachedView(view, R.id.tv_title);
                TextView tvComment = ViewHolder.findCachedView(view, R.id.tv_comment);
                ImageView iv = ViewHolder.findCachedView(view, R.id.comment_img);
                // only the first comment after a divider shows the icon
                if (i > 0 && getItemViewType(i - 1) != TYPE_DIVIDER) {
                    iv.setVisibility(View.INVISIBLE);
                } else {
                    iv.setVisibility(View.VISIBLE);
                }

                StringBuilder titleMe = new StringBuilder();
                // The name is wrapped in a black font tag for Html.fromHtml, followed by the
                // separator and the title, which keeps the default color.
                titleMe.append("<font color=\"black\">").append(comment.getName()).append(NAME_SEPARATOR).append("</font>").append(comment.getTitle());
                tvTitle.setText(Html.fromHtml(titleMe.toString()));
                tvComment.setText(comment.getDecryptContent());
                break;
            case TYPE_FROM_OTHERS:
                TextView tvTitleOthers = ViewHolder.findCachedView(view, R.id.tv_title);
                TextView tvCommentOthers = ViewHolder.findCachedView(view, R.id.tv_comment);

                StringBuilder titleOthers = new StringBuilder();
                // This title is plain text rather than HTML: the name, the separator and a fixed
                // replied-to-you phrase.
                titleOthers.append(comment.getName()).append(NAME_SEPARATOR).append("回复你");

                tvTitleOthers.setText(titleOthers.toString());
                tvCommentOthers.setText(comment.getDecryptContent());
                break;
            default:
                break;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Comment comment = comments.get(position);
        // The divider flag is checked first. A replyid of "0", in any letter case, marks the
        // user's own comment, so "0" gives TYPE_FROM_ME and "12" gives TYPE_FROM_OTHERS.
        return comment.isDivider() ? TYPE_DIVIDER : comment.getReplyid().equalsIgnoreCase("0") ? TYPE_FROM_ME : TYPE_FROM_OTHERS;
    }
}
