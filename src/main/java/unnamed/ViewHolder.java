/*
 * Caches child views of a list row in a SparseArray stored as the row's tag, so later binds skip
 * findViewById.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    /**
     * 在convertview的Tag中取出指定id的view
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View convertView, int id) {
        // The row's tag must be unset or a SparseArray made here; any other tag object fails this
        // cast.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;
    }

}
