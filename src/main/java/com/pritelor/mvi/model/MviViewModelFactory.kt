package com.pritelor.mvi.model

import androidx.lifecycle.ViewModelProvider

/**
 * Creates the [MviViewModel] of a screen; subclasses implement create for their view model class.
 */
abstract class MviViewModelFactory : ViewModelProvider.Factory
