/*
 * Exercises the favourites DAO the way the login sync and the favourites tab use it. It covers
 * insertOrReplace of entities, deleting one user's rows, and querying by user id.
 */
package com.fenbevex.database;

import static org.junit.Assert.*;

import com.fenbevex.MyApp;
import com.fenbevex.ServerTestBase;
import com.fenbevex.model.Favorite;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.dao.query.WhereCondition;

public class FavoriteDaoTest extends ServerTestBase {

    /** The login's sync (delete the user's rows, insertOrReplace) and the favourites tab's query by user. */
    @Test
    public void syncAndQueryByUser() {
        FavoriteDao dao = dao();
        Favorite kept = new Favorite(null, "a1", "大会召开", "2015-03-12 20:00:00", "1");
        dao.insertOrReplace(kept);
        dao.insertOrReplace(new Favorite(null, "a9", "冬季预防", "2015-01-16 07:30:00", "2"));
        kept.setFavTitle("改名");
        // Saving the same entity again after a title change updates its row instead of adding one,
        // as shown by the count of 1 below.
        dao.insertOrReplace(kept);
        List<Favorite> mine = byUser("1");
        assertEquals(1, mine.size());
        assertEquals("改名", mine.get(0).getFavTitle());

        // Deletes only user "1"'s rows; user "2"'s row must survive.
        dao.queryBuilder().where(userIs("1")).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.insertOrReplace(new Favorite(null, "a5", "指南解读", "2015-03-01 21:10:00", "1"));
        mine = byUser("1");
        assertEquals(1, mine.size());
        // The new row replaces the deleted one, with every field read back from the database.
        assertEquals("a5", mine.get(0).getFavId());
        assertEquals("指南解读", mine.get(0).getFavTitle());
        assertEquals("2015-03-01 21:10:00", mine.get(0).getTime());
        assertEquals("a9", byUser("2").get(0).getFavId());
    }

    private static FavoriteDao dao() {
        return MyApp.getInstance().getDaoSession(RuntimeEnvironment.getApplication()).getFavoriteDao();
    }

    private static WhereCondition userIs(String userId) {
        // Builds "userId = ?" with the id bound as a parameter.
        return new WhereCondition.PropertyCondition(FavoriteDao.Properties.userId, "=?", userId);
    }

    /** Through a new session, so the rows come from the database. */
    private static List<Favorite> byUser(String userId) {
        return dao().queryBuilder().where(userIs(userId)).list();
    }
}
