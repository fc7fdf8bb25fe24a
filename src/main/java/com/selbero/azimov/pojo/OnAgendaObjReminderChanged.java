/*
 * Immutable pair of an agenda object and whether a reminder is now set for it.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.AgendaObj;

public class OnAgendaObjReminderChanged {
	public final AgendaObj agendaObj; 
	public final boolean reminderSet;
	
	public OnAgendaObjReminderChanged(AgendaObj ao, boolean reminderStatus){
		agendaObj = ao;
		reminderSet = reminderStatus;
	}
}
