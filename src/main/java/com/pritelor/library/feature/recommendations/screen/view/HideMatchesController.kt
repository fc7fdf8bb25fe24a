/*
 * Lets the user multi-select match views with a long press, hide the selected ones in one batch,
 * and rate a single match from a dialog. A long press starts a contextual action mode, and while
 * it is active, clicks and rating taps toggle selection instead of opening the match or the rating
 * dialog. The delete action reports each selected match to analytics, sends the batch to the hide
 * use case on the io scheduler and emits true on hideObservable when that completes. Rating
 * outcomes appear as snackbars on the held activity, and release is meant for teardown.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.app.Activity
import android.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.pritelor.analytics.AnalyticsManager
import com.pritelor.analytics.events.GenericAnalyticEvent
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationRatingNotSupportedException
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

class HideMatchesController(private val component : RecommendationsScreenComponent, private val matchViewModelFactory : MatchViewModelFactory, private val analyticsManager : AnalyticsManager, private val apiSource : String?, nav : Nav, activity : Activity?) {

    // DATA

    private val navSource = nav.screenName

    /**
     * Holds the MatchView instances currently activated. Each view appears at most once, and the
     * set is emptied when action mode ends.
     */
    private val selectedMatches = HashSet<MatchView>()

    private var actionMode : ActionMode? = null

    /**
     * Only an AppCompatActivity can start a support action mode here. Any other activity, or null,
     * yields an empty reference, so no action mode starts and the dialogs and snackbars are
     * skipped.
     */
    private val activityRef : WeakReference<out AppCompatActivity> = if(activity == null || activity !is AppCompatActivity) {
        WeakReference<AppCompatActivity>(null)
    } else {
        WeakReference(activity)
    }

    private val disposables = CompositeDisposable()

    /**
     * A BehaviorSubject replays the latest value to each new subscriber of hideObservable.
     */
    private val hideSubject : BehaviorSubject<Boolean> = BehaviorSubject.create()

    val hideObservable : Observable<Boolean> get() = hideSubject

    // PROPERTIES

    private val actionModeCallback : ActionMode.Callback = object : ActionMode.Callback {

        override fun onActionItemClicked(mode: ActionMode, item : MenuItem) : Boolean {
            if(item.itemId == R.id.menu_item_delete) {
                // Copies the models out of the selection before the mode finishes, because
                // onDestroyActionMode clears selectedMatches.
                val toRemove = ArrayList<MatchViewModel>(selectedMatches.size).let {
                    for(view in selectedMatches) {
                        it.add(view.match)
                    }
                    it
                }

                toRemove.forEach {
                    analyticsManager.trackEvent(GenericAnalyticEvent(navSource, "Hide Match", it.title))
                }

                hideMatches(toRemove)

                // Ending the mode runs onDestroyActionMode, which deactivates the views and
                // empties the selection.
                actionMode?.finish()
                return true
            }
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            for(layout in selectedMatches) {
                layout.isActivated = false
            }
            selectedMatches.clear()
        }

        override fun onCreateActionMode(mode: ActionMode, menu : Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_delete, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu : Menu): Boolean {
            // Returning false tells the framework the menu was not changed.
            return false
        }
    }

    // LISTENERS

    val longClickListener = object : View.OnLongClickListener {

        override fun onLongClick(view: View): Boolean {
            var ret = false

            // Only the first long press starts action mode. Later ones return false and leave the
            // selection as it is.
            if(actionMode == null) {
                actionMode = activityRef.get()?.startSupportActionMode(actionModeCallback)
                toggleSelection(view)
                ret = true
            }

            return ret
        }
    }

    val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Outside action mode the click goes to the view's own handler, so the view passed in
            // must be a MatchView.
            if(actionMode != null) {
                toggleSelection(view)
            } else {
                (view as MatchView).onClick(view)
            }
        }
    }

    val ratingClickListener = object : MatchView.OnRatingClickListener {
        override fun onRatingClick(matchView: MatchView) {
            if(actionMode != null) {
                toggleSelection(matchView)
            } else {
                showRatingDialog(matchView.match)
            }
        }
    }

    // LIFECYCLE

    fun release() {
        activityRef.clear()
        selectedMatches.clear()
        // Unlike clear in finishActionMode, dispose makes the container dispose anything added
        // later at once, so rating requests made after release are dropped.
        disposables.dispose()
    }

    fun finishActionMode() {
        actionMode?.let {
            it.finish()
            actionMode = null
        }

        // Clearing cancels pending rating requests but keeps the container usable for new ones.
        disposables.clear()
    }

    private fun toggleSelection(view: View) {
        view.isActivated = !view.isActivated
        (view as MatchView).let {
            // add returns false when the view is already selected, so a second toggle removes it,
            // while the activated flag flips in step.
            if(!selectedMatches.add(it)) {
                selectedMatches.remove(it)
            }
        }
    }

    private fun hideMatches(ids : List<MatchViewModel>) {
        // There is no observeOn, so the completion runs on the io scheduler and hideObservable
        // emits off the main thread. This subscription is not added to disposables, so neither
        // finishActionMode nor release cancels it.
        component.appComponent.hideRecommendationsUseCase.hideRecommendations(matchViewModelFactory.toRecommendationDTOs(ids))
            .subscribeOn(Schedulers.io())
            .subscribe(Action{
                hideSubject.onNext(true)
            }, Consumer { _ ->
                // A failed hide emits nothing.
            })
    }

    private fun showRatingDialog(matchViewModel: MatchViewModel) {
        // Shows nothing when the model has no DTO or the activity is gone. The neutral button only
        // dismisses the dialog.
        matchViewModelFactory.toRecommendationDTO(matchViewModel)?.let { dto ->
            activityRef.get()?.let {
                val semantics = component.semantics
                AlertDialog.Builder(it)
                    .setTitle(semantics.ratingAlertTitle)
                    .setMessage(semantics.ratingAlertMessage)
                    .setPositiveButton(semantics.ratingPositiveButtonText) { _, _ -> submitRating(dto, true) }
                    .setNegativeButton(semantics.ratingNegativeButtonText) { _, _ -> submitRating(dto, false) }
                    .setNeutralButton(semantics.ratingCancelButtonText, null)
                    .show()
            }
        }
    }

    private fun submitRating(matchViewModel: RecommendationDTO, liked: Boolean) {
        // Results are observed on the main thread because both handlers show snackbars.
        disposables.add(component.appComponent.ratingUseCase.rate(apiSource, matchViewModel, liked)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( Action { showResultMessage(liked) }, Consumer { t ->
                    if(t is RecommendationRatingNotSupportedException) {
                        // A source without rating support gets this fixed text instead of the
                        // semantics failure message.
                        showLongMessage("The ratings feature is not supported by this source")
                    } else {
                        showLongMessage(component.semantics.ratingNotSuccessfulMessage)

                    }
                }))
    }

    private fun showResultMessage(liked: Boolean) {
        activityRef.get()?.let {
            val message = if(liked) {
                component.semantics.ratingPositiveConfirmationMessage
            } else {
                component.semantics.ratingNegativeConfirmationMessage
            }

            // Each step in the chain is null-safe, so a missing snackbar builder shows nothing.
            AlertUtil.newSnackbarBuilder(it)?.setText(message)?.setDuration(IAlertBuilder.Duration.SHORT) ?.show()
        }
    }

    private fun showLongMessage(message : String) {
        activityRef.get()?.let {
            AlertUtil.newSnackbarBuilder(it)?.setText(message)?.setDuration(IAlertBuilder.Duration.LONG) ?.show()
        }
    }
}
