/*
 * Drives the admin panel end to end under Robolectric against Firestore. Most tests sign up a
 * user, write an admins/{uid} document, launch MainActivity and act through the Compose rule, then
 * read back the Firestore documents the panel wrote. Two tests skip the UI and build
 * AdminViewModel through a ViewModelStore the test owns. close clears that store and closes the
 * activity only if a test launched it. Documents seeded in shared collections are deleted or
 * disabled at the end of the test that used them.
 */
package com.zenravio.app

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J26: the admin panel (channel and catalog players, users/Pro, reports) and who may use it. */
@RunWith(RobolectricTestRunner::class)
class AdminTest {
    /**
     * Empty rule: it creates no activity, so the rule attaches to whatever TestSupport.launch
     * starts.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val db = FirebaseFirestore.getInstance()
    /**
     * lateinit because the ViewModel-only tests never launch the app; close checks isInitialized
     * before closing.
     */
    private lateinit var app: ActivityScenario<MainActivity>

    @Before fun setUp() = TestSupport.setUp()
    /**
     * Holds the AdminViewModel made by adminVm; clearing it in close ends that view model after
     * each test.
     */
    private val store = ViewModelStore()

    @After fun close() {
        store.clear()
        if (::app.isInitialized) app.close()
    }

    private fun doc(c: String, id: String) = db.collection(c).document(id)
    /**
     * Checks without waiting and matches substrings, so any text containing t counts.
     */
    private fun has(t: String) = rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Throws a timeout after 10 seconds if the text never appears.
     */
    private fun waitText(t: String) = rule.waitUntil(10_000) { has(t) }
    /**
     * Scrolls first because panel buttons can sit below the visible part of a scrolling column.
     */
    private fun click(t: String) = rule.onNodeWithText(t).performScrollTo().performClick()

    /** Signs up a new user with admins/{uid} set to [admin], launches the app and waits for the main screens. */
    private fun start(admin: Map<String, Any> = emptyMap()): String {
        // The admins document is written before launch, so the app can see it on its first admin
        // check.
        val uid = TestSupport.signUp()
        doc("admins", uid).set(admin)
        app = TestSupport.launch()
        // The greeting prefix marks that the main screens have loaded.
        waitText("Ola, ")
        return uid
    }

    /** As an admin, opens the Admin tab and then its [chip]. */
    private fun openAdmin(chip: String? = null) = start().also {
        // The tab appears only after the admin check passes.
        waitText("Admin")
        rule.onNodeWithText("Admin").performClick()
        chip?.let { rule.onNodeWithText(it).performClick() }
    }

    /**
     * The store returns one AdminViewModel per store, built with the application; waiting until
     * checking is false means isAdmin is settled before any assertion.
     */
    private fun adminVm() = ViewModelProvider(store, AndroidViewModelFactory(ApplicationProvider.getApplicationContext()))[AdminViewModel::class.java].also {
        TestSupport.waitFor { !it.state.value.checking }
    }

    @Test fun channelPlayerIsPlayedOnHome() {
        // Removes any earlier override so the channel starts without a manual player; the first
        // "Adicionar player" button is then taken as this channel's.
        doc("channel_players", "esporte-1").delete()
        val uid = openAdmin()
        // Embedding the uid makes the URL unique per run, so a stale history entry cannot satisfy
        // the assertion.
        val url = "http://127.0.0.1/manual/$uid"
        waitText("Adicionar player")
        rule.onAllNodesWithText("Adicionar player")[0].performScrollTo().performClick()
        rule.onNodeWithText("URL do player").performScrollTo().performTextInput(url)
        click("Salvar")
        waitText("Manual ativo")
        // A new start loads the home channels again, now with the manual player.
        app.close()
        app = TestSupport.launch()
        waitText("Canais ao vivo")
        // Scrolls the first scrollable container until the channel node exists, since a lazy list
        // does not compose items off screen.
        rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Esporte Um"))
        rule.onNodeWithText("Esporte Um").performClick()
        // History documents use the id "canal_" followed by the channel id.
        val history = doc("users", uid).collection("history").document("canal_esporte-1")
        assertEquals(url, history.get().result.getString("url"))
        // Closes the prompt left open after playing, so the Admin tab can be reached.
        rule.onNodeWithText("Agora nao").performClick()
        rule.onNodeWithText("Admin").performClick()
        // Removing does not delete the document; it keeps it with enabled set to false, as the
        // next line checks.
        rule.onAllNodesWithText("Remover")[0].performScrollTo().performClick()
        assertEquals(false, doc("channel_players", "esporte-1").get().result.getBoolean("enabled"))
    }

