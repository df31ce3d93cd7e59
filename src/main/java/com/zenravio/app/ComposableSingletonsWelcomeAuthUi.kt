/*
 * Collects the fixed composable pieces of a welcome and sign-in screen as singleton lambdas: a
 * badge label, button contents and text-field labels. Each is built once, so passing it to a
 * composable keeps the same instance across recompositions. RowScope lambdas go into Row-based
 * content slots such as buttons. Plain lambdas suit label or title slots.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsWelcomeAuthUi {
    /**
     * The padding wraps the text itself, so the container holding it gets 13dp of space on each
     * side and 7dp above and below the white, bold 11sp label.
     */
    @JvmField
    val freeBadgeText: @Composable () -> Unit = {
        Text(
            text = "GRATIS PARA ANDROID", 
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 7.dp), 
            color = Color.White, 
            fontSize = 11.sp, 
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The leading space in the text separates it from the icon in the row.
     */
    @JvmField
    val loginButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.LockOpen, 
            contentDescription = null
        )
        Text(text = " Entrar")
    }

    @JvmField
    val registerButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Criar conta")
    }

    @JvmField
    val welcomeGoogleButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Continuar com Google")
    }

    @JvmField
    val nameLabel: @Composable () -> Unit = {
        Text(text = "Nome")
    }

    @JvmField
    val emailLabel: @Composable () -> Unit = {
        Text(text = "E-mail")
    }

    @JvmField
    val passwordLabel: @Composable () -> Unit = {
        Text(text = "Senha")
    }

    /**
     * Repeats the text of welcomeGoogleButtonText as a separate field, so changing one leaves the
     * other unchanged.
     */
    @JvmField
    val panelGoogleButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Continuar com Google")
    }

    @JvmField
    val backButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Voltar")
    }
}
