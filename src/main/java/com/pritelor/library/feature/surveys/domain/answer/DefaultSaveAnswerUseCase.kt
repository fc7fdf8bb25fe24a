/*
 * Saves an answer DTO in three steps: it converts the DTO with AnswerDTOTransformer, maps its
 * linked objects to data types and passes both to AnswerRepository. It then turns the repository's
 * result into an AnswerResultDTO.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.answer.SaveAnswerResult
import io.reactivex.Maybe

class DefaultSaveAnswerUseCase(
    private val answerRepository: AnswerRepository,
    private val answerTransformer: AnswerDTOTransformer
) : SaveAnswerUseCase {

    override fun saveAnswer(answerDTO: AnswerDTO<*>): Maybe<AnswerResultDTO> = Maybe
        .just(answerDTO)
        .flatMap {
            // A null from the transformer empties the chain, so the repository is skipped and the
            // invalid-answer error below is emitted.
            answerTransformer.toAnswer(answerDTO)?.let { Maybe.just(it) } ?: Maybe.empty()
        }
        .flatMap { answer ->
            val linkedObjects = answerDTO.linkedObjects.map { linkedObjectDTO ->
                LinkedObject(linkedObjectDTO.type, linkedObjectDTO.id)
            }
            // Only the repository stream's first item is used; if the stream completes without
            // emitting, the chain also ends with the invalid-answer error.
            answerRepository.saveAnswer(answerDTO.surveyId, linkedObjects, answer).firstElement()
                .map {
                    when (it) {
                        is SaveAnswerResult.Success -> AnswerResultDTO.Success(answerDTO)
                        is SaveAnswerResult.Error -> AnswerResultDTO.Error(it.reason)
                    }
                }
        }
        .defaultIfEmpty(errorResult("Invalid answer ${answerDTO::class}"))

    private fun errorResult(message: String) = AnswerResultDTO.Error(IllegalArgumentException(message))

}
