/*
 * Tests the behaviour driven by remote config: the update gate, the global message, the ad banner
 * and clamped AppConfig values, as well as Pro checkout and premium state. Each test sets remote
 * values, and tearDown empties them. opened() reads the intent the activity started, through its
 * shadow. sub() addresses the user's current subscription document, which the premium tests write
 * and delete to move the state.
 */
package com.zenravio.app

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The single subscription document whose fields decide premium state.
 */
private fun sub(uid: String) = FirebaseFirestore.getInstance().collection("users").document(uid).collection("subscription").document("current")

/** J2, J3, J18, J19, config clamping and premium expiry. */
@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val remote = FirebaseRemoteConfig.getInstance()
    // Key of the system property holding the checkout base URL.
    private val baseUrl = "subscriptions.baseUrl"

    @Before fun setUp() = TestSupport.setUp()

    @After fun tearDown() { remote.setRemoteValues(emptyMap()); TestSupport.tearDown() }

    private fun seen(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    // Robolectric's nextStartedActivity returns null when no activity was started.
    private fun opened(s: ActivityScenario<MainActivity>): Intent? {
        var i: Intent? = null
        s.onActivity { i = shadowOf(it).nextStartedActivity }
        return i
    }

    @Test fun updateGateOpensDownload() {
        // A minimum version of 2 makes the launch show the update gate.
        remote.setRemoteValues(mapOf("minimum_version" to 2, "download_url" to "https://baixe.example/app"))
        val s = TestSupport.launch()
        seen("Atualizacao necessaria")
        rule.onNodeWithText("Baixar atualizacao").performClick()
        assertEquals(Intent.ACTION_VIEW to "https://baixe.example/app", opened(s)!!.let { it.action to it.dataString })
    }

    @Test fun globalMessageClosesAndBannerOff() {
        remote.setRemoteValues(mapOf("global_message" to "Aviso geral", "banner_enabled" to false))
        TestSupport.signUp()
        val s = TestSupport.launch()
        seen("Ola, Ana")
        rule.onNodeWithText("Aviso geral").assertExists()
        rule.onNodeWithText("Fechar").performClick()
        rule.onNodeWithText("Aviso geral").assertDoesNotExist()
        // No WebView is created when the banner is turned off.
        assertEquals(0, activityWebViews(s).size)
    }

    @Test fun checkoutAndPremiumHideBanner() {
        val uid = TestSupport.signUp()
        val s = TestSupport.launch()
        seen("Ola, Ana")
        // A free user gets one banner WebView loading the ads.url property.
        assertEquals(listOf(System.getProperty("ads.url")), activityWebViews(s).map { shadowOf(it).lastLoadedUrl })
        rule.onNodeWithText("Conta").performClick()
        rule.onNodeWithText("R$ 5,99 por mes, sem moedas nem anuncios").assertExists()
        rule.onNodeWithText("Assinar").performClick()
        var i: Intent? = null
        // Checkout opens only after an asynchronous request, so this polls and keeps the first
        // intent.
        TestSupport.waitFor { opened(s)?.also { i = it } != null }
        assertTrue(i!!.dataString!!.startsWith(System.getProperty(baseUrl) + "checkout/"))
        // An authorized subscription expiring in one hour makes the user Pro; the screen follows
        // the document.
        sub(uid).set(mapOf("premium" to true, "status" to "authorized", "expiresAt" to Timestamp(Timestamp.now().seconds + 3600, 0)))
        seen("Status: authorized")
        rule.onNodeWithText("Assinar").assertDoesNotExist()
        // Going Pro removes the banner WebView.
        assertEquals(0, activityWebViews(s).size)
    }

    @Test fun premiumStateExpiryAndCheckoutError() {
        val uid = TestSupport.signUp()
        val vm = PremiumViewModel(getApplicationContext())
        fun state(vararg f: Pair<String, Any>): PremiumState {
            // No fields means deleting the document rather than writing an empty one.
            if (f.isEmpty()) sub(uid).delete() else sub(uid).set(f.toMap())
            TestSupport.idle()
            return vm.state.value
        }
        val now = Timestamp.now().seconds
        // A past expiry gives false with status "expired" even with premium true.
        assertEquals(PremiumState(false, "expired"), state("premium" to true, "expiresAt" to Timestamp(now - 60, 0)))
        // A future expiry with no status field reads as "authorized".
        assertEquals(PremiumState(true, "authorized"), state("premium" to true, "expiresAt" to Timestamp(now + 60, 0)))
        assertEquals(PremiumState(true, "trial"), state("premium" to true, "status" to "trial"))
        // With no document, the state equals the defaults.
        assertEquals(PremiumState(), state())
        val player = mutableStateOf<Pair<String, String>?>(null)
        // With a premium state, requestPlay puts the title and URL pair straight into the player
        // state.
        requestPlay(mutableStateOf(PremiumState(true)), mutableStateOf(emptySet()), player, mutableStateOf(null), "T", "u")
        assertEquals("T" to "u", player.value)
        val old = System.getProperty(baseUrl)
        // Nothing listens on port 1, so the checkout request fails.
        System.setProperty(baseUrl, "http://127.0.0.1:1/")
        var url: String? = null
        try {
            vm.createCheckout { url = it }
            TestSupport.waitFor { vm.state.value.error != null }
        } finally { System.setProperty(baseUrl, old) }
        // On failure the callback never runs and loading is reset.
        assertEquals(null to false, url to vm.state.value.loading)
    }

    @Test fun configClamping() {
        // Builds a new view model each time so it reads the values just set.
        fun cfg(vararg v: Pair<String, Any>): AppConfig {
            remote.setRemoteValues(v.toMap())
            val vm = AppConfigViewModel(getApplicationContext())
            TestSupport.idle()
            return vm.config.value
        }
        // unlock_cost 5 clamps down to 3 and unlock_hours 0 up to 1; blank or zero values for the
        // rest fall back to the defaults.
        assertEquals(AppConfig(unlockCost = 3, unlockHours = 1), cfg("unlock_cost" to 5, "unlock_hours" to 0, "download_url" to " ", "pro_price" to "", "minimum_version" to 0))
        // -2 clamps up to 1 and 99 down to 24; a non-blank price and missions_enabled pass
        // through.
        assertEquals(AppConfig(unlockCost = 1, unlockHours = 24, proPrice = "9,90", missionsEnabled = false), cfg("unlock_cost" to -2, "unlock_hours" to 99, "pro_price" to "9,90", "missions_enabled" to false))
    }
}
