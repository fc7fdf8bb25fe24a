/*
 * Immutable pair of an agenda object and whether its calendar sync is now on.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.AgendaObj;

public class OnAgendaObjCalendarChanged {
	public final AgendaObj agendaObj;
	public final boolean synced;
	
	public OnAgendaObjCalendarChanged(AgendaObj ao, boolean syncStatus){
		agendaObj = ao;
		synced = syncStatus;
	}

}
