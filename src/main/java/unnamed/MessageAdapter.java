/*
 * Lists messages in the research row layout. Each row shows the message time and its decrypted
 * content, optionally capped by a row limit and with a fixed left image.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.MessageModel;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    /**
     * Caps the row count; -1 means no cap.
     */
    private int limit = -1;
    private List<MessageModel> messages;
    /**
     * Drawable for the left image of every row; -1 hides it.
     */
    private int imageResId = -1;
    private Context context;

    public MessageAdapter(Context context, List<MessageModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setMessages(List<MessageModel> messages) {
        this.messages = messages;
    }

    public List<MessageModel> getMessages() {
        return messages;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    @Override
    public int getCount() {
        int total = 0;
        if (messages != null) {
            // a limit of -1 shows every message
            if (limit == -1) {
                total = messages.size();
            } else {
                // For example, a limit of 3 gives 3 rows for 10 messages and 2 rows for 2
                // messages.
                total = limit <= messages.size() ?
                        limit : messages.size();
            }
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the message object's hash code, not its position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.research_list_item, viewGroup, false);
        }
        ImageView img = ViewHolder.findCachedView(view, R.id.img_left);
        if (imageResId == -1) {
            // Without a resource the image is hidden; with one, every row shows the same drawable.
            img.setVisibility(View.GONE);
        } else {
            img.setImageResource(imageResId);
        }
        TextView textView = ViewHolder.findCachedView(view, R.id.tv_title);
        // Four spaces separate the time from the content inside a single text view.
        textView.setText(messages.get(position).getTime() + "    " + messages.get(position).getDecryptedContent());
        return view;
    }
}
