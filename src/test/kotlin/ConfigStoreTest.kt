/*
 * Checks config storage on real files. The first test writes a pb file holding login JSON, a
 * Boolean key and an Int key, then runs PbFileCheck. It expects only the login key to remain in
 * the pb file, and getSyncData to return the moved values typed by their defaults. The second test
 * puts text at the database path and expects it to be invalid until deleted.
 */
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.preferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import com.fushi.datastore.DataStoreUtils
import kotlinx.coroutines.runBlocking
import okio.buffer
import okio.sink
import okio.source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigStoreTest {
    private val configDb = fileDir("config").resolve("config.db")
    private val pbFile = fileDir("datastore").resolve("user_config.preferences_pb")

    @Test
    fun pbFileCheckMovesKeysIntoConfigDatabaseAndKeepsLogin() {
        // Starting without a database means every value read below came from the migration.
        configDb.delete()
        val login = stringPreferencesKey(DataStoreUtils.LOGIN_INFO_KEY)
        runBlocking {
            pbFile.sink().buffer().use {
                PreferencesSerializer.writeTo(
                    preferencesOf(
                        login to """{"shopId":1001,"userName":"alice"}""",
                        booleanPreferencesKey("WINDOW_FULL_SCREEN") to true,
                        intPreferencesKey("PRINT_COPIES") to 2
                    ), it
                )
            }
        }
        PbFileCheck()()
        // Reads the pb file directly with the serializer and waits until only the login key
        // remains, without assuming the removal is done when the call returns.
        waitUntil {
            runBlocking { PreferencesSerializer.readFrom(pbFile.source().buffer()) }.asMap().keys == setOf(login)
        }
        // Stored "true" and "2" come back as Boolean and Int only because the defaults are false
        // and 1.
        assertEquals(true, DataStoreUtils.getSyncData("WINDOW_FULL_SCREEN", false))
        assertEquals(2, DataStoreUtils.getSyncData("PRINT_COPIES", 1))
        assertEquals("none", DataStoreUtils.getSyncData("ABSENT", "none"))
    }

    @Test
    fun garbageConfigDatabaseIsInvalidUntilDeleted() {
        configDb.writeText("this is not a database")
        // Plain text at the database path fails as not a database.
        assertFalse(DataStoreUtils.checkConfigDbValidation())
        DataStoreUtils.deleteConfigDbFile()
        assertTrue(DataStoreUtils.checkConfigDbValidation())
    }
}
