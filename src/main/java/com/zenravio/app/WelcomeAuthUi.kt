/*
 * Drives the signed-out entry flow: a welcome screen that cycles through catalog highlights from
 * WelcomeViewModel's state, and a login or register panel that forwards the typed fields to
 * callbacks from the caller. WelcomeAuthFlow holds a string step ("welcome", "login" or
 * "register") and picks WelcomeScreen or AuthPanel from it; the panels change that step only
 * through their back and toggle lambdas. Every screen shares Google sign-in through startGoogle,
 * which builds a sign-in intent from the web client id string resource and passes the returned ID
 * token to googleLogin. Loading and error display come only from the AuthState passed in, so
 * submitting just calls a callback and waits for the caller to supply a new AuthState.
 */
package com.zenravio.app

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.zenravio.app.data.CatalogItem
import kotlinx.coroutines.delay

/**
 * Accent fill behind the play icon on both the welcome header and the auth card.
 */
private val WelcomePurple = Color(0xFF8B5CF6)

private val WelcomeBg = Color(0xFF080A0F)

/**
 * Card background for AuthPanel, also shown behind poster images while they load.
 */
private val WelcomeSurface = Color(0xFF141720)

/**
 * Routes between screens by the step string and owns the Google launcher; login, register,
 * googleLogin and resetPassword are called as is, with no validation here, so checks on the fields
 * belong to the caller.
 */
@Composable
fun WelcomeAuthFlow(
    authState: AuthState,
    login: (String, String) -> Unit,
    register: (String, String, String) -> Unit,
    googleLogin: (String) -> Unit,
    resetPassword: (String) -> Unit,
    model: WelcomeViewModel = viewModel(),
) {
    // Starts at "welcome"; any value other than "login" or "register" falls to the else branch and
    // shows the welcome screen.
    val step = remember { mutableStateOf("welcome") }
    val context = LocalContext.current
    // Looked up once and remembered, so the resource lookup does not repeat on every
    // recomposition.
    val webClientId = remember {
        // getIdentifier returns 0 when no string resource with this name exists in the package,
        // for example when the Google services config was never added to the build.
        val id = context.resources.getIdentifier(
            "default_web_client_id",
            "string",
            context.packageName,
        )
        // A missing resource becomes a blank id, which startGoogle checks before building any
        // sign-in request.
        if (id != 0) context.getString(id) else ""
    }
    // The result callback runs when the Google sign-in activity returns; both cancellation and
    // errors reach onFailure because getResult throws ApiException, which runCatching captures.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val token = runCatching {
            GoogleSignIn.getSignedInAccountFromIntent(result.data)
                .getResult(ApiException::class.java)
                ?.idToken
        }
        // Success can still carry a null or blank token, for instance when the account was
        // returned without an ID token, so that case gets its own message instead of calling
        // googleLogin.
        token.onSuccess { idToken ->
            if (idToken.isNullOrBlank()) {
                Toast.makeText(
                    context,
                    "Configure o SHA no Firebase e baixe o google-services.json novo.",
                    Toast.LENGTH_LONG,
                ).show()
            } else {
                // Only a non-blank token reaches the caller; all other outcomes end in a Toast and
                // leave step unchanged.
                googleLogin(idToken)
            }
        }.onFailure { e ->
            // Status code 10 means the Google Sign-In client is not configured.
            val message = if (e is ApiException && e.statusCode == 10) {
                "Google Sign-In nao configurado: adicione SHA-1/SHA-256 no Firebase, ative Google e baixe o google-services.json novo."
            } else {
                // Any other failure shows the exception's own message, or the fixed fallback text
                // when it has none.
                e.localizedMessage ?: "Nao foi possivel entrar com Google"
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
    // Local function so it can close over context, webClientId and launcher; passed as
    // ::startGoogle to every screen so all Google buttons behave the same.
    fun startGoogle() {
        // Stops before building options, because requestIdToken needs a real client id and the
        // request could not return a token without one.
        if (webClientId.isBlank()) {
            Toast.makeText(
                context,
                "Google Sign-In ainda nao configurado. Adicione SHA no Firebase e atualize google-services.json.",
                Toast.LENGTH_LONG,
            ).show()
            return
        }
        // DEFAULT_SIGN_IN plus requestIdToken and requestEmail asks for the ID token that
        // googleLogin needs along with the account email.
        val options = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN,
        )
            .requestIdToken(webClientId)
            .requestEmail()
            .build()
        // Hands control to the Google sign-in activity; the result comes back through the launcher
        // callback above.
        launcher.launch(GoogleSignIn.getClient(context, options).signInIntent)
    }
    // Collected with lifecycle awareness, so updates stop while the screen is below the started
    // state; only WelcomeScreen reads it.
    val state by model.state.collectAsStateWithLifecycle()
    // Login and register reuse AuthPanel, differing only in isRegister and in which step the
    // toggle goes to; back always returns to "welcome".
    when (step.value) {
        "login" -> AuthPanel(
            isRegister = false,
            authState = authState,
            onBack = { step.value = "welcome" },
            onLogin = login,
            onRegister = register,
            onGoogle = ::startGoogle,
            onReset = resetPassword,
            onToggle = { step.value = "register" },
        )
        "register" -> AuthPanel(
            isRegister = true,
            authState = authState,
            onBack = { step.value = "welcome" },
            onLogin = login,
            onRegister = register,
            onGoogle = ::startGoogle,
            onReset = resetPassword,
            onToggle = { step.value = "login" },
        )
        else -> WelcomeScreen(
            state = state,
            onLogin = { step.value = "login" },
            onRegister = { step.value = "register" },
            onGoogle = ::startGoogle,
        )
    }
}

