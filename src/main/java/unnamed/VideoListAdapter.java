/*
 * Binds a list of videos to grid cells, each showing a cover image loaded by Picasso and the name.
 * A tap opens VideoPlayActivity with the video's address, name and description as extras. A
 * subclass can change the cell layout through itemLayout before any getView call.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.VideoList;
import com.fenbevex.ui.activity.recordvideo.VideoPlayActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 视频网格：图片和名称，点击播放
 */
public class VideoListAdapter extends BaseAdapter {

    private Context context;
    private List<VideoList> videos;
    /**
     * Protected so a subclass constructor can point it at another layout; any layout used here
     * must contain itemImage and itemText.
     */
    protected int itemLayout = R.layout.video_grid_item;

    public VideoListAdapter(Context context, List<VideoList> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown and getView is never asked for one.
        return videos == null ?
                0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // A recycled view is reused as it is, and only a missing one is inflated; attachToRoot is
        // false because the AdapterView adds the view itself.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemLayout, viewGroup, false);
        }
        final VideoList video = videos.get(position);
        ImageView imageView = ViewHolder.findCachedView(view, R.id.itemImage);
        // No load is started when the cover address is null or empty.
        if (!TextUtils.isEmpty(video.getImgurl())) {
            Picasso.with(context).load(video.getImgurl()).into(imageView);
        }
        ((TextView) ViewHolder.findCachedView(view, R.id.itemText)).setText(video.getName());
        // A new listener is made on each bind and captures this position's video, so a recycled
        // view opens the video it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("url", video.getvURL());
                intent.putExtra("name", video.getName());
                intent.putExtra("description", video.getDescription());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