    @Test fun providerTemplateFeedsCatalogPlayers() {
        openAdmin("Players catalogo")
        // Replaces the field's existing text; {mediaPath} is filled in per title by
        // catalogPlayerUrl.
        rule.onNodeWithText("PLAYER4").performScrollTo().performTextReplacement("https://p4.test/{mediaPath}")
        click("Salvar PLAYER4")
        rule.onNodeWithText("Catalogo").performClick()
        // Lets the saved template reach the in-memory templates before catalogPlayerUrl reads
        // them.
        rule.waitForIdle()
        // Worked: provider 4, id 7, type filme gives mediaPath "filme/7", so the URL is the
        // template with that path.
        assertEquals("https://p4.test/filme/7", catalogPlayerUrl(4, 7, "filme"))
        doc("player_providers", "player4").delete()
    }

    @Test fun adminGivesCoinsAndPro() {
        // The target is created first; openAdmin then signs up the admin who uses the panel.
        val target = TestSupport.signUp()
        openAdmin("Usuarios/Pro")
        rule.onNodeWithText("UID do usuario").performScrollTo().performTextInput(target)
        rule.onNodeWithText("Buscar usu", substring = true).performScrollTo().performClick()
        waitText("Moedas: 10 - Status: free - Pro: nao")
        click("Dar moedas")
        // Each "Dar moedas" adds 30: the new user's 10 becomes 40.
        waitText("Moedas: 40")
        click("Dar Pro")
        waitText("Status: manual_admin - Pro: ativo")
        val expires = doc("users", target).collection("subscription").document("current").get().result.getTimestamp("expiresAt")!!
        // Pro lasts 30 days: 30 × 86,400 = 2,592,000 seconds from now, within 60 seconds.
        assertEquals(30 * 86400.0, (expires.seconds - Timestamp.now().seconds).toDouble(), 60.0)
        click("Remover Pro")
        waitText("Status: removed_by_admin - Pro: nao")
    }

    @Test fun openReportsNewestFirstAndResolved() {
        // A nanoTime prefix keeps these reports apart from any left by earlier runs.
        val t = "r${System.nanoTime()}"
        // Ids in the opposite order of the dates, so only the date sort puts the newest first.
        fun report(n: String, status: String, at: Long) = db.collection("player_reports").document("$t$n").apply {
            set(mapOf("uid" to "x", "title" to "$t $n", "url" to "u", "status" to status, "createdAt" to Timestamp(at, 0)))
        }
        // a is open and older, b is open and newer, c is the newest but closed, so c must be
        // hidden and b must come first.
        report("a", "open", 3_000_000_000)
        val newest = report("b", "open", 4_000_000_000)
        report("c", "closed", 4_100_000_000)
        openAdmin("Reportes")
        waitText("$t a")
        // A smaller y in root coordinates means higher on screen.
        val y = { n: String -> rule.onNodeWithText("$t $n").fetchSemanticsNode().positionInRoot.y }
        assertTrue(y("b") < y("a"))
        assertFalse(has("$t c"))
        // The first resolve button belongs to the top report, b.
        rule.onAllNodesWithText("Marcar como resolvido")[0].performScrollTo().performClick()
        rule.waitUntil { !has("$t b") }
        assertEquals("closed", newest.get().result.getString("status"))
    }

    @Test fun onlyEnabledAdminsGetThePanel() {
        // enabled=false must withhold the panel even though an admins document exists.
        start(mapOf("enabled" to false))
        assertFalse(has("Admin"))
        app.close()
        val uid = TestSupport.signUp()
        val vm = adminVm()
        assertFalse(vm.state.value.isAdmin)
        // The error is asserted right after the call, so the rejection is set without waiting.
        vm.searchUser(uid)
        assertEquals("Acesso admin nao autorizado", vm.state.value.error)
        // Writing an empty admins document flips isAdmin on the same view model, so the admin
        // state follows the document live.
        doc("admins", uid).set(mapOf<String, Any>())
        TestSupport.waitFor { vm.state.value.isAdmin }
    }

    @Test fun searchUserChecksUidAndProExpiry() {
        val uid = TestSupport.signUp()
        doc("admins", uid).set(mapOf("enabled" to true))
        val vm = adminVm()
        // Each search waits until loading ends before the state is read.
        fun search(q: String): AdminState { vm.searchUser(q); TestSupport.waitFor { !vm.state.value.loading }; return vm.state.value }
        // A blank query is rejected before any lookup.
        assertEquals("Informe o UID", search(" ").error)
        // Prefixing "x" makes an id that has no user document.
        assertEquals("Usuario nao encontrado", search("x$uid").error)
        val current = doc("users", uid).collection("subscription").document("current")
        // An expiry one minute in the past makes premium false even though the flag is true.
        current.set(mapOf("premium" to true, "expiresAt" to Timestamp(Timestamp.now().seconds - 60, 0)))
        assertFalse(search(uid).user!!.premium)
        // With no expiresAt, the premium flag alone counts.
        current.set(mapOf("premium" to true))
        assertTrue(search(uid).user!!.premium)
    }
}