/**
 * Shows a full-screen backdrop of the highlighted item under two gradient layers, with the header,
 * pitch text, action buttons and a row of posters in a column on top.
 */
@Composable
private fun WelcomeScreen(
    state: WelcomeState,
    onLogin: () -> Unit,
    onRegister: () -> Unit,
    onGoogle: () -> Unit,
) {
    // Index into state.items of the highlighted item; it is not reset when the list changes, so it
    // can point past the end.
    val selectedIndex = remember { mutableIntStateOf(0) }
    val items = state.items
    // Rotate the highlighted item every 4.5 seconds.
    LaunchedEffect(items.size) {
        // The loop never runs for 0 or 1 items, so nothing rotates and the modulo below never
        // divides by zero; a change in list size restarts the effect with the new count.
        while (items.size > 1) {
            delay(4500)
            // Wraps around the list: with 5 items, index 4 becomes (4 + 1) % 5 = 0.
            selectedIndex.intValue = (selectedIndex.intValue + 1) % items.size
        }
    }
    // getOrNull returns null for an out-of-range index or an empty list, which hides the backdrop
    // image and the rating.
    val selected = items.getOrNull(selectedIndex.intValue)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(WelcomeBg),
    ) {
        // With no selection only WelcomeBg and the gradients are drawn.
        if (selected != null) {
            AsyncImage(
                model = selected.backdropUrl.ifBlank { selected.posterUrl },
                contentDescription = selected.displayTitle,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Darkens from a 0.38-alpha black at the top to nearly opaque WelcomeBg at 1200 px down,
        // so the lower part of the image fades into the background.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Black.copy(alpha = 0.38f), WelcomeBg.copy(alpha = 0.96f)),
                        endY = 1200f,
                    ),
                ),
        )
        // Darkens both side edges and leaves the middle clear, drawn on top of the vertical
        // gradient.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            WelcomeBg.copy(alpha = 0.96f),
                            Color.Transparent,
                            WelcomeBg.copy(alpha = 0.72f),
                        ),
                    ),
                ),
        )
        // SpaceBetween pins the header to the top and the poster section to the bottom, with the
        // pitch block between them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .background(WelcomePurple, RoundedCornerShape(13.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.White)
                }
                Spacer(Modifier.width(10.dp))
                Text(
                    "SUPERFLIX",
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp,
                )
            }
            Column(modifier = Modifier.fillMaxWidth()) {
                Surface(
                    shape = RoundedCornerShape(99.dp),
                    color = Color.White.copy(alpha = 0.10f),
                ) {
                    // Content of the rounded badge above the headline comes from
                    // ComposableSingletonsWelcomeAuthUi.freeBadgeText.
                    ComposableSingletonsWelcomeAuthUi.freeBadgeText()
                }
                Text(
                    "Tudo que voce quer assistir em um so lugar.",
                    modifier = Modifier.padding(top = 18.dp),
                    color = Color.White,
                    fontSize = 42.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 43.sp,
                )
                Text(
                    "Canais ao vivo, filmes, series, animes e doramas em uma experiencia gratis, organizada e com Pro opcional.",
                    modifier = Modifier.padding(top = 14.dp),
                    color = Color(0xFFD1CBD8),
                    lineHeight = 22.sp,
                )
                Row(
                    modifier = Modifier.padding(top = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // weight(1f) on both buttons splits the row width equally between Entrar and
                    // Criar conta.
                    Button(
                        onClick = onLogin,
                        modifier = Modifier
                            .weight(1f)
                            .height(52.dp),
                    ) {
                        Text("Entrar")
                    }
                    OutlinedButton(
                        onClick = onRegister,
                        modifier = Modifier
                            .weight(1f)
                            .height(52.dp),
                    ) {
                        Text("Criar conta")
                    }
                }
                // Starts Google sign-in straight from the welcome screen, without passing through
                // AuthPanel.
                OutlinedButton(
                    onClick = onGoogle,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp)
                        .height(50.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Color.White,
                    ),
                ) {
                    Text("Continuar com Google")
                }
                Row(
                    modifier = Modifier.padding(top = 18.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    FeaturePill("TV ao vivo")
                    FeaturePill("Catalogo")
                    FeaturePill("Historico")
                }
            }
            Column {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) pushes the rating to the right edge of the row.
                    Text(
                        "Top 5 em alta",
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                    )
                    if (selected != null) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Default.Star,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = Color(0xFFFFC857),
                            )
                            // String.format uses the default locale, so a rating of 7.456 shows as
                            // "7.5", or "7,5" in a locale with a decimal comma; the leading space
                            // separates it from the star.
                            Text(
                                " ${"%.1f".format(selected.rating)}",
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
                // Lists every item, not only the highlighted one; the highlighted poster is drawn
                // larger and changes when the index rotates.
                LazyRow(
                    modifier = Modifier.padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // An item counts as highlighted when it equals selected, so the enlarged
                    // poster follows the rotation index.
                    items(items) { item ->
                        WelcomePoster(item, item == selected)
                    }
                }
            }
        }
    }
}

