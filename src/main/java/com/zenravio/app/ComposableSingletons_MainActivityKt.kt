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
 * Every lambda here captures no state, so one shared instance serves every call site and the same
 * reference is passed on each recomposition.
 */
object `ComposableSingletons$MainActivityKt` {
    internal val `lambda$1452078181`: @Composable RowScope.() -> Unit = {
        Text("Baixar atualizacao")
    }

    internal val `lambda$-1470527723`: @Composable () -> Unit = {
        Text("Nome")
    }

    internal val `lambda$-972203760`: @Composable () -> Unit = {
        Text("E-mail")
    }

    internal val `lambda$-165645639`: @Composable () -> Unit = {
        Text("Senha")
    }

    internal val `lambda$1807726685`: @Composable LazyItemScope.() -> Unit = {
        ContentSkeleton()
    }

    /**
     * The LazyItemScope receiver means these cards are emitted as single items inside a lazy list.
     */
    internal val `lambda$-523864298`: @Composable LazyItemScope.() -> Unit = {
        TvMaintenanceCard(
            "Eventos temporariamente indisponiveis",
            "A fonte de eventos esta fora do ar agora. O catalogo continua funcionando normalmente."
        )
    }

    internal val `lambda$1365280289`: @Composable LazyItemScope.() -> Unit = {
        TvMaintenanceCard(
            "TV online em manutencao",
            "O ReiDosEmbeds parece estar fora do ar. Suspendemos canais e eventos por enquanto para o app continuar rapido."
        )
    }

    internal val `lambda$1301218292`: @Composable LazyItemScope.() -> Unit = {
        TvMaintenanceCard(
            "Canais temporariamente indisponiveis",
            "A fonte de TV online esta fora do ar. Vamos manter essa area suspensa ate corrigirmos a integracao."
        )
    }

    internal val `lambda$2029722514`: @Composable RowScope.() -> Unit = {
        Text("Fechar")
    }

    /**
     * 0xFFFFC857 is ARGB, so the leading FF makes the colour fully opaque. A null
     * contentDescription makes screen readers skip this icon.
     */
    internal val `lambda$-371894196`: @Composable () -> Unit = {
        Icon(Icons.Default.WorkspacePremium, contentDescription = null, tint = Color(0xFFFFC857))
    }

    /**
     * The leading spaces separate the label from the icon laid out before it in the same row. The
     * icon has no description because the label already says what the button does.
     */
    internal val `lambda$1132821609`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.PlayCircle, contentDescription = null)
        Text("  Ganhar 5 moedas")
    }

    internal val `lambda$453489079`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Logout, contentDescription = null)
        Text("  Sair da conta")
    }

    internal val `lambda$-1215731385`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    internal val `lambda$1747521984`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Limpar busca")
    }

    internal val `lambda$-1001636884`: @Composable RowScope.() -> Unit = {
        Text("Tentar novamente")
    }

    internal val `lambda$1089258443`: @Composable () -> Unit = {
    }

    internal val `lambda$-2013504020`: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    internal val `lambda$-1375075944`: @Composable RowScope.() -> Unit = {
        Text("Player do evento")
    }

    internal val `lambda$-1899641251`: @Composable () -> Unit = {
    }

    internal val `lambda$843671550`: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    /**
     * A white tint and white text keep the label readable on a dark surface.
     */
    internal val `lambda$-1565305199`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Fechar anuncio", tint = Color.White)
        Text(" Fechar anuncio", color = Color.White)
    }

    internal val `lambda$-1643663302`: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Voltar", tint = Color.White)
    }

    internal val `lambda$632250838`: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Recarregar", tint = Color.White)
    }

    internal val `lambda$-107198629`: @Composable () -> Unit = {
        Icon(Icons.Default.ReportProblem, contentDescription = "Reportar player", tint = Color(0xFFFFC857))
    }
}
