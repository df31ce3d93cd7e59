/*
 * Fetches trending catalog items once, when the view model is created, and exposes up to five of
 * them through state. The request runs in viewModelScope, and state leaves loading whether it
 * succeeds or fails.
 */
package com.zenravio.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zenravio.app.data.TmdbApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class WelcomeViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The base URL comes from the tmdb.baseUrl system property when it is set, otherwise from the
     * default given here.
     */
    private val tmdb: TmdbApi = Retrofit.Builder()
        .baseUrl(System.getProperty("tmdb.baseUrl", "https://api.themoviedb.org/3/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(TmdbApi::class.java)

    private val _state = MutableStateFlow(WelcomeState())
    val state: StateFlow<WelcomeState> = _state

    init {
        viewModelScope.launch {
            // Items with neither a backdrop nor a poster URL are skipped before the first five are
            // kept. For example, 20 results with 3 lacking images give the first 5 of the
            // remaining 17.
            runCatching {
                tmdb.trendingAll("YOUR_TMDB_API_KEY")
                    .results
                    .filter { it.backdropUrl.isNotBlank() || it.posterUrl.isNotBlank() }
                    .take(5)
            }.onSuccess { items ->
                _state.value = WelcomeState(loading = false, items = items)
            }.onFailure {
                // Any exception from the request or parsing leaves an empty list but still sets
                // loading to false.
                _state.value = WelcomeState(loading = false)
            }
        }
    }
}
