package com.pritelor.multievent.view

/**
 * A row of the event picker lists: an event or a group header.
 */
interface MEGViewModel
