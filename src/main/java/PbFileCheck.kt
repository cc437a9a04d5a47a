/*
 * Moves stored keys under the saved login's shop and user name once a pb file exists, running all
 * work on the local database coroutine scope.
 */
import com.fushi.business.base.data.model.bean.LoginInfo
import com.fushi.datastore.DataStoreUtils
import com.fushi.localservice.localDateBaseScope
import com.google.gson.Gson
import kotlinx.coroutines.launch

class PbFileCheck {

    operator fun invoke() {
        if (DataStoreUtils.checkPbFileExists()) {
            // Launch returns at once, so invoke never waits for the migration to finish.
            localDateBaseScope.launch {
                val loginInfo = Gson().fromJson(
                    DataStoreUtils.getExistLoginInfoJson(),
                    LoginInfo::class.java
                )
                val shopId = loginInfo.shopId
                val userName = loginInfo.userName
                DataStoreUtils.migrateAllKey(shopId, userName, true) {
                    // Each key the migration reports is removed in its own launched coroutine.
                    localDateBaseScope.launch {
                        DataStoreUtils.removeDataStoreKey(it)
                    }
                }
            }
        }
    }
}
