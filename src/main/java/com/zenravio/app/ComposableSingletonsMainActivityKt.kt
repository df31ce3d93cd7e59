/*
 * Holds fixed composable lambdas: button contents, field labels, icons and lazy-list items. Each
 * property is one lambda instance, built when the object first initializes and shared by every
 * caller. The receiver type decides the slot a lambda fits: RowScope lambdas fit row-scoped
 * content such as button bodies, LazyItemScope lambdas are lazy-list item bodies, and plain
 * lambdas fit label and icon slots. None of them keeps state or takes arguments, so they can be
 * used in any order.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Every property is internal, so only code in the same module can reach these lambdas.
 */
object ComposableSingletonsMainActivityKt {
    internal val downloadUpdateButtonText: @Composable RowScope.() -> Unit = {
        Text("Baixar atualizacao")
    }

    internal val nameLabel: @Composable () -> Unit = {
        Text("Nome")
    }

    internal val emailLabel: @Composable () -> Unit = {
        Text("E-mail")
    }

    internal val passwordLabel: @Composable () -> Unit = {
        Text("Senha")
    }

    /**
     * Draws ContentSkeleton with no arguments, as a placeholder row inside a lazy list.
     */
    internal val loadingSkeletonItem: @Composable LazyItemScope.() -> Unit = {
        ContentSkeleton()
    }

    /**
     * This and the next two items pass TvMaintenanceCard a short line and then a longer line, and
     * differ only in their text.
     */
    internal val eventsDownItem: @Composable LazyItemScope.() -> Unit = {
        TvMaintenanceCard(
            "Eventos temporariamente indisponiveis",
            "A fonte de eventos esta fora do ar agora. O catalogo continua funcionando normalmente."
        )
    }

    internal val tvDownItem: @Composable LazyItemScope.() -> Unit = {
        TvMaintenanceCard(
            "TV online em manutencao",
            "O ReiDosEmbeds parece estar fora do ar. Suspendemos canais e eventos por enquanto para o app continuar rapido."
        )
    }

    internal val channelsDownItem: @Composable LazyItemScope.() -> Unit = {
        TvMaintenanceCard(
            "Canais temporariamente indisponiveis",
            "A fonte de TV online esta fora do ar. Vamos manter essa area suspensa ate corrigirmos a integracao."
        )
    }

    internal val closeButtonText: @Composable RowScope.() -> Unit = {
        Text("Fechar")
    }

    /**
     * The colour's alpha byte is FF, so the tint is fully opaque; a null contentDescription leaves
     * the icon without an accessibility label.
     */
    internal val premiumIcon: @Composable () -> Unit = {
        Icon(Icons.Default.WorkspacePremium, contentDescription = null, tint = Color(0xFFFFC857))
    }

    /**
     * The leading spaces in the text are the only gap between icon and label, since no spacer is
     * placed.
     */
    internal val earnCoinsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.PlayCircle, contentDescription = null)
        Text("  Ganhar 5 moedas")
    }

    internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Logout, contentDescription = null)
        Text("  Sair da conta")
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    /**
     * Unlike searchIcon, this icon has a description because it acts as a control.
     */
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Limpar busca")
    }

    internal val retryButtonText: @Composable RowScope.() -> Unit = {
        Text("Tentar novamente")
    }

    internal val eventConfirmButton: @Composable () -> Unit = {
    }

    internal val eventCancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    internal val eventPlayerButtonText: @Composable RowScope.() -> Unit = {
        Text("Player do evento")
    }

    internal val emptyContent: @Composable () -> Unit = {
    }

    /**
     * Shows the same text as eventCancelButtonText but is a separate instance.
     */
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    /**
     * Icon and text both set white explicitly instead of taking the button's content colour.
     */
    internal val closeAdButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Fechar anuncio", tint = Color.White)
        Text(" Fechar anuncio", color = Color.White)
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Voltar", tint = Color.White)
    }

    internal val reloadIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Recarregar", tint = Color.White)
    }

    /**
     * Reuses the amber value from premiumIcon.
     */
    internal val reportPlayerIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ReportProblem, contentDescription = "Reportar player", tint = Color(0xFFFFC857))
    }
}
