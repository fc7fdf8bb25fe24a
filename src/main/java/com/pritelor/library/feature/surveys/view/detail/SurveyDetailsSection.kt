/*
 * Adds a one-row entry to an object's details page that links to the surveys screen for that
 * object. Building the view fills in an icon and texts from the surveys screen config and sets a
 * click target whose path is the screen title and whose query carries the object's type and id. It
 * also starts a background lookup for related surveys. When the lookup finishes, the flag it sets
 * drives getStatus, and the host view is asked to refresh visibility. hide ends any lookup that is
 * still running.
 */
package com.pritelor.library.feature.surveys.view.detail

import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.model.Product
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyResultDTO
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Reflect
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The details section to display survey information for a data object.
 *
 */
class SurveyDetailsSection(sectionInfo: Cursor, view: DetailsView, dataObject: DataObject):
    DetailsSectionImpl(sectionInfo, view, dataObject) {

    /**
     * Holds every lookup started by createSectionView. hide clears it instead of disposing it, so
     * later lookups can still be added.
     */
    private val disposables = CompositeDisposable()
    /**
     * Starts false, so for a signed-in attendee the row stays hidden until a lookup reports a
     * non-empty Success.
     */
    private val surveysFound = AtomicBoolean(false)

    override fun createSectionView(parent: ViewGroup): View {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.row_2lines, parent, false)
        val thumbnail = root.findViewById<ImageView>(R.id.thumbnail)
        val title = root.findViewById<TextView>(R.id.title)
        val subtitle = root.findViewById<TextView>(R.id.subtitle)
        val screen = Product.getInstance().getScreenComponent(SurveysComponent::class.java)
        val appComponent = Product.getInstance().getAppComponent(SurveysAppComponent::class.java)
        // The type and id become the link's query string, so an object with id 42 gives
        // "obj_types=<canonical type>&id=42" on the survey screen path, as SurveyFragment reads it.
        val od = LinkedObjectDTO(dataObject.canonicalType, dataObject.objectId.toString())
        val uri = Uri.Builder().path(screen.title)
            .appendQueryParameter("obj_types", od.type)
            .appendQueryParameter("id", od.id)
            .build()
        val nav = Nav(uri)

        thumbnail.setImageDrawable(Reflect.getDrawable(parent.context, R.drawable.ic_surveys_details))
        thumbnail.visibility = View.VISIBLE
        title.text = screen.createScreenConfig().detailsSectionTitle()
        subtitle.text = screen.createScreenConfig().detailsSectionSubtitle()
        root.setOnClickListener { ReplaceInfoUtil.handleNav(nav) }
        // Runs on each createSectionView call. Every subscription is added to disposables and ends when
        // hide is called.
        checkForSurveys(appComponent, od)
        return root
    }

    override fun hide() {
        super.hide()
        disposables.clear()
    }

    private fun checkForSurveys(component: SurveysAppComponent, linkedObj: LinkedObjectDTO) {
        val useCase = component.relatedSurveysUseCase()
        // filter followed by firstElement yields at most one item: the first Success holding
        // surveys. If the stream completes with no such item, neither consumer runs and the flag
        // keeps its previous value. An error sets it to false.
        disposables.add(useCase.getSurveys(linkedObj)
            .filter{ it is SurveyResultDTO.Success && !it.surveys.isEmpty() }
            .firstElement()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { setSurveysFound(true) },
                Consumer { setSurveysFound(false) }))
    }

    /**
     * The flag is set first, so the updateVisibility call that follows sees the new status. If no
     * view is attached, only the flag changes.
     */
    private fun setSurveysFound(found: Boolean) {
        surveysFound.set(found)
        view?.run { this@SurveyDetailsSection.updateVisibility() }
    }

    // Hidden for signed-in attendees until related surveys have been found.
    override fun getStatus(): DetailsSection.Status {
        return AttendeeApi.getInstance().run {
            // Without a sync account the row is always visible, whatever the lookup returned.
            if (hasSyncAccount() && !surveysFound.get())
                DetailsSection.Status.HIDDEN
            else
                DetailsSection.Status.VISIBLE
        }
    }

    companion object
}
