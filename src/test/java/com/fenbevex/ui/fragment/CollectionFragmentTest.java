/*
 * Checks the favourites list both as a tab of the main screen and as its own screen opened from
 * settings. The list is read from the local database, so storeFavourites first copies every
 * favourite the test server holds into it through the DAO. count gives how many belong to one user
 * id, and the header and row count must match that number. waitForCount waits until the header
 * shows its prefix, so the load has finished before the list is read.
 */
package com.fenbevex.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrolor.www.R;
import com.fenbevex.MyApp;
import com.fenbevex.ServerTestBase;
import com.fenbevex.database.FavoriteDao;
import com.fenbevex.model.Favorite;
import com.fenbevex.ui.activity.CollectionActivity;
import com.fenbevex.ui.activity.MainActivity;
import com.fenbevex.ui.activity.NewsDetailsActivity;
import com.fenbevex.ui.activity.SettingsActivity;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CollectionFragmentTest extends ServerTestBase {

    /** The favourites the server holds, stored in the DB as a login stores them. */
    private static void storeFavourites() {
        FavoriteDao dao = MyApp.getInstance().getDaoSession(RuntimeEnvironment.getApplication()).getFavoriteDao();
        for (JsonNode f : server.data().get("favourites")) {
            // Favourites of every user are inserted, so the screen must filter them down to the
            // logged-in user.
            dao.insert(new Favorite(null, f.get("favId").asText(), f.get("favTitle").asText(), f.get("time").asText(), f.get("userId").asText()));
        }
    }

    private static int count(String userId) {
        int count = 0;
        for (JsonNode f : server.data().get("favourites")) {
            // Adds one for each favourite whose userId equals the given id.
            count += f.get("userId").asText().equals(userId) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void tabListsOwnFavouritesAndOpensArticle() {
        // This is the user with id "1", whose favourites count("1") counts.
        logIn("13800000001");
        storeFavourites();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the main screen to the collection tab the same way the navigation bar does.
        activity.onNavClick(activity.findViewById(R.id.nav_collection));
        TextView countView = waitForCount(activity);
        assertEquals("已收藏(" + count("1") + ")", countView.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.collection_list);
        assertEquals(count("1"), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("全国心血管病防治大会在京召开", ((TextView) row.findViewById(R.id.collect_title)).getText().toString());
        assertEquals("2015-03-12 20:00:00", ((TextView) row.findViewById(R.id.collect_time)).getText().toString());

        // Clicks position 0, the row checked above, which opens its article.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        // The first row opens article "1" with articleType "0".
        assertEquals("0", next.getStringExtra("articleType"));
    }

    @Test
    public void activityFromSettingsShowsNoneWhenUserHasNone() {
        // This user has no favourites, so the header must read zero.
        logIn("13900000002");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.collection).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.collection), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TextView countView = waitForCount(activity);
        assertEquals("已收藏(0)", countView.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.collection_list);
        // With no favourites, the last adapter view is the empty-state view, itself a TextView.
        View state = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("暂无数据", ((TextView) state).getText().toString());
    }

    private static TextView waitForCount(android.app.Activity activity) {
        // The header view may not exist yet, so its absence counts as not ready rather than
        // failing.
        waitFor(() -> activity.findViewById(R.id.collection_num) != null
                && ((TextView) activity.findViewById(R.id.collection_num)).getText().toString().startsWith("已收藏("));
        return (TextView) activity.findViewById(R.id.collection_num);
    }
}
