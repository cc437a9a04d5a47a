/*
 * Keeps configuration in two stores under user.home: a Preferences DataStore pb file and a SQLite
 * database with one key-value config table. getSyncData reads the database synchronously.
 * migrateAllKey copies pb keys into the database and removeDataStoreKey deletes them from the pb
 * file. checkConfigDbValidation and deleteConfigDbFile let a broken database be dropped. Only the
 * DataStore runs in userConfigDatabaseScope; database calls run on the caller's thread.
 */
package com.fushi.datastore

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import com.fushi.logging.fsLogger

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first

/** 用户配置（pb文件与配置数据库）运行的协程作用域 */
private val userConfigDatabaseScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

fun userConfigDatabaseScopeCancel() {
    userConfigDatabaseScope.cancel()
}

/**
 * 配置存储：旧版 DataStore pb 文件与 SQLite 配置数据库（config 键值表），
 * 均位于 user.home/AppData/Roaming/CashRegister 下。
 */
object DataStoreUtils {
    /** pb文件中保存最后一次登录信息（JSON）的键，迁移时保留 */
    const val LOGIN_INFO_KEY = "LOGIN_INFO"

    /**
     * Builds the same AppData/Roaming/CashRegister path under user.home on every OS.
     */
    private fun appFile(path: String) = File(
        System.getProperty("user.home"),
        listOf("AppData", "Roaming", "CashRegister", path).joinToString(File.separator)
    )

    /**
     * Getters, so each access builds the File again from the current user.home.
     */
    private val configDbFile get() = appFile("config${File.separator}config.db")
    private val pbFile get() = appFile("datastore${File.separator}user_config.preferences_pb")

    /**
     * Lazy, so one DataStore instance per process is made on first use; DataStore does not allow
     * two active instances on one file.
     */
    private val dataStore by lazy { PreferenceDataStoreFactory.create(scope = userConfigDatabaseScope) { pbFile } }

    private fun connectConfigDb(): Connection = DriverManager.getConnection("jdbc:sqlite:${configDbFile.path}")

    private fun <T> withConfigDb(block: (Connection) -> T): T {
        // SQLite creates a missing database file but not missing folders, so the folder is made
        // first.
        configDbFile.parentFile.mkdirs()
        return connectConfigDb().use { conn ->
            conn.createStatement().use { it.execute("CREATE TABLE IF NOT EXISTS config (key TEXT PRIMARY KEY, value TEXT)") }
            // block runs while the connection is open, so anything tied to it, such as a
            // ResultSet, must be consumed before returning.
            block(conn)
        }
    }

    /** 同步读取配置，按[default]的类型返回，不存在时返回[default] */
    fun getSyncData(key: String, default: Any?): Any? {
        // No row gives null, which returns default unchanged.
        val stored = withConfigDb { conn ->
            conn.prepareStatement("SELECT value FROM config WHERE key = ?").use { st ->
                st.setString(1, key)
                st.executeQuery().use { if (it.next()) it.getString(1) else null }
            }
        } ?: return default
        // The default's type picks the parse: stored "2" gives Int 2 with default 1, or the String
        // "2" with default "x". Non-numeric text with a numeric default throws
        // NumberFormatException, and Boolean is true only for "true" in any case.
        return when (default) {
            is Boolean -> stored.toBoolean()
            is Int -> stored.toInt()
            is Long -> stored.toLong()
            is Float -> stored.toFloat()
            is Double -> stored.toDouble()
            else -> stored
        }
    }

    /** 配置数据库文件存在但无法读取、完整性检查失败或没有配置表时返回 false */
    fun checkConfigDbValidation(): Boolean {
        // A missing file counts as valid, since withConfigDb will create it with the table.
        if (!configDbFile.exists()) return true
        return try {
            // Opened without withConfigDb, so the check creates neither the folder nor the table.
            connectConfigDb().use { conn ->
                conn.createStatement().use { st ->
                    st.executeQuery("PRAGMA integrity_check").use { it.next() && it.getString(1) == "ok" } &&
                        st.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'config'")
                            .use { it.next() }
                }
            }
        } catch (e: SQLException) {
            // A file that is not SQLite lands here; plain text, for example, raises SQLException
            // and gives false.
            fsLogger.error("配置数据库无效", e)
            false
        }
    }

    fun deleteConfigDbFile() {
        configDbFile.delete()
    }

    fun checkPbFileExists() = pbFile.exists()

    /**
     * Reads the current pb contents once; returns null when the login key is absent.
     */
    suspend fun getExistLoginInfoJson(): String? = dataStore.data.first()[stringPreferencesKey(LOGIN_INFO_KEY)]

    /**
     * 将pb文件中除登录信息外的所有键复制到配置数据库，[overwrite]为 true 时覆盖库中已有的键，
     * 每复制一个键回调一次[onKeyMigrated]。
     */
    suspend fun migrateAllKey(shopId: String?, userName: String?, overwrite: Boolean, onKeyMigrated: (String) -> Unit) {
        fsLogger.debug("迁移pb文件配置 shopId=$shopId userName=$userName")
        // Login info is left out, so it stays in the pb file and never reaches the database.
        val entries = dataStore.data.first().asMap().filterKeys { it.name != LOGIN_INFO_KEY }
        // With overwrite false, keys already in the database keep their values, and IGNORE skips
        // them without error.
        val sql = if (overwrite) "INSERT OR REPLACE INTO config (key, value) VALUES (?, ?)"
        else "INSERT OR IGNORE INTO config (key, value) VALUES (?, ?)"
        withConfigDb { conn ->
            conn.prepareStatement(sql).use { st ->
                entries.forEach { (key, value) ->
                    st.setString(1, key.name)
                    // Values are stored as text through toString, so true becomes "true" and 2
                    // becomes "2"; getSyncData turns them back according to the default's type.
                    st.setString(2, value.toString())
                    st.executeUpdate()
                    // Called after each insert, including inserts that IGNORE left without effect;
                    // each insert commits on its own.
                    onKeyMigrated(key.name)
                }
            }
        }
    }

    suspend fun removeDataStoreKey(key: String) {
        // Matches by name whatever the key type. Matching keys are first copied into a list, so
        // removal does not touch the map being iterated.
        dataStore.edit { prefs -> prefs.asMap().keys.filter { it.name == key }.forEach { prefs.remove(it) } }
    }
}
