/*
 * Checks what MainActivity shows first. A visitor gets the welcome texts and the Google button. A
 * user signed up through TestSupport gets the greeting with the name, the default balance of 10
 * coins, and white text where no colour is set.
 */
package com.zenravio.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1: the start shows the welcome screen to a visitor and the main screens to a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() = TestSupport.setUp()

    /**
     * scenario stays null if launch() threw, hence the safe call.
     */
    @After fun tearDown() { scenario?.close() }

    @Test fun signedOutSeesWelcome() {
        scenario = TestSupport.launch()
        rule.onNodeWithText("Tudo que voce quer assistir em um so lugar.").assertExists()
        rule.onNodeWithText("Continuar com Google").assertExists()
    }

    @Test fun signedInSeesMainScreens() {
        TestSupport.signUp(name = "Bruno")
        scenario = TestSupport.launch()
        // The greeting appears only once the auth listener and profile read have reached the main
        // thread, so the test waits for it.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Ola, Bruno").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("10 moedas").assertExists()
        // A text that sets no colour of its own inherits the root's light content colour.
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the node's layout; single() requires
        // exactly one.
        rule.onNodeWithText("Bonus diario").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        assertEquals(Color.White, layouts.single().layoutInput.style.color)
    }
}
