package com.selbero.azimov.util;

import java.util.Date;

/**
 * Basic date factory
 */
public interface DateFactory {
	
	/**
	 * Returns a Date. Each implementation decides which moment.
	 */
	Date getDate();
	
}
