/*
 * Loads home content from Repository into a HomeState StateFlow, once at construction and again on
 * each refresh call.
 */
package com.zenravio.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenravio.app.data.Repository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {
    private val repository = Repository()
    private val _state = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _state

    init { refresh() }

    fun refresh(): Job = viewModelScope.launch {
        // Copies the old state so loaded lists stay shown while loading.
        _state.value = _state.value.copy(loading = true, error = null)
        // Failure builds a fresh HomeState, dropping old lists, with a fixed message if the
        // exception has none.
        runCatching { repository.home() }
            .onSuccess { (channels, categories, events) ->
                _state.value = HomeState(loading = false, channels = channels, categories = categories, events = events)
            }
            .onFailure { error ->
                _state.value = HomeState(loading = false, error = error.message ?: "Nao foi possivel carregar o conteudo")
            }
    }
}
