/*
 * Shows a thread of comments and replies in two row layouts, choosing the layout by whether a
 * message's replyId is "0". Each row gets a floor number counted from the end of the list. A
 * reply's text is prefixed with the floor of the message it answers, found by a linear scan of the
 * list for a matching id. The content is decoded with CodecUtil and rendered as HTML.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.MessageModel;
import com.fenbevex.ui.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentReplyAdapter extends BaseAdapter {
    /**
     * Both values must stay below the 2 that getViewTypeCount reports.
     */
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_REPLY = 1;

    private Context context;
    private List<MessageModel> messages;

    public CommentReplyAdapter(Context context, List<MessageModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    public List<MessageModel> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageModel> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ?
                0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages == null ?
                null : messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A recycled view comes from the pool of its own type, so only new rows choose a
            // layout here; both layouts must contain the five child ids read below.
            view = inflater.inflate(getItemViewType(i) == TYPE_COMMENT ?
                    R.layout.news_detail_comment_list_item : R.layout.news_detail_reply_list_item, viewGroup, false);
        }

        CircleImageView ivCommentator = ViewHolder.findCachedView(view, R.id.img_commentator);
        TextView tvName = ViewHolder.findCachedView(view, R.id.tv_name);
        TextView tvDate = ViewHolder.findCachedView(view, R.id.tv_date);
        TextView tvFloor = ViewHolder.findCachedView(view, R.id.tv_floor);
        TextView tvComment = ViewHolder.findCachedView(view, R.id.tv_comment);

        // The avatar is loaded only when its URL is non-empty.
        if (!TextUtils.isEmpty(messages.get(i).getSendimg())) {
            Picasso.with(context).load(messages.get(i).getSendimg()).into(ivCommentator);
        }
        tvName.setText(messages.get(i).getSendname());
        tvDate.setText(messages.get(i).getTime());
        // For example, with 5 messages, index 0 is floor 5 and index 4 is floor 1.
        tvFloor.setText(this.getFloor(i) + "楼");

        String comment = CodecUtil.decode(messages.get(i).getContent());
        if (getItemViewType(i) == TYPE_REPLY) {
            String replyId = messages.get(i).getReplyId();
            // The scan stops at the first id that matches; for example, a reply to index 1 of 5
            // messages gets a gray prefix naming floor 4. If no id matches, the text gets no
            // prefix.
            for (int position = 0; position < this.getCount(); position++) {
                if (messages.get(position).getId().equals(replyId)) {
                    int floor = getFloor(position);
                    comment = "<font color=\"#bebebe\">回复了" + floor + "楼" + ": " + "</font>" + comment;
                    break;
                }
            }
        }
        // Html.fromHtml renders the gray font tag, along with any markup in the decoded content.
        tvComment.setText(Html.fromHtml(comment));

        return view;
    }

    @Override
    public int getItemViewType(int i) {
        // A replyId of "0" marks a top-level comment; any other value makes the row a reply.
        return messages.get(i).getReplyId().equals("0") ?
                TYPE_COMMENT : TYPE_REPLY;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // floors are numbered from the end of the list
    private int getFloor(int i) {
        return this.getCount() - i;
    }
}
