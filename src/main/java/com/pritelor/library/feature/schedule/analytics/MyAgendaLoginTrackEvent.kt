/*
 * Fixed analytics event named my_agenda_login_click.v1 that carries no properties.
 */
package com.pritelor.library.feature.schedule.analytics

import com.pritelor.analytics2.domain.TrackEvent

class MyAgendaLoginTrackEvent: TrackEvent {
    override val name: String = "my_agenda_login_click.v1"
    override val properties: Map<String, Any> = emptyMap()
}
