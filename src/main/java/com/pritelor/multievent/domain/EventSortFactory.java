/*
 * Builds the comparator that orders event DTOs for a given EventSort.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;

import java.util.Comparator;

public interface EventSortFactory {

    Comparator<EventDTO> createComparator(EventSort eventSort);

}
