/*
 * Draws a timeline of footprint entries, one row each, from a list that may be null. A date header
 * shows on the first row and on any row whose date differs from the row before it, so entries with
 * the same date group under one header. The tv_top view appears only on the first row and
 * tv_bottom only on the last. Each row's line view is stretched to the full row height, and its
 * text shows the entry type in brackets before the title.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.model.FootprintData;

import java.util.List;

public class FootprintAdapter extends BaseAdapter {
    
    private Context context;
    private List<FootprintData> footprints;
    
    public FootprintAdapter(Context context, List<FootprintData> footprints) {
        this.context = context;
        this.footprints = footprints;
    }

    @Override
    public int getCount() {
        return footprints == null ?
                0 : footprints.size();
    }

    @Override
    public Object getItem(int position) {
        return footprints == null ?
                null : footprints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.me_footprint_list_item, parent, false);
        }
        
        View vLine = ViewHolder.findCachedView(view, R.id.v_line);
        TextView tvDate = ViewHolder.findCachedView(view, R.id.tv_date);
        TextView tvContent = ViewHolder.findCachedView(view, R.id.tv_content);
        TextView tvTop = ViewHolder.findCachedView(view, R.id.tv_top);
        TextView tvBottom = ViewHolder.findCachedView(view, R.id.tv_bottom);

        RelativeLayout.LayoutParams vLineLp = (RelativeLayout.LayoutParams) vLine.getLayoutParams();
        
        // The top and bottom views are set in every branch, because a recycled row may carry the
        // settings of another position.
        if (position == 0) {
            tvDate.setVisibility(View.VISIBLE);
            tvTop.setVisibility(View.VISIBLE);
            tvBottom.setVisibility(View.GONE);
            tvDate.setText(footprints.get(position).getDate());
        } else {
            // For example, dates A, A, B put headers on rows 0 and 2 only, and row 2 also shows
            // tv_bottom. A single entry takes the first branch, so its tv_bottom stays hidden.
            if (position == footprints.size() - 1) {
                tvTop.setVisibility(View.GONE);
                tvBottom.setVisibility(View.VISIBLE);
                if (footprints.get(position).getDate().equals(footprints.get(position - 1).getDate())) {
                    tvDate.setVisibility(View.GONE);
                } else {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(footprints.get(position).getDate());
                }
            } else {
                tvTop.setVisibility(View.GONE);
                tvBottom.setVisibility(View.GONE);
                // Comparing with the previous row's date requires position - 1 to exist, which the
                // position 0 branch above guarantees.
                if (footprints.get(position).getDate().equals(footprints.get(position - 1).getDate())) {
                    tvDate.setVisibility(View.GONE);
                } else {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDate.setText(footprints.get(position).getDate());
                }
            }
        }
        // Aligning the line to rl_all's top and bottom makes it span the row, so the rows join
        // into one continuous line.
        vLineLp.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_all);
        vLineLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_all);
        vLine.setLayoutParams(vLineLp);
        tvContent.setText("【" + footprints.get(position).getType() + "】" + footprints.get(position).getTitle());
        
        return view;
    }
}
