package com.pritelor.multievent.view

/**
 * Modal to provide information about the current event.
 */
data class EventHeaderViewModel(val title: String): MEGViewModel
