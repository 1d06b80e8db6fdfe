/*
 * Binds a list of doctors to grid cells showing photo, name, hospital and job title. Tapping a
 * cell opens DoctorInfoActivity for that doctor. Cells are reused through convertView, and child
 * views are looked up through ViewHolder.findCachedView on every bind.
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
import com.fenbevex.model.DoctorInfo;
import com.fenbevex.ui.activity.DoctorInfoActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 推荐名医网格，点击打开名医详情
 */
public class DoctorAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case getCount reports 0 and no cell is requested.
     */
    private ArrayList<DoctorInfo> doctors;

    public DoctorAdapter(Context context, ArrayList<DoctorInfo> doctors) {
        this.context = context;
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        return doctors == null ?
                0 : doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            // Inflated against the parent without attaching, so the grid's layout params apply.
            view = LayoutInflater.from(context).inflate(R.layout.famous_doclist_item, viewGroup, false);
        }
        final DoctorInfo doctor = doctors.get(position);
        ImageView photoView = ViewHolder.findCachedView(view, R.id.doc_photo);
        // Picasso is skipped when there is no image URL. Otherwise the image is resized to 225 by
        // 175 pixels.
        if (!TextUtils.isEmpty(doctor.getImgurl())) {
            Picasso.with(context).load(doctor.getImgurl()).resize(225, 175).into(photoView);
        }
        ((TextView) ViewHolder.findCachedView(view, R.id.doc_name)).setText(doctor.getName());
        ((TextView) ViewHolder.findCachedView(view, R.id.doc_hospital)).setText(doctor.getHospital());
        ((TextView) ViewHolder.findCachedView(view, R.id.doc_title)).setText(doctor.getJobTitle());
        // A new listener is set on every bind, so a recycled cell opens the doctor it currently
        // shows, not the one it was first built for.
        ViewHolder.findCachedView(view, R.id.doc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DoctorInfoActivity.class);
                // The detail page receives the doctor's id under the "id" extra.
                intent.putExtra("id", doctor.getId());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
