/*
 * Lists specialists with name and job title, education and a photo. getView clears and tags each
 * photo view, then queues a Volley image request on the shared RequestManager queue. The response
 * arrives later on a listener that checks the tag before drawing. The text fields are filled right
 * away, without waiting for the image.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dorrolor.www.R;
import com.fenbevex.model.Specialist;

import java.util.List;

public class SpecialistAdapter extends BaseAdapter {

    private Context context;
    private List<Specialist> specialists;

    /**
     * Leaves the context and list unset; getCount gives 0 until setSpecialists supplies a list.
     */
    public SpecialistAdapter() {
    }

    public SpecialistAdapter(Context context, List<Specialist> specialists) {
        this.context = context;
        this.specialists = specialists;
    }

    public void setSpecialists(List<Specialist> specialists) {
        this.specialists = specialists;
    }

    @Override
    public int getCount() {
        return specialists == null ?
                0 : specialists.size();
    }

    @Override
    public Object getItem(int position) {
        return specialists == null ?
                null : specialists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.research_team_list_item, viewGroup, false);
        }
        TextView tvTitle = ViewHolder.findCachedView(view, R.id.tv_title);
        TextView tvContent = ViewHolder.findCachedView(view, R.id.tv_content);
        final ImageView imageView = ViewHolder.findCachedView(view, R.id.img_team);
        final String imgurl = specialists.get(position).getImgurl();
        // a recycled row drops the image of the row it showed before, and keeps the url it waits for
        imageView.setImageDrawable(null);
        imageView.setTag(imgurl);

        // Max width and height of 0 tell Volley not to scale the bitmap down, and RGB_565 decodes
        // it at two bytes per pixel with no alpha.
        RequestManager.getInstance(context).getRequestQueue().add(new ImageRequest(imgurl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // an answer that comes after the view was given to another row is dropped
                if (imgurl.equals(imageView.getTag())) {
                    setBitmap(bitmap);
                }
            }

            public void setBitmap(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            // failures are ignored, so the image view stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
        // The title joins the name and the job title with a dash.
        tvTitle.setText(specialists.get(position).getName() + "—" + specialists.get(position).getJobtitle());
        tvContent.setText(specialists.get(position).getEducation());
        return view;
    }
}
