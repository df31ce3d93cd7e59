/*
 * Exercises the catalog screen and CatalogViewModel against a TMDB-style HTTP backend whose base
 * URL comes from the tmdb.baseUrl property, plus a disk cache of one JSON file per catalog type.
 * Tests either drive the UI in a wide window or build the view model directly and poll its state.
 * The cache directory is wiped before and after every test so written files never leak between
 * tests. tmdb() points requests at a free local port where nothing listens until a TmdbServer is
 * started on it, then restores the property. playerUrlTemplates edits the global template map and
 * puts the saved entries back.
 */
package com.zenravio.app

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.zenravio.app.data.CatalogItem
import com.zenravio.stubs.TmdbServer
import java.io.File
import java.net.ServerSocket
import org.junit.*
import org.junit.Assert.*
import com.zenravio.app.TestSupport.waitFor
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J20-J23 and the catalog rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2400dp")
class CatalogTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = org.robolectric.RuntimeEnvironment.getApplication()
    /**
     * The cache lives in filesDir under a versioned directory name.
     */
    private val dir get() = File(app.filesDir, "catalog_cache_v2")

    @Before fun setUp() = TestSupport.setUp()
    @After fun tearDown() = TestSupport.tearDown()
    /**
     * Runs both before and after, so a failed test's files cannot affect the next one.
     */
    @Before @After fun clean() { dir.deleteRecursively() }

    /**
     * Counts rather than checks existence, because a title can appear in a shelf and in search
     * results at once.
     */
    private fun n(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes().size
    private fun seen(t: String) = rule.waitUntil(10_000) { n(t) > 0 }
    private fun click(t: String) { seen(t); rule.onAllNodesWithText(t)[0].performClick() }
    /**
     * Returns the new uid after opening the Catalogo tab.
     */
    private fun start() = TestSupport.signUp().also { TestSupport.launch(); click("Catalogo") }
    /**
     * Targets the only editable node; onNode fails if more than one matches.
     */
    private fun type(t: String) = rule.onNode(hasSetTextAction()).performTextInput(t)
    /**
     * The timestamp is backdated by hours × 3,600,000 ms, so 25 hours means 90,000,000 ms ago; the
     * file name is the catalog type.
     */
    private fun cache(t: String, hours: Long, title: String) = dir.apply { mkdirs() }.resolve("$t.json").writeText(
        Gson().toJson(CatalogDiskCache(System.currentTimeMillis() - hours * 3_600_000, listOf("9"), listOf(CatalogItem(9, name = title)))))
    /**
     * Binds an ephemeral port and releases it, so requests there fail to connect until a stub
     * server is started on it.
     */
    private fun port() = ServerSocket(0).use { it.localPort }
    private fun tmdb(port: Int, block: () -> Unit) {
        val old = System.getProperty("tmdb.baseUrl")
        System.setProperty("tmdb.baseUrl", "http://127.0.0.1:$port/3/")
        // Restores the previous base URL even when the block throws.
        try { block() } finally { System.setProperty("tmdb.baseUrl", old) }
    }
    private fun sh(v: CatalogViewModel, t: String) = v.state.value.shelves[t]
    private fun titles(v: CatalogViewModel, t: String) = sh(v, t)?.items?.map { it.displayTitle }

    @Test fun shelvesErrorRetryAndTypes() {
        val port = port()
        val server = TmdbServer()
        // A fresh Series cache lets that shelf show from disk while the network is down.
        cache("serie", 0, "Em Cache")
        tmdb(port) {
            start()
            // The first shelf fails to load and offers a retry.
            seen("Tentar novamente")
            type("x")
            // Waits until the connection error appears in two places.
            rule.waitUntil(10_000) { n("Failed to connect to /127.0.0.1:$port") == 2 }
            click("Em Cache")
            // The cached item's detail page has no episodes because its fetch also fails.
            seen("Nenhum episodio encontrado para esta temporada.")
            click(" Voltar")
            // The server takes the port the failing requests used, so retry now succeeds with no
            // other change.
            server.start(port)
            try {
                click("Tentar novamente")
                seen("Horizonte Vermelho")
                // A successful load writes filme.json, which contains another stub title.
                assertTrue("Rota 9" in dir.resolve("filme.json").readText())
                click("Series")
                seen("Misterio")
            } finally { server.stop() }
        }
    }

    @Test fun filtersNarrowShelf() {
        start()
        seen("Terror")
        fun shown(vararg t: String) = t.map(::n)
        // Baseline counts before filtering; a title can appear on more than one shelf.
        assertEquals(listOf(1, 2, 2), shown("Distrito Norte", "Cartas de Busan", "Academia Estelar"))
        // Genre and rating filters combine: only one of these three remains.
        click("Ficcao cientifica"); click("Nota 7+")
        assertEquals(listOf(1, 0, 0), shown("Horizonte Vermelho", "Sinal Perdido", "O Farol Distante"))
        click("Nota 8+")
        seen("Nenhum titulo com esses filtros.")
        // Clears rating and genre, then narrows by country US and year 2023.
        click("Qualquer nota"); click("Todos os generos"); click("US"); click("2023")
        assertEquals(listOf(1, 0, 0), shown("Cidade de Vidro", "Horizonte Vermelho", "Pequenos Gigantes"))
    }

    @Test fun searchCatalogAndHome() {
        start()
        type("Farol")
        // Two copies: the search result plus the shelf entry.
        rule.waitUntil(10_000) { n("O Farol Distante") == 2 }
        rule.onNode(hasSetTextAction()).performTextClearance()
        // After clearing, only the shelf copy remains.
        assertEquals(1, n("O Farol Distante"))
        // The TV tab's search also finds catalog titles and opens their detail page.
        click("TV")
        type("Cidade")
        click("Cidade de Vidro")
        seen("PLAYER 4")
    }

    @Test fun detailPlaysAndSaves() {
        val db = FirebaseFirestore.getInstance()
        val u = db.collection("users").document(start())
        fun doc(c: String, id: String) = u.collection(c).document(id).get().result
        fun desc(d: String) { rule.onNodeWithContentDescription(d).performClick(); rule.waitForIdle() }
        val p3 = db.collection("player_providers").document("player3")
        // Overrides player3's template so the history URL below can be checked.
        p3.set(mapOf("template" to "t/{mediaPath}"))
        click("Horizonte Vermelho")
        seen("PLAYER 3")
        desc("Favoritar"); desc("Assistir depois")
        // Favorites use the id filme_1005 in "Minha Lista"; watch later uses the prefix later_ in
        // "Assistir depois".
        assertEquals(listOf("Minha Lista", "Assistir depois"), listOf("filme_1005", "later_filme_1005").map { doc("favorites", it).getString("listName") })
        click("PLAYER 3")
        // A free user gets the unlock prompt, yet progress and history are already written.
        seen("Desbloquear conteudo")
        assertTrue(doc("watchProgress", "filme_1005").exists())
        // Worked: "t/{mediaPath}" with filme 1005 gives "t/filme/1005".
        assertEquals("t/filme/1005", doc("history", "filme_1005").getString("url"))
        p3.delete()
        click("Agora nao")
        // Makes the user Pro so the episode plays directly.
        u.collection("subscription").document("current").set(mapOf("premium" to true))
        click(" Voltar"); click("Lamina do Vento")
        click("Temporada 2"); click("1. Tempestade")
        // The Catalogo label vanishing marks the player covering the screen.
        rule.waitUntil(10_000) { n("Catalogo") == 0 }
        val p = doc("watchProgress", "serie_2004")
        assertEquals(listOf(2L, 1L), listOf(p.getLong("season"), p.getLong("episode")))
        // Without an override, the series uses provider 1's URL for season 2, episode 1.
        assertEquals(catalogPlayerUrl(1, 2004, "serie", 2, 1), doc("history", "serie_2004").getString("url"))
    }

    @Test fun diskCacheAgeAndForce() {
        tmdb(port()) {
            val off = CatalogViewModel(app)
            // With nothing listening, the view model's first dorama load ends in an error.
            waitFor { sh(off, "dorama")?.error != null }
            cache("dorama", 0, "Disco")
            // force=true skips the disk cache written just before, so the failing network leaves
            // an empty list.
            off.load("dorama", force = true)
            waitFor { sh(off, "dorama")?.loading == false }
            assertEquals(listOf<String>(), titles(off, "dorama"))
            // A normal load reads the fresh disk file instead.
            off.load("dorama")
            assertEquals(listOf("Disco"), titles(off, "dorama"))
        }
        // 23 hours old counts as fresh and is served; 25 hours is stale, so the serie shelf is
        // refetched until its 8 network items arrive.
        cache("filme", 23, "Fresco")
        cache("serie", 25, "Velho")
        val vm = CatalogViewModel(app)
        waitFor { titles(vm, "serie")?.size == 8 }
        assertEquals(listOf("Fresco"), titles(vm, "filme"))
    }

    @Test fun searchMergesAndCancels() {
        val vm = CatalogViewModel(app)
        fun s() = vm.state.value
        fun ids() = s().shelves["dorama"]?.items.orEmpty().map { it.id }
        waitFor { ids().size == 3 }
        val shelf = ids()
        vm.search("dorama", "Casa")
        // searchLoading turns on as soon as search is called.
        assertTrue(s().searchLoading)
        // The second query replaces the first, whose results must not appear.
        vm.search("dorama", "no")
        waitFor { !s().searchLoading }
        // Gives any earlier search still running time to write before the results are read.
        Thread.sleep(300); TestSupport.idle()
        val hits = s().searchResults["dorama"]!!.map { it.id }
        assertEquals(setOf(2001, 2003, 2006, 2007), hits.toSet())
        // Merging keeps the shelf order and appends only new hits: shelf [a, b, c] with hits [b,
        // d] gives [a, b, c, d].
        assertEquals(shelf + (hits - shelf), ids())
    }

    @Test fun playerUrlTemplates() {
        // A global mutable map; it is copied first and restored in finally.
        val t = CatalogPlayerOverrides.templates
        val saved = t.toMap()
        try {
            t.clear()
            t["player2"] = "p/{id}{episodePath}/{mediaPath}?{season}{episode}"
            // Worked: filme 5 gives {id}=5, an empty {episodePath}, {mediaPath}=filme/5 and season
            // and episode 1 each, so "11".
            assertEquals("p/5/filme/5?11", catalogPlayerUrl(2, 5, "filme"))
            // anime is placed under serie in the path, and {episodePath} becomes "/3/4".
            assertEquals("p/5/3/4/serie/5/3/4?34", catalogPlayerUrl(2, 5, "anime", 3, 4))
            // player3 has no override, so its built-in template is used, again with dorama placed
            // under serie.
            assertEquals("https://myembed.biz/serie/5/2/1", catalogPlayerUrl(3, 5, "dorama", 2, 1))
        } finally { t.clear(); t.putAll(saved) }
    }
}
