package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pritelor.library.feature.filters.view.FilterView
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import io.apptik.widget.MultiSlider
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import kotlin.math.max
import kotlin.math.min
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/**
 * Implements a subclass of [FrameLayout] that provides a facility for displaying a two-points
 * slider that allows the user to select a time range within a day.
 *
 * Values are represented by minutes-from-the-beginning-of-day, so that a client class should be aware
 * of this when modelling this value range.
 */
open class TimeSliderFilterView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterView {

  protected open lateinit var slider: MultiSlider

  protected open lateinit var valueText: TextView

  protected lateinit var semantics: FilterSemantics

  protected open val selectionSubject = BehaviorSubject.create<Any>()

  protected open lateinit var sliderRange: IntRange

  protected open val today: ZonedDateTime = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS)

  override val selectionOutput: Observable<Any>
    get() = selectionSubject

  override val view: View
    get() = this

  override fun bind(
    title: String,
    semantics: FilterSemantics,
    theme: FilterTheme,
    sourceData: Any,
    extra: Any?
  ) {
    // Any other source type leaves the view unbound.
    if(sourceData !is IntRange) {
      return // Not something we can use
    }

    sliderRange = sourceData
    this.semantics = semantics

    val view = LayoutInflater.from(context).inflate(R.layout.slider_filter, this, true)
    slider = findViewById(R.id.ms_filter)
    valueText = view.findViewById(R.id.tv_filter_value)

    val titleText = this.findViewById<TextView>(R.id.tv_title)
    titleText?.run {
      text = title
      setTextColor(theme.getSectionTitleTextColor())
    }

    slider = this.findViewById(R.id.ms_filter)
    slider.max = sliderRange.last
    slider.min = sliderRange.first
    visibility = View.VISIBLE

    slider.setOnThumbValueChangeListener { multiSlider, _, _, _ ->
      val range = IntRange(multiSlider.getThumb(0).getValue(), multiSlider.getThumb(1).getValue())

      // Update value label with scheduled time
      valueText.text = formatRange(range.first, range.last)

      // Slider bounds map to the start and the end of the day
      val from = if(range.first != slider.min) range.first else 0
      // A thumb resting on a slider bound widens the emitted range to the edge of the day. For
      // example, with bounds 480..1200 and thumbs at 480 and 1200, the output is 0..1440 (24*60),
      // while the label still shows the thumb values.
      val to = if(range.last == slider.max) 24*60 else range.last

      // This emits on every thumb move, and the subject replays the last range to new subscribers.
      selectionSubject.onNext(IntRange(from, to))
    }

    // Style views
    valueText.setTextColor(theme.getTimeSliderFontColor())
    slider.getThumb(0).apply {
      this.setThumb(theme.getSliderThumbDrawable(context))
    }

    slider.getThumb(1).apply {
      this.setThumb(theme.getSliderThumbDrawable(context))
    }

    slider.run {
      setTrackDrawable(theme.getSliderTrackDrawable(context))
      getThumb(1).setRange(theme.getSliderRangeDrawable(context))
      getThumb(0).setRange(theme.getSliderTrackDrawable(context))
      setBackground(null)
    }
  }

  override fun setValue(newValue: Any) {
    if(newValue !is IntRange) {
      return // Not something we can use
    }

    // Values outside the slider range are clamped. For example, with range 480..1200, setting
    // 0..1440 places the thumbs at 480 and 1200.
    val constrainedStart = max(sliderRange.first, newValue.first)
    val constrainedEnd = min(sliderRange.last, newValue.last)
    slider.getThumb(1).setValue(constrainedEnd)
    slider.getThumb(0).setValue(constrainedStart)

    valueText.text = formatRange(constrainedStart, constrainedEnd)
  }

  /**
   * Formats the range of time using the user's time format settings as a reference,
   * highlighting the text placed between the start and end times.
   */
  protected open fun formatRange(start: Int, end: Int): Spanned {
    val startStr = formatTime(start)
    val endStr = formatTime(end)
    val str = SpannableString(String.format(semantics.temporalFilterSubtitle, startStr, endStr))

    val ampmStyle = ForegroundColorSpan(ContextCompat.getColor(context, R.color.filters_dark_gray))
    // The span starts right after the start time and spans the template with empty arguments, so
    // it assumes the start time comes first. For example, with "%s to %s" and "9:00 AM" (7 chars),
    // " to " covers 7..11.
    val start = startStr.length
    val end = start + String.format(semantics.temporalFilterSubtitle, "", "").length

    str.setSpan(ampmStyle, start, end, 0)
    return str
  }

  protected open fun formatTime(minutes: Int): String {
    // Format time according to device locale
    val pattern = (android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat)
        .toPattern()
    // Minutes are offset from midnight of the construction day in the device's 12- or 24-hour
    // pattern, so 570 formats as 9:30.
    return today.plusMinutes(minutes.toLong()).format(DateTimeFormatter.ofPattern(pattern))
  }

  companion object
}
