/*
 * Builds a four-tab admin screen in Jetpack Compose that reads one state flow from AdminViewModel
 * and sends every edit back to it through callbacks. AdminScreen collects that state and keeps the
 * selected tab index locally. Each tab then shows one of four things: per-channel player URL
 * editors, catalog provider templates seeded from providerDefaults, a user lookup by UID with coin
 * and Pro actions, or open player reports to close. The cards keep only temporary drafts in
 * remember, and saved values return through the view-model state; the channel and provider drafts
 * reset when that returned value changes.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenravio.app.data.Channel

// Templates shown when no provider template has been saved yet.
internal val providerDefaults = linkedMapOf(
    "player1" to "https://mgeb.top/embed/{id}{episodePath}?player=megaplay#color:8b5cf6",
    "player2" to "https://megaembedapi.site/embed/{id}{episodePath}",
    "player3" to "https://myembed.biz/{mediaPath}",
    "player4" to "https://superflixapi.pro/{mediaPath}#noLink#color:8b5cf6",
)

@Composable
fun AdminScreen(vm: AdminViewModel, channels: List<Channel>, refresh: () -> Unit) {
    // Collection is tied to the lifecycle, so updates stop while the screen is not at least
    // started. Message, error, overrides, templates, user and reports are all read from this one
    // snapshot.
    val state by vm.state.collectAsStateWithLifecycle()
    // Uses remember rather than rememberSaveable, so the tab goes back to 0 (channels) whenever
    // the composition is recreated.
    var tab by remember { mutableIntStateOf(0) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 18.dp, 16.dp, 32.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { Text("Painel Admin", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium) }
        item {
            // Message and error can both show at once, and each appears only when it is non-null.
            // The chip's onClick is empty, so tapping it does nothing.
            state.message?.let { AssistChip(onClick = {}, label = { Text(it) }, leadingIcon = { Icon(Icons.Default.CheckCircle, null) }) }
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        item {
            // The label order must match the when branches below: index 0 is channels, 1
            // providers, 2 users and 3 reports. A label added without a matching branch renders
            // nothing under it.
            LazyRowChips(listOf("Canais", "Players catalogo", "Usuarios/Pro", "Reportes"), tab) { tab = it }
        }
        // There is no else branch, so an index outside 0..3 leaves only the heading, status and
        // tab items.
        when (tab) {
            0 -> {
                item { AdminChannelsHeader(refresh) }
                // Rows are keyed by channel id, and Compose rejects duplicate keys in one lazy
                // list, so ids must be unique. A channel with no entry in channelOverrides gets an
                // empty string and counts as having no manual player.
                items(channels, key = { it.id }) { ch -> AdminChannelRow(ch, state.channelOverrides[ch.id].orEmpty()) { url -> vm.saveChannelPlayer(ch, url) } }
            }
            // Each provider field saves on its own, passing the provider key and its current draft
            // text.
            1 -> item { AdminProvidersCard(state.providerTemplates) { p, t -> vm.saveProvider(p, t) } }
            2 -> item {
                // The arguments are positional: the three lambdas become onSearch, onGrant and
                // onPro, and AdminScreenRemovePro(vm) is passed as onRemovePro. Reordering them
                // would wire the buttons to the wrong actions.
                AdminUsersCard(state.loading, state.user, { vm.searchUser(it) }, { uid, amount -> vm.grantCoins(uid, amount) }, { vm.grantPro(it) }, AdminScreenRemovePro(vm))
            }
            3 -> item { AdminReportsCard(state.reports) { vm.closeReport(it) } }
        }
    }
}

@Composable
private fun LazyRowChips(tabs: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Chips are built by index, and a chip is selected when its index equals the current tab.
        // Tapping a chip reports that index back.
        items(tabs.size) { index -> FilterChip(selected = selected == index, onClick = { onSelect(index) }, label = { Text(tabs[index]) }) }
    }
}

@Composable
private fun AdminChannelsHeader(onRefresh: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Column {
            Text("Canais de TV", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text("PLAYER 1 manual sobrescreve a API; Rei dos Embeds fica como fallback.", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        }
        TextButton(onClick = onRefresh) { Text("Atualizar") }
    }
}

@Composable
internal fun AdminChannelRow(channel: Channel, manual: String, onSave: (String) -> Unit) {
    // Both states are keyed on the channel id and the saved value. When a save comes back through
    // state, for example manual changing from "" to "x", the keys change, the editor closes and
    // draft becomes "x".
    var editing by remember(channel.id, manual) { mutableStateOf(false) }
    var draft by remember(channel.id, manual) { mutableStateOf(manual) }
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF141720))) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Icon(Icons.Default.LiveTv, null, tint = Color(0xFF8B5CF6))
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(channel.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(channel.id, style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                }
            }
            // Uses isBlank, so a saved value made only of spaces still counts as no manual player.
            Text(if (manual.isBlank()) "Sem player manual" else "Manual ativo", style = MaterialTheme.typography.labelMedium, color = if (manual.isBlank()) Color.Gray else Color(0xFF53E394), modifier = Modifier.padding(top = 8.dp))
            if (editing) {
                OutlinedTextField(value = draft, onValueChange = { draft = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), label = { Text("URL do player") }, minLines = 2)
                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The draft is passed unchanged, without trimming. A whitespace-only draft is
                    // saved as is and then shows as "Sem player manual".
                    Button(onClick = { onSave(draft); editing = false }) { Text("Salvar") }
                    // Limpar saves an empty string, the same as Remover. It clears the stored
                    // value, not just the text field.
                    OutlinedButton(onClick = { draft = ""; onSave(""); editing = false }) { Text("Limpar") }
                    // Cancel only closes the editor and keeps the draft. Reopening shows the
                    // unsaved text until the saved value or the channel changes.
                    TextButton(onClick = { editing = false }) { Text("Cancelar") }
                }
            } else {
                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { editing = true }) { Text(if (manual.isBlank()) "Adicionar player" else "Editar player") }
                    // Shown only when a manual value exists. It saves "" right away without
                    // opening the editor.
                    if (manual.isNotBlank()) OutlinedButton(onClick = { draft = ""; onSave("") }) { Text("Remover") }
                }
            }
        }
    }
}

@Composable
private fun AdminProvidersCard(templates: Map<String, String>, onSave: (String, String) -> Unit) {
    Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF141720))) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row { Icon(Icons.Default.Movie, null, tint = Color(0xFF8B5CF6)); Spacer(Modifier.width(8.dp)); Column { Text("Players do catalogo", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge); Text("Use {id}, {episodePath}, {mediaPath}, {season}, {episode} nos templates.", color = Color.Gray, style = MaterialTheme.typography.bodySmall) } }
            // Loops over providerDefaults, not templates, so only its four keys get fields, in
            // insertion order. Any template key missing from providerDefaults is never shown. Each
            // draft is keyed on the provider and its stored template. A missing or blank template
            // falls back to the default, so a blank "player2" shows the player2 default, and
            // pressing save then stores that default.
            providerDefaults.forEach { (provider, default) ->
                var draft by remember(provider, templates[provider]) { mutableStateOf(templates[provider].orEmpty().ifBlank { default }) }
                OutlinedTextField(value = draft, onValueChange = { draft = it }, modifier = Modifier.fillMaxWidth(), label = { Text(provider.uppercase()) }, minLines = 2)
                // Each button saves only its own provider, so unsaved edits in the other fields
                // are not sent.
                Button(onClick = { onSave(provider, draft) }, modifier = Modifier.fillMaxWidth()) { Text("Salvar ${provider.uppercase()}") }
            }
        }
    }
}

@Composable
private fun AdminUsersCard(loading: Boolean, user: AdminUser?, onSearch: (String) -> Unit, onGrant: (String, Int) -> Unit, onPro: (String) -> Unit, onRemovePro: (String) -> Unit) {
    // Neither field is keyed on the user, so the query and coin amount stay the same across
    // searches. The coin amount starts at "30".
    var query by remember { mutableStateOf("") }
    var coins by remember { mutableStateOf("30") }
    Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF141720))) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row { Icon(Icons.Default.PersonSearch, null, tint = Color(0xFF8B5CF6)); Spacer(Modifier.width(8.dp)); Column { Text("Usuarios e Pro", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge); Text("Busca por UID. Para e-mail a gente pode adicionar Cloud Worker depois.", color = Color.Gray, style = MaterialTheme.typography.bodySmall) } }
            OutlinedTextField(value = query, onValueChange = { query = it }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = { Text("UID do usuario") })
            // Sends the raw query with no trimming. The button is disabled while loading, which
            // blocks repeat searches until the current one finishes.
            Button(onClick = { onSearch(query) }, modifier = Modifier.fillMaxWidth(), enabled = !loading) { Text(if (loading) "Carregando..." else "Buscar usuário") }
            user?.let { u ->
                Divider()
                // A blank name shows "Sem nome", and a blank email falls back to the UID on the
                // next line.
                Text(u.name.ifBlank { "Sem nome" }, fontWeight = FontWeight.Bold)
                Text(u.email.ifBlank { u.uid }, color = Color.Gray)
                Text("Moedas: ${u.coins} - Status: ${u.status} - Pro: ${if (u.premium) "ativo" else "nao"}", color = Color.LightGray)
                // Keeps only digits, up to four, so the amount can never be negative and never
                // goes above 9999. For example, "1a2b3c4d5" becomes "1234".
                OutlinedTextField(value = coins, onValueChange = { coins = it.filter(Char::isDigit).take(4) }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = { Text("Moedas para adicionar") })
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Because the field holds at most four digits, toIntOrNull fails only when it
                    // is empty, which falls back to 30. For example, "0042" grants 42.
                    Button(onClick = { onGrant(u.uid, coins.toIntOrNull() ?: 30) }, modifier = Modifier.weight(1f)) { Text("Dar moedas") }
                    OutlinedButton(onClick = { onPro(u.uid) }, modifier = Modifier.weight(1f)) { Text("Dar Pro") }
                }
                // The remove-Pro button appears only for premium users, while "Dar Pro" is shown
                // whatever the user's status.
                if (u.premium) OutlinedButton(onClick = { onRemovePro(u.uid) }, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsAdminUiKt.lambdaRemoverProButtonText)
            }
        }
    }
}

@Composable
private fun AdminReportsCard(reports: List<PlayerReport>, onResolve: (String) -> Unit) {
    Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF141720))) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row { Icon(Icons.Default.ReportProblem, null, tint = Color(0xFFFFC857)); Spacer(Modifier.width(8.dp)); Column { Text("Reportes de player", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge); Text("Usuarios avisam aqui quando algum PLAYER quebra.", color = Color.Gray, style = MaterialTheme.typography.bodySmall) } }
            // The empty-state text is shown only when there are no reports. Otherwise the loop
            // below renders every report.
            if (reports.isEmpty()) Text("Nenhum reporte aberto agora.", color = Color.Gray, modifier = Modifier.padding(vertical = 12.dp))
            // These are not lazy items: all reports are built at once inside one lazy item, with
            // no keys. Each row reads title, url, uid and id from its PlayerReport.
            reports.forEach { report ->
                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = Color(0xFF0E1118)) {
                    Column(Modifier.padding(12.dp)) {
                        // A blank title falls back to "Sem titulo", and long titles are cut to one
                        // line.
                        Text(report.title.ifBlank { "Sem titulo" }, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(report.url, color = Color.Gray, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        Text("UID: ${report.uid}", color = Color.DarkGray, style = MaterialTheme.typography.labelSmall)
                        // Passes only the report id. The row disappears only after the state sends
                        // back a reports list without it.
                        Button(onClick = { onResolve(report.id) }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) { Text("Marcar como resolvido") }
                    }
                }
            }
        }
    }
}
