/*
 * Robolectric tests of the account flows, run both through MainActivity's Compose screens and
 * directly against AuthViewModel. Each test starts from TestSupport.setUp, makes fresh accounts
 * with random e-mails, and checks what the UI shows and what lands in the Firestore users/{uid}
 * profile. UI tests launch the activity and wait on visible text. View model tests share one
 * ViewModelStore, which tearDown clears after closing any launched scenario.
 */
package com.zenravio.app

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.zenravio.app.data.AppUser
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Base64
import java.util.UUID

/** J4-J9, J27: welcome Top 5, register, log in, Google, reset password, log out, push token. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountTest {
    /**
     * The empty rule starts no activity itself; it finds whatever Compose content launch() brings
     * up.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val auth = FirebaseAuth.getInstance()
    private val store = ViewModelStore()
    /**
     * Stays null in tests that only use the view model, so tearDown closes nothing for them.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() = TestSupport.setUp()

    @After fun tearDown() {
        scenario?.close()
        store.clear()
    }

    private fun launch() = TestSupport.launch().also { scenario = it }
    /**
     * Polls up to 10,000 ms for any node containing the text, and fails the test by timeout if
     * none appears.
     */
    private fun see(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * onNodeWithText demands exactly one match, so a substring that hits two nodes fails the
     * click.
     */
    private fun click(text: String) = rule.onNodeWithText(text, substring = true).performClick()
    /**
     * Replaces the whole field, so a second call overwrites the earlier text instead of appending
     * to it.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)
    /**
     * The first 8 characters of a random UUID give each test an account no earlier run has taken.
     */
    private fun freshEmail() = "u${UUID.randomUUID().toString().take(8)}@teste.com"
    private fun profile(uid: String) = runBlocking { FirebaseFirestore.getInstance().collection("users").document(uid).get().await() }
    private fun jwt(sub: String, email: String, name: String) = "h." + Base64.getUrlEncoder().withoutPadding()
        .encodeToString("""{"sub":"$sub","email":"$email","name":"$name"}""".toByteArray()) + ".s"
    /**
     * Reads the e-mail before signing out, then idles so auth state listeners settle before the
     * test goes on.
     */
    private fun signUpSignedOut(name: String, coins: Long = 10): String {
        TestSupport.signUp(name, coins)
        return auth.currentUser!!.email!!.also { auth.signOut(); TestSupport.idle() }
    }
    /**
     * The same store returns the same AuthViewModel on later calls within one test.
     */
    private fun vm() = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory
        .getInstance(ApplicationProvider.getApplicationContext()))[AuthViewModel::class.java].also { TestSupport.idle() }

    /**
     * Overrides the class window with a much taller one, so more of the screen is laid out for
     * assertExists.
     */
    @Test @Config(qualifiers = "w1000dp-h2000dp")
    fun welcomeShowsTop5() {
        launch()
        see("Top 5 em alta")
        see("Lamina do Vento")
        listOf("Horizonte Vermelho", "Jardim de Inverno", "Academia Estelar", "Pequenos Gigantes")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // This title must not be among the Top 5 shown.
        rule.onNodeWithText("Distrito Norte").assertDoesNotExist()
        // Exact match, leading space included, unlike the substring search of see.
        rule.onNodeWithText(" 8.6").assertExists()
        rule.onNodeWithText("GRATIS PARA ANDROID").assertExists()
    }

    @Test fun registerCreatesProfileAndSavesPushToken() {
        launch()
        click("Criar conta")
        // Typed in upper case; the stored e-mail is expected in lower case, so registration
        // lowercases it.
        val email = freshEmail().uppercase()
        // Spaces around the name are trimmed, giving "Ola, Carla".
        type("Nome", " Carla ")
        type("E-mail", email)
        type("Senha", "senha1234")
        // Exact text here, so nodes that only contain these words don't break the single match.
        rule.onNodeWithText("Criar conta").performClick()
        see("Ola, Carla")
        rule.onNodeWithText("10 moedas").assertExists()
        val doc = profile(auth.currentUser!!.uid)
        assertEquals(email.lowercase(), doc.getString("email"))
        assertEquals(10L, doc.getLong("coins"))
        assertNotNull(doc.getTimestamp("createdAt"))
        // The profile's fcmToken must equal the device's current messaging token, and the device
        // must be subscribed to superflix_all.
        val token = runBlocking { FirebaseMessaging.getInstance().token.await() }
        assertEquals(token, doc.getString("fcmToken"))
        assertTrue("superflix_all" in FirebaseMessaging.getInstance().topics)
    }

    @Test fun loginWrongThenRightPassword() {
        // Seven coins, not the default 10, show that login reads the stored profile.
        val email = signUpSignedOut("Davi", 7)
        launch()
        click("Entrar")
        type("E-mail", email)
        type("Senha", "errada123")
        rule.onNodeWithText("Entrar").performClick()
        see("E-mail ou senha invalidos")
        // The e-mail stays in its field after the failed attempt; only the password is replaced.
        type("Senha", "senha1234")
        rule.onNodeWithText("Entrar").performClick()
        see("Ola, Davi")
        rule.onNodeWithText("7 moedas").assertExists()
    }

    @Test fun resetPasswordOfUnknownEmailShowsError() {
        launch()
        click("Entrar")
        type("E-mail", freshEmail())
        click("Esqueci minha senha")
        // The error shown is the auth backend's own message text.
        see("There is no user record")
    }

    @Test fun googleSignInWithAndWithoutToken() {
        // Wraps the activity in its Robolectric shadow to catch the activity it starts for result.
        val activity = shadowOf(launch().let { s -> var a: MainActivity? = null; s.onActivity { a = it }; a!! })
        val email = freshEmail()
        fun google(data: Intent) {
            click("Continuar com Google")
            val request = activity.nextStartedActivityForResult.intent
            assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.action)
            // Answers the sign-in request with RESULT_OK and extras; the first call has no
            // idToken, the second does.
            activity.receiveResult(request, Activity.RESULT_OK, data.putExtra("email", email).putExtra("displayName", "Gina"))
            rule.waitForIdle()
        }
        google(Intent())
        // Without an idToken, the app shows this toast and signs nobody in.
        assertEquals("Configure o SHA no Firebase e baixe o google-services.json novo.", ShadowToast.getTextOfLatestToast())
        assertNull(auth.currentUser)
        google(Intent().putExtra("idToken", jwt("g-$email", email, "Gina")))
        see("Ola, Gina")
        rule.onNodeWithText("10 moedas").assertExists()
    }

    @Test fun logoutReturnsToWelcome() {
        // Signs up before launch, so the app opens already signed in.
        TestSupport.signUp("Eva")
        launch()
        see("Ola, Eva")
        click("Conta")
        click("Sair da conta")
        see("Tudo que voce quer assistir em um so lugar.")
        assertNull(auth.currentUser)
    }

    @Test fun registerValidationAndErrorMessages() {
        val vm = vm()
        fun error() = vm.state.value.error
        val email = freshEmail()
        val invalid = "Use um nome valido e senha com 8 caracteres"
        // " A " trims to one character and is rejected; "1234567" has 7 characters and is
        // rejected; " Al " trims to two characters and, with 8, passes.
        vm.register(" A ", email, "senha1234")
        assertEquals(invalid, error())
        vm.register("Ana", email, "1234567")
        assertEquals(invalid, error())
        assertNull(auth.currentUser)
        vm.register(" Al ", email, "12345678")
        TestSupport.waitFor { vm.state.value.user != null }
        assertEquals("Al", vm.state.value.user!!.name)
        assertEquals(10, vm.state.value.user!!.coins)
        auth.signOut(); TestSupport.idle()
        vm.register("Bia", email, "12345678")
        // Firebase's own message is passed through, while a wrong password maps to the app's
        // message.
        assertEquals("The email address is already in use by another account.", error())
        vm.login(email, "errada123")
        assertEquals("E-mail ou senha invalidos", error())
        assertNull(auth.currentUser)
    }

    @Test fun googleProfileCreatedOnceExistingKept() {
        val vm = vm()
        fun signIn(token: String): AppUser {
            vm.googleLogin(token)
            val uid = auth.currentUser!!.uid
            // Waits for the fcmToken as well, so the profile write has finished before it is read.
            TestSupport.waitFor { vm.state.value.user?.id == uid && profile(uid).getString("fcmToken") != null }
            return vm.state.value.user!!
        }
        val email = freshEmail()
        val token = jwt("g-$email", email, "Gil")
        val first = signIn(token)
        assertEquals(AppUser(first.id, "Gil", email, 10), first)
        // A new Google profile starts with 10 coins and a streak of 0.
        assertEquals(0L, profile(first.id).getLong("streak"))
        runBlocking { FirebaseFirestore.getInstance().collection("users").document(first.id).update("coins", 3L).await() }
        auth.signOut(); TestSupport.idle()
        // Coins stay at 3 after signing in again, so the existing profile is kept, not recreated.
        assertEquals(3, signIn(token).coins)
        // Google with the e-mail of a password account links to it and keeps its profile.
        val linked = signUpSignedOut("Lia", 42)
        val other = signIn(jwt("g-$linked", linked, "Outra"))
        // Name and coins come from the password account, not from the token's name.
        assertEquals("Lia" to 42, other.name to other.coins)
    }
}
