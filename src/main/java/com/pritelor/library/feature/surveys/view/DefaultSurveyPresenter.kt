package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.LoginInteractor
import com.pritelor.library.feature.surveys.domain.SurveyResultDTO
import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO
import com.pritelor.library.feature.surveys.domain.answer.AnswerResultDTO
import com.pritelor.library.feature.surveys.domain.submit.SubmitResultDTO
import com.pritelor.library.feature.surveys.view.error.SurveyPresentationException
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.state.PartialSurveyViewState
import com.pritelor.library.feature.surveys.view.state.SurveyViewState

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

internal class DefaultSurveyPresenter(
  private val component: SurveysAppComponent,
  private val loginInteractor: LoginInteractor,
  private val transformer: SurveyItemViewModelTransformer
) : SurveyPresenter() {

  private val disposables = CompositeDisposable()

  /**
   * Creates an [Observable] that is a pipeline of login the user and updating the surveys data to
   * represent login state
   */
  private fun loginIntent(view: SurveyView): Observable<PartialSurveyViewState.Login> =
    // Filter loading state, only interested in presenting login when the state is `true`
    view.observeLoading()
      .filter { it }
      .map { PartialSurveyViewState.Login() }

  /**
   * Creates an [Observable] that is a pipeline of loading all relevant surveys for a
   * [LinkedObjectViewModel] from the [view] and transform the result into state that is pushed to
   * be rendered in the [view]
   */
  private fun loadingIntent(view: SurveyView): Observable<PartialSurveyViewState> {
    // This one Observable is merged in bindIntents and subscribed again by submitIntent after each
    // successful submit.
    return view.observeLinkedObjects()
      // Replay the latest event item so that the user can login correctly
      .replay(1)
      .autoConnect(1) { disposables.add(it) }
      .flatMap { linkedObject ->

        // Map the logged in state to fetching surveys
        loginInteractor.observeLoggedIn()
          .flatMap {

            // Load the surveys when logged in, otherwise present the login state
            if (it) {
              // flatMap keeps earlier loads running; a later logged-in emission adds another load
              // rather than replacing it.
              loadSurveyIntent(linkedObject)
            } else {
              Observable.just(PartialSurveyViewState.Login())
            }
          }
      }
  }

  override fun attachView(view: SurveyView) {
    super.attachView(view)
    // Must follow super.attachView so view is set; otherwise bindIntents binds nothing.
    bindIntents()
  }

  override fun detachView() {
    super.detachView()
    disposables.clear()
  }

  /**
   * Creates an [Observable] that merges the repository update results with the surveys related to
   * [model], starting with the loading state
   */
  private fun loadSurveyIntent(model: LinkedObjectViewModel): Observable<PartialSurveyViewState> {
    // Store and update data input with the relevant survey query
    // Every time the use case runs the store will invoke a refresh operation of data

    // Listen to local changes and retrieve initial data
    // 1) Server call to fetch data if applicable
    // 2) Local call to retrieve data by query
    val updateRepositoryUseCase = component.updateRepositoryUseCase()
    val relatedSurveys = component.relatedSurveysUseCase().getSurveys(model.run {
      LinkedObjectDTO(
        type = type,
        id = id
      )
    })

    // Shared between the update results and the local query
    val remote = updateRepositoryUseCase.updateRepository()
        .publish()
        .autoConnect(2)

    // remote uses autoConnect(2), so the update starts only once both this branch and the merge's
    // remote branch subscribe; dropping either leaves it unstarted.
    val local = remote.ignoreElements().andThen(relatedSurveys)

    return Observable.merge(remote.toObservable(), local)
        .map {
          when (it) {
            is SurveyResultDTO.Success -> it.toDataState()
            is SurveyResultDTO.Error -> {
              // A null reason becomes a generic exception, so every Error state carries a
              // throwable.
              it.reason
                  ?.let { e -> PartialSurveyViewState.Error(e) }
                  ?: PartialSurveyViewState.Error(SurveyPresentationException("Unable to retrieve surveys from RelatedSurveyUseCase", Throwable()))
            }
          }
        }
        // Initial state is that of the loading state
        .startWith(PartialSurveyViewState.Loading())
  }

  /**
   * Creates an [Observable] that is a pipeline of submitting surveys to the server and handling the
   * state of commands once published
   */
  private fun submitIntent(
    view: SurveyView,
    loadingIntent: Observable<PartialSurveyViewState>
  ): Observable<PartialSurveyViewState> {
    // Publish then connect once both subscribers are attached using autoConnect
    // - The first is processed to render submit/errors
    // - The second listens to successful submits to execute a fetch and render initial state
    val submitSurveyUseCase = component.submitSurveyUseCase()

    // autoConnect(2) waits for both the map branch below and the mergeWith branch; observeSubmits
    // is not subscribed until both attach.
    val submitResults = view.observeSubmits()
        .map { transformer.toSubmitDTO(it) }
        .flatMap { submitSurveyUseCase.submit(it) }
        .publish()
        .autoConnect(2)

    // Let the submit result flow, ignoring any process of a reFetch

    return submitResults
        .map {
          when (it) {
            is SubmitResultDTO.Success -> {
              // Only successful submits re-run loadingIntent, which restarts with Loading before
              // the refreshed data.
              PartialSurveyViewState.Submit(it.submitSurveyDTO.run {
                transformer.toSubmitViewModel(this)
              })
            }
            is SubmitResultDTO.Error -> {
              PartialSurveyViewState.Error(
                SurveyPresentationException(
                  "Unable to submit survey to SubmitSurveyUseCase",
                  it.reason
                )
              )
            }
          }
        }
        // Listen to successful submits and switch to loading intent
        .mergeWith(
            submitResults.filter { it is SubmitResultDTO.Success }
                .switchMap { loadingIntent }
        )
  }

  /**
   * Creates an [Observable] that indicates that a user has answered a survey question and is
   * reflected by the state of the view
   */
  private fun saveAnswerIntent(view: SurveyView): Observable<PartialSurveyViewState.Answer> {
    val saveAnswerUseCase = component.saveAnswerUseCase()

    return view.observeAnswers()
        .flatMap {
          // A null from toAnswerDTO drops the answer without emitting anything.
          transformer.toAnswerDTO(it)
              ?.let { saveAnswerUseCase.saveAnswer(it).toObservable() }
              ?: Observable.empty()
        }
        .filter { it is AnswerResultDTO.Success }
        .cast(AnswerResultDTO.Success::class.java)
        .flatMap {
          // A null view model is dropped, so only answers that convert reach the state.
          it.answer.let<AnswerDTO<*>, Observable<AnswerViewModel<*>>?> {
            transformer.toAnswerViewModel(it)
                ?.let { viewModel -> Observable.just(viewModel) }
          } ?: Observable.empty()
        }
        .map { PartialSurveyViewState.Answer(it, transformer) }
  }

  fun bindIntents() {
    view?.let { surveyView ->
      // Create inputs from first relevant Survey question
      val loading = loadingIntent(surveyView)
      val login = loginIntent(surveyView)
      val answer = saveAnswerIntent(surveyView)
      // submit gets the same loading stream so a successful submit reloads surveys.
      val submit = submitIntent(surveyView, loading)

      // Starts as loading, so the first render shows loading before any intent emits.
      val initialState = SurveyViewState(loading = true)

      // Each partial state reduces onto the previous full state; equal consecutive states are not
      // rendered again.
      val disposable = Observable.merge(loading, login, answer, submit)
          .scan(initialState) { previousViewState, stateItem -> stateItem.reduce(previousViewState) }
          .distinctUntilChanged()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            // view may be null by the time an item reaches the main thread.
            view?.render(it)
          }, {
            // The stream ends after an error, so no further states arrive until bindIntents runs
            // again.
            view?.render(SurveyViewState(error = it))
          })

      disposables.add(disposable)
    }
  }

  private fun SurveyResultDTO.Success.toDataState(): PartialSurveyViewState {
    // An empty survey list gives the Empty state, never Data with an empty list.
    return transformer
        .toSurveyItemViewModels(surveys)
        // If there are no surveys then this is an empty
        .takeIf { it.isNotEmpty() }?.let { PartialSurveyViewState.Data(it) }
        ?: PartialSurveyViewState.Empty()
  }
}
