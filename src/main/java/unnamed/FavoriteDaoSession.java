/*
 * Holds one FavoriteDao per session. It is built from a copy of the master's config with its own
 * identity scope, then registered for the Favorite entity so the session's generic entity methods
 * reach it.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.fenbevex.database.FavoriteDao;
import com.fenbevex.model.Favorite;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class FavoriteDaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;
    private final FavoriteDao favoriteDao;

    public FavoriteDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map.
        this.daoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        this.daoConfig.initIdentityScope(type);
        this.favoriteDao = new FavoriteDao(this.daoConfig, this);

        registerDao(Favorite.class, this.favoriteDao);
    }

    public void clearIdentityScope() {
        // Drops the cached Favorite objects, so later loads read rows from the database again.
        this.daoConfig.getIdentityScope().clear();
    }

    public FavoriteDao getFavoriteDao() {
        return this.favoriteDao;
    }

}