/**
 * Small rounded label with a translucent white fill, used for the feature tags on the welcome
 * screen.
 */
@Composable
private fun FeaturePill(text: String) {
    Surface(
        shape = RoundedCornerShape(99.dp),
        color = Color.White.copy(alpha = 0.10f),
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
            color = Color.White,
            fontSize = 11.sp,
        )
    }
}

/**
 * Poster tile shared with other screens in the module; selected tiles grow from 72x104 dp to
 * 86x126 dp.
 */
@Composable
internal fun WelcomePoster(item: CatalogItem, selected: Boolean) {
    Column(
        modifier = Modifier.width(if (selected) 86.dp else 72.dp),
    ) {
        // Prefers the portrait poster and falls back to the backdrop when the poster URL is blank,
        // the reverse order of the welcome backdrop.
        AsyncImage(
            model = item.posterUrl.ifBlank { item.backdropUrl },
            contentDescription = item.displayTitle,
            modifier = Modifier
                .fillMaxWidth()
                .height(if (selected) 126.dp else 104.dp)
                .clip(RoundedCornerShape(13.dp))
                .background(WelcomeSurface),
            contentScale = ContentScale.Crop,
        )
        // Titles are cut to one line with an ellipsis so all tiles keep the same height apart from
        // selection.
        Text(
            item.displayTitle,
            modifier = Modifier.padding(top = 5.dp),
            color = Color.White,
            fontSize = 10.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * One card for both login and registration; isRegister adds the name field, changes the texts and
 * picks which callback the main button calls.
 */
@Composable
private fun AuthPanel(
    isRegister: Boolean,
    authState: AuthState,
    onBack: () -> Unit,
    onLogin: (String, String) -> Unit,
    onRegister: (String, String, String) -> Unit,
    onGoogle: () -> Unit,
    onReset: (String) -> Unit,
    onToggle: () -> Unit,
) {
    // Field values are remembered inside this composable, and the login and register branches are
    // separate calls in WelcomeAuthFlow, so switching between them starts with empty fields.
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(Color(0xFF130C22), WelcomeBg),
                ),
            )
            .padding(22.dp),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(containerColor = WelcomeSurface),
        ) {
            Column(
                modifier = Modifier.padding(22.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(54.dp)
                        .background(WelcomePurple, RoundedCornerShape(16.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Default.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(34.dp),
                        tint = Color.White,
                    )
                }
                Text(
                    if (isRegister) "Criar conta gratis" else "Entrar no Superflix",
                    modifier = Modifier.padding(top = 16.dp),
                    color = Color.White,
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Black,
                )
                Text(
                    if (isRegister) {
                        "Ganhe moedas, salve favoritos e continue de onde parou."
                    } else {
                        "Acesse sua conta para assistir, favoritar e usar o Pro."
                    },
                    modifier = Modifier.padding(top = 6.dp, bottom = 18.dp),
                    color = Color.Gray,
                )
                // The name field appears only when registering, so the value passed to onLogin
                // never includes a name.
                if (isRegister) {
                    OutlinedTextField(
                        value = name.value,
                        onValueChange = { name.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Nome") },
                        singleLine = true,
                    )
                }
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    label = { Text("E-mail") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    label = { Text("Senha") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                // Any non-null error from the caller's AuthState is shown under the password
                // field.
                authState.error?.let { message ->
                    Text(
                        message,
                        modifier = Modifier.padding(top = 10.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // Sends the current field values exactly as typed; disabling the button while
                // authState.loading is true blocks a second submit until the caller clears
                // loading.
                Button(
                    onClick = {
                        if (isRegister) {
                            onRegister(name.value, email.value, password.value)
                        } else {
                            onLogin(email.value, password.value)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 18.dp)
                        .height(52.dp),
                    enabled = !authState.loading,
                ) {
                    // Replaces the label with a spinner for as long as the caller reports loading.
                    if (authState.loading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text(if (isRegister) "Criar conta" else "Entrar")
                    }
                }
                OutlinedButton(
                    onClick = onGoogle,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp)
                        .height(48.dp),
                ) {
                    Text("Continuar com Google")
                }
                // Reset is offered only in login mode and sends whatever is in the e-mail field,
                // even if it is blank.
                if (!isRegister) TextButton(onClick = { onReset(email.value) }) { Text("Esqueci minha senha") }
                // Flips between the login and register steps through the onToggle lambda given by
                // WelcomeAuthFlow.
                TextButton(onClick = onToggle) {
                    Text(if (isRegister) "Ja tenho uma conta" else "Criar uma conta gratis")
                }
                // Returns to the welcome step; the typed values are dropped with the panel.
                TextButton(onClick = onBack) {
                    Text("Voltar")
                }
            }
        }
    }
}
