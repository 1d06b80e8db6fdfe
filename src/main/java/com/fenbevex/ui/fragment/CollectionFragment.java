/*
 * Lists the current user's favourites and opens the article favourites in the news details screen.
 * onCreateView sets up the list, shows its loading state and starts loadFavorites. That method
 * queries the local database on a background thread, then on the UI thread stores the result in
 * favorites, shows the count and attaches a FavoriteAdapter that reads the same field.
 * requestFavorites fills the same field and views from the server through
 * FavoritesResponseListener, which also handles request errors. Item clicks look up the favourite
 * by its position in favorites, so the list and that field must stay in step.
 */
package com.fenbevex.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.database.FavoriteDao;
import com.fenbevex.model.Favorite;
import com.fenbevex.ui.activity.BaseFragment;
import com.fenbevex.ui.activity.BaseFragmentActivity;
import com.fenbevex.ui.activity.NewsDetailsActivity;
import com.fenbevex.ui.widget.ScrollableListView;

import de.greenrobot.dao.query.WhereCondition;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

import unnamed.JsonMapper;
import unnamed.RequestManager;
import unnamed.ResponseDealer;
import unnamed.ParamUtils;
import unnamed.CommonUtils;
import unnamed.ViewHolder;

@SuppressLint("ValidFragment")
public class CollectionFragment extends BaseFragment {

    TextView countView;
    ScrollableListView listView;
    /**
     * One object serves as both the success and the error callback for the server request. Each
     * constructor creates it, so it exists before any request is made.
     */
    FavoritesResponseListener responseListener;

    FavoriteAdapter adapter;
    /**
     * Shared by the adapter, the click handler and both loaders; it is null until the first load
     * completes.
     */
    private List<Favorite> favorites;

    private String userQuery;

    /**
     * When false, the host's title bar is left untouched.
     */
    private boolean showTitleBar = true;

    public CollectionFragment(BaseFragmentActivity activity)
    {
        super(activity);
        responseListener = new FavoritesResponseListener();
    }

    public CollectionFragment(BaseFragmentActivity activity, boolean showTitleBar) {
        super(activity);
        this.showTitleBar = showTitleBar;
        responseListener = new FavoritesResponseListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        countView = (TextView) view.findViewById(R.id.collection_num);
        listView = (ScrollableListView) view.findViewById(R.id.collection_list);

        if (showTitleBar) {
            hostActivity.setupDefaultTitleBar(getResources().getString(R.string.collection), false, true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes favorites directly; this matches because the adapter shows
                // that list in order.
                openFavorite(favorites.get(position).getFavId());
            }
        });
        listView.showLoading();
        loadFavorites();
        return view;
    }

    private void loadFavorites() {

        // doInBackground runs the query off the UI thread, and onPostExecute passes the result to
        // showFavorites on the UI thread, where views may be changed.
        new AsyncTask() {
            protected List<Favorite> queryFavorites(String... userId) {
                // Selects the favourites whose userId equals the logged-in user's id; the userId
                // argument is not used.
                return MyApp.getInstance().getDaoSession(hostActivity).getFavoriteDao().queryBuilder().where(
                        new WhereCondition.PropertyCondition(FavoriteDao.Properties.userId,"=?", MyApp.getInstance().getUserInfo().getId())).list();
            }

            protected void showFavorites(List<Favorite> favoriteList) {
                favorites = favoriteList;
                // The label ends with the size in parentheses, e.g. "(3)" for three favourites. An
                // empty result shows "(0)" and the empty view, and no adapter is set.
                countView.setText("已收藏("+favorites.size()+")");
                if (favorites.size() > 0) {
                    adapter = new FavoriteAdapter();
                    listView.setAdapter(adapter);
                }else listView.showEmpty();
            }
            @Override
            protected Object doInBackground(Object[] params) {
                return queryFavorites((String[])params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showFavorites((List<Favorite>)o);
            }
        }.execute(new String[0]);
    }

    // Loads the favourites from the server instead of the local database.
    private void requestFavorites() {
        // The user id is encoded as a query string and appended to the favList endpoint.
        userQuery = ParamUtils.buildJsonQuery("userId", app.getUserInfo().getId());
        StringRequest request = new StringRequest(
                "http://203.0.113.10:8088/server/user/favList" + userQuery,
                responseListener,
                responseListener
        );
        RequestManager.getInstance(hostActivity.getApplicationContext()).getRequestQueue().add(request);
    }

    class FavoritesResponseListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            parseFavorites(response);
        }
        public void parseFavorites(String response) {
            // The response is first passed through ResponseDealer, and the "favourites" field of
            // the result is mapped to a list of Favorite. Any parse failure is printed and leaves
            // the views as they were.
            response = ResponseDealer.dealResponse(hostActivity, response);
            ObjectMapper mapper = JsonMapper.getMapper();
            try {
                favorites = mapper.readValue(CommonUtils.getJsonField(response, "favourites"),
                        TypeFactory.collectionType(List.class, Favorite.class));
                countView.setText("已收藏("+favorites.size()+")");
                if (favorites.size() > 0) {
                    adapter = new FavoriteAdapter();
                    listView.setAdapter(adapter);
                }else listView.showEmpty();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

            // Logs only when an error object is given; the toast and the empty view are shown
            // either way.
            if (volleyError != null) {
                Log.d("Volley", volleyError.getMessage()+volleyError.toString());
            }
            Toast.makeText(hostActivity,
                    hostActivity.getResources().getString(R.string.net_error_toast),
                    Toast.LENGTH_LONG).show();
            listView.showEmpty();
        }
    }

    /**
     * Reads the enclosing favorites field on every call, so it always shows whatever list that
     * field holds; each load sets a new instance on the list view.
     */
    class FavoriteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return favorites == null ? 0 : favorites.size();
        }

        @Override
        public Object getItem(int position) {
            return favorites == null ? null : favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; a recycled row is refilled
            // with this position's title and time.
            if (convertView == null) {
                 convertView = LayoutInflater.from(hostActivity).inflate(R.layout.collection_list_item, parent, false);
            }

            TextView title = (TextView) ViewHolder.findCachedView(convertView, R.id.collect_title);
            TextView time = (TextView) ViewHolder.findCachedView(convertView, R.id.collect_time);

            title.setText(favorites.get(position).getFavTitle());
            time.setText(favorites.get(position).getTime());
            return convertView;
        }
    }

    /**
     * Needs at least two characters, a prefix and an id. Only a leading "a" or "A" opens anything:
     * "a17" opens news details with id "17" and articleType "0". Any other prefix leaves intent
     * null, so nothing starts.
     */
    private void openFavorite(String favId) {
        if (favId != null && favId.length() >= 2) {
            Intent intent = null;
            if (favId.startsWith("a") || favId.startsWith("A")) {
                final String articleIdString = favId.substring(1);
                intent = new Intent();
                intent.setClass(hostActivity, NewsDetailsActivity.class);
                intent.putExtra("id", articleIdString);
                intent.putExtra("articleType", "0");
            }
            if (intent != null) {
                hostActivity.startActivity(intent);
            }
        }
    }


}
