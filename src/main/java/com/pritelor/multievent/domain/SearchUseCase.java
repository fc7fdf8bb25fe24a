/*
 * Turns a stream of query strings into a stream of matching events.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;

import io.reactivex.FlowableTransformer;

public interface SearchUseCase extends FlowableTransformer<String, EventDTO> {
}
