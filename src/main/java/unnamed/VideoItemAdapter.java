/*
 * Reuses the grid adapter's cell building (cover image, name, tap to play) with a list-row layout,
 * then adds the video's description to each row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.VideoList;

import java.util.List;

/**
 * 视频列表：图片、名称和简介，点击播放
 */
public class VideoItemAdapter extends VideoListAdapter {

    public VideoItemAdapter(Context context, List<VideoList> videos) {
        super(context, videos);
        // Set after super returns, so the base getView inflates this layout instead of the grid
        // cell; the layout must hold tv_content as well as itemImage and itemText.
        itemLayout = R.layout.video_list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = super.getView(position, convertView, viewGroup);
        VideoList video = (VideoList) getItem(position);
        ((TextView) ViewHolder.findCachedView(view, R.id.tv_content)).setText(video.getDescription());
        return view;
    }
}
