/*
 * Tests the TV home: its channel list from the channels API at the channels.baseUrl property,
 * per-channel overrides from Firestore channel_players, search, and event players. The top-level
 * helpers are public and used by other tests: tvSee waits for text, tvGone checks at once without
 * waiting, tvPlayed reads the player's loaded URL and closes it. Every test calls go() to launch,
 * which close depends on. Channels without an enabled override play a default embed URL built from
 * the prefix e.
 */
package com.zenravio.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.zenravio.stubs.ChannelsServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.ServerSocket

val tvDb get() = FirebaseFirestore.getInstance()
fun ComposeTestRule.tvSee(t: String) = waitUntil(10_000) { onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
/**
 * Asserts immediately, so it holds only once the screen has settled, after a tvSee.
 */
fun ComposeTestRule.tvGone(t: String) = onNodeWithText(t).assertDoesNotExist()

/** The URL the open player loaded; then "Voltar" closes it. */
fun ComposeTestRule.tvPlayed(s: ActivityScenario<MainActivity>): String? {
    waitUntil(5_000) { onAllNodesWithContentDescription("Voltar").fetchSemanticsNodes().isNotEmpty() }
    // Takes the activity's first WebView and reads the URL it last loaded.
    val url = shadowOf(activityWebViews(s).first()).lastLoadedUrl
    onNodeWithContentDescription("Voltar").performClick()
    return url
}

/**
 * Premium with no expiry, which counts as active.
 */
private fun premium(uid: String) = tvDb.collection("users/$uid/subscription").document("current").set(mapOf("premium" to true))

/** J10-J12: the TV home, its search and event players. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h2000dp")
class HomeTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() = TestSupport.setUp()
    // s is lateinit, so this fails for any test that does not call go().
    @After fun close() = s.close()
    private lateinit var s: ActivityScenario<MainActivity>
    private fun go() { s = TestSupport.launch() }

    private val e = "http://127.0.0.1/embed/"

    @Test fun homeListsActiveChannelsWithPlayerOverrides() {
        val players = tvDb.collection("channel_players")
        // An enabled override replaces the channel's URL; a disabled one is ignored.
        players.document("esporte-1").set(mapOf("primaryUrl" to "http://p/1", "enabled" to true))
        players.document("esporte-2").set(mapOf("primaryUrl" to "http://p/2", "enabled" to false))
        val uid = TestSupport.signUp()
        premium(uid)
        go()
        rule.tvSee("Esporte Um")
        // This channel is left out of the home list.
        rule.tvGone("Noticias Locais")
        rule.onNodeWithText("Esportes").assertExists()
        rule.onNodeWithText("Bonus diario").assertExists()
        rule.onNodeWithText("Esporte Um").performClick()
        assertEquals("http://p/1", rule.tvPlayed(s))
        rule.onNodeWithText("Esporte Dois").performClick()
        // The disabled override falls back to the default embed URL.
        assertEquals(e + "canal/esporte-2", rule.tvPlayed(s))
        val h = runBlocking { tvDb.collection("users/$uid/history").document("canal_esporte-2").get().await() }
        assertEquals(e + "canal/esporte-2", h.getString("url"))
        players.document("esporte-1").delete()
        players.document("esporte-2").delete()
    }

    @Test fun deadSourcesShowMaintenanceAndRetryReloads() {
        val old = System.getProperty("channels.baseUrl")
        val port = ServerSocket(0).use { it.localPort }
        // The stub data is read relative to the working directory, and its events are emptied.
        val data = JsonParser.parseString(File("stubs/data/channels.json").readText()).asJsonObject
        data.add("events", JsonArray())
        val file = File.createTempFile("chan", ".json").apply { writeText(data.toString()) }
        val server = ChannelsServer(file)
        try {
            System.setProperty("channels.baseUrl", "http://127.0.0.1:$port/api/")
            TestSupport.signUp()
            go()
            // With nothing listening on the port, the home shows maintenance.
            rule.tvSee("TV online em manutencao")
            server.start(port)
            rule.onNodeWithText("Tentar novamente").performClick()
            rule.tvSee("Esporte Um")
            // The empty events list brings up the unavailable notice while channels load.
            rule.tvSee("Eventos temporariamente indisponiveis")
            rule.tvGone("TV online em manutencao")
        } finally {
            server.stop()
            System.setProperty("channels.baseUrl", old)
        }
    }

    @Test fun searchFindsChannelsEventsAndCatalog() {
        TestSupport.signUp()
        go()
        rule.tvSee("Esporte Um")
        val field = rule.onNode(hasSetTextAction())
        field.performTextInput("Estadual")
        // This query matches an event and hides the channels that do not match.
        rule.tvSee("Azul FC x Verde EC")
        rule.tvGone("Esporte Um")
        field.performTextClearance()
        // Lowercase "esporte" still matches "Esporte Dois".
        field.performTextInput("esporte")
        rule.tvSee("Esporte Dois")
        rule.tvGone("Noticias 24h")
        field.performTextClearance()
        field.performTextInput("Farol")
        // The same search also reaches catalog titles.
        rule.tvSee("O Farol Distante")
    }

    @Test fun eventOffersItsPlayers() {
        premium(TestSupport.signUp())
        go()
        rule.tvSee("Azul FC x Verde EC")
        rule.onNodeWithText("Azul FC x Verde EC").performClick()
        // Opening the event lists its players to choose from.
        rule.onNodeWithText("Player A - HD").assertExists()
        rule.onNodeWithText("Cancelar").performClick()
        rule.tvGone("Player A - HD")
        rule.onNodeWithText("Azul FC x Verde EC").performClick()
        rule.onNodeWithText("Player B - SD").performClick()
        // Each player plays its own embed id.
        assertEquals(e + "evento/azul-verde-sd", rule.tvPlayed(s))
        rule.onNodeWithText("Azul FC x Verde EC").performClick()
        // "Player do evento" uses the event's own id.
        rule.onNodeWithText("Player do evento").performClick()
        assertEquals(e + "evento/evt-101", rule.tvPlayed(s))
        // This event opens straight into the player with no choice shown.
        rule.onNodeWithText("Norte x Sul").performClick()
        assertEquals(e + "evento/evt-103", rule.tvPlayed(s))
    }
}
