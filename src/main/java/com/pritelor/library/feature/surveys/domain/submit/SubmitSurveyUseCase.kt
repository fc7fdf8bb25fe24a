/*
 * Defines one operation that turns a SubmitDTO into an Observable of submit results.
 */
package com.pritelor.library.feature.surveys.domain.submit

import io.reactivex.Observable

interface SubmitSurveyUseCase {

  fun submit(submit: SubmitDTO): Observable<SubmitResultDTO>
}
