package com.zenravio.app

import android.app.Application
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.Timestamp
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J13-J15: the play gate, unlocking and the player. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h2000dp")
class PlayGateTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() = TestSupport.setUp()
    /**
     * Only the scenario that go() stored is closed here; the ViewModel tests launch nothing, so s
     * stays null for them.
     */
    @After fun close() { s?.close() }
    private var s: ActivityScenario<MainActivity>? = null
    private fun go() {
        // Without a channel_players document the player falls back to the channel's embed URL,
        // which is the url the tests expect.
        tvDb.collection("channel_players").document("noticias-24").delete() // no override: plays embed_url
        s = TestSupport.launch()
    }

    private val url = "http://127.0.0.1/embed/canal/noticias-24"
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Clicks the last node with this exact text.
     */
    private fun tap() = rule.onAllNodesWithText("Noticias 24h").onLast().performClick()
    private fun open() {
        rule.tvSee("Noticias 24h")
        tap()
        rule.tvSee("Desbloquear conteudo")
    }

    @Test fun coinsUnlockThenPlayerAndReport() {
        val uid = TestSupport.signUp()
        go()
        open()
        rule.onNodeWithText("Agora nao").performClick()
        rule.tvGone("Desbloquear conteudo")
        open()
        // Paying 2 of the default 10 coins leaves 8, which the check after closing the player
        // expects.
        rule.onNodeWithText("Usar 2 moedas - libera por 6 horas", true).performClick()
        // The player is ready once its "Recarregar" button exists; assertExists throws until then,
        // so runCatching turns it into a boolean.
        rule.waitUntil { runCatching { rule.onNodeWithContentDescription("Recarregar").assertExists() }.isSuccess }
        rule.onNodeWithText("Noticias 24h").assertExists()
        s!!.onActivity {
            assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, it.requestedOrientation)
            assertTrue(it.playerOpen && it.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
        }
        rule.onNodeWithContentDescription("Reportar player").performClick()
        // single() also asserts that exactly one report was written for this user.
        val r = runBlocking { tvDb.collection("player_reports").whereEqualTo("uid", uid).get().await() }.documents.single()
        assertEquals(listOf("Noticias 24h", url, "open", true),
            listOf(r.getString("title"), r.getString("url"), r.getString("status"), r.getTimestamp("createdAt") != null))
        rule.onNodeWithContentDescription("Voltar").performClick()
        rule.tvSee("8 moedas")
        s!!.onActivity {
            // -1 is SCREEN_ORIENTATION_UNSPECIFIED: closing the player hands orientation back to
            // the system.
            assertEquals(-1, it.requestedOrientation)
            assertFalse(it.playerOpen || it.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
        }
        // The channel is now unlocked for 6 hours, so a second tap plays it without the dialog.
        tap()
        assertEquals(url, rule.tvPlayed(s!!))
    }

    @Test fun shortBalanceUnlocksWithAd() {
        TestSupport.signUp(coins = 1)
        go()
        open()
        // A balance of 1 is below the cost of 2, so the coin button is disabled and only the ad
        // path remains.
        rule.onNodeWithText("Usar 2 moedas", true).assertIsNotEnabled()
        rule.onNodeWithText("Assistir um anuncio curto", true).performClick()
        rule.tvGone("Desbloquear conteudo")
        rule.onNodeWithContentDescription("Fechar anuncio").performClick()
        assertEquals(url, rule.tvPlayed(s!!))
        // The ad unlock leaves the balance at 1, so it costs no coins.
        rule.tvSee("1 moedas")
    }

    @Test fun premiumNeedsFlagAndNoPastExpiry() {
        val doc = tvDb.collection("users/${TestSupport.signUp()}/subscription").document("current")
        val vm = PremiumViewModel(app)
        val now = Timestamp.now().seconds
        doc.set(mapOf("premium" to true, "expiresAt" to Timestamp(now - 60, 0)))
        // idle() instead of waitFor, because false is also the starting value, so waiting for it
        // would prove nothing; the past expiry must keep premium off.
        TestSupport.idle()
        assertFalse(vm.state.value.premium)
        doc.set(mapOf("premium" to true, "expiresAt" to Timestamp(now + 60, 0)))
        TestSupport.waitFor { vm.state.value.premium }
        doc.set(mapOf("premium" to false))
        TestSupport.waitFor { !vm.state.value.premium }
        // A premium flag with no expiresAt counts as premium.
        doc.set(mapOf("premium" to true))
        TestSupport.waitFor { vm.state.value.premium }
    }

    @Test fun unlockChecksBalanceAndExpiry() {
        val uid = TestSupport.signUp(coins = 1)
        val user = tvDb.collection("users").document(uid)
        val vm = AuthViewModel(app)
        TestSupport.waitFor { vm.state.value.user != null }
        var ok = 0
        // Called as unlock(id, cost, hours) with a callback; with 1 coin and a cost of 2 it sets
        // the error, skips the callback and leaves coins untouched.
        vm.unlock("c", 2, 6) { ok++ }
        TestSupport.idle()
        assertEquals("Saldo insuficiente. Assista a um anuncio para ganhar moedas.", vm.state.value.error)
        val coins = { runBlocking { user.get().await() }.getLong("coins") }
        assertEquals("0 1", "$ok ${coins()}")
        user.update("coins", 2L)
        vm.unlock("c", 2, 6) { ok++ }
        TestSupport.waitFor { "c" in vm.unlocks.value }
        // After topping up to 2, one unlock runs the callback once and spends both coins.
        assertEquals("1 0", "$ok ${coins()}")
        val exp = runBlocking { user.collection("unlocks").document("c").get().await() }.getTimestamp("expiresAt")!!
        // 6 hours is 21600 seconds; the range 21595..21600 allows up to 5 seconds between writing
        // and reading.
        assertTrue(exp.seconds - Timestamp.now().seconds in 6 * 3600 - 5..6 * 3600)
        user.collection("unlocks").document("old").set(mapOf("expiresAt" to Timestamp(Timestamp.now().seconds - 1, 0)))
        TestSupport.idle()
        // An unlock document whose expiresAt is already past never enters the set, so it stays
        // just "c".
        assertEquals(setOf("c"), vm.unlocks.value)
    }
}
