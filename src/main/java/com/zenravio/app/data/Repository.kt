/*
 * Loads the home screen data: active channels, channel categories and events from a Retrofit HTTP
 * API, plus per-channel player URLs from a Firestore collection. home starts all four loads
 * concurrently, waits for them, then rewrites each channel's embed URL from the Firestore map.
 * Every load fails soft, so a failed request gives an empty list or map instead of throwing, and
 * home can return partial data.
 */
package com.zenravio.app.data

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Repository {
    private val api: SuperflixApi = Retrofit.Builder()
        .baseUrl(System.getProperty("channels.baseUrl", "https://reidosembeds.com/api/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(SuperflixApi::class.java)

    suspend fun home(): Triple<List<Channel>, List<Category>, List<Event>> = coroutineScope {
        val overridesRequest = async { channelOverrides() }
        // Inactive channels are dropped before their URLs are replaced.
        val channelsRequest = async { safeApi("canais") { api.channels().data.filter { it.active } } }
        val categoriesRequest = async { safeApi("categorias") { api.channelCategories().data } }
        val eventsRequest = async { safeApi("eventos") { api.events().data } }
        val overrides = overridesRequest.await()
        // Every channel's primaryEmbedUrl is replaced, so a channel with no Firestore entry, or any
        // channel when Firestore fails, ends up with an empty URL.
        val channelItems = channelsRequest.await().map { channel -> channel.copy(primaryEmbedUrl = overrides[channel.id].orEmpty()) }
        Triple(
            channelItems,
            categoriesRequest.await(),
            eventsRequest.await()
        )
    }

    // Player URL per channel id from Firestore; disabled entries map to an empty URL.
    private suspend fun channelOverrides(): Map<String, String> = runCatching {
        FirebaseFirestore.getInstance().collection("channel_players").get().await().documents.associate { doc ->
            doc.id to when {
                // Only an explicit false disables an entry; a missing enabled field falls through
                // to primaryUrl.
                doc.getBoolean("enabled") == false -> ""
                else -> doc.getString("primaryUrl").orEmpty()
            }
        }
    }.getOrDefault(emptyMap())

    private suspend fun <T> safeApi(what: String, block: suspend () -> List<T>): List<T> = try {
        block()
    } catch (t: Throwable) {
        // For example, a 404 response logs "HTTP 404", and an exception without a message logs its
        // simple class name.
        val detail = if (t is HttpException) "HTTP ${t.code()}" else t.localizedMessage ?: t.javaClass.simpleName
        Log.w("SuperflixRepository", "Falha ao carregar $what: $detail", t)
        emptyList()
    }
}
