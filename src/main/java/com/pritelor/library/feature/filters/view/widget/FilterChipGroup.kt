package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.pritelor.library.feature.filters.view.theme.FilterTheme
import com.pritelor.library.feature.schedule.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.selbero.azimov.util.CustomFont
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * An extension of [ChipGroup] to bind data and listen to selection events.
 */
open class FilterChipGroup constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : ChipGroup(context, attrs, defStyleAttr) {

  /**
   * Holds theming information assigned to chips added via [addItem].
   *
   * Remember to set the theme *before* adding any chip.
   */
  var theme: FilterTheme? = null

  /**
   * Holds selection events originated internally for each Chip added via [addItem]
   */
  protected val selectionSubject = BehaviorSubject.create<Pair<String, Boolean>>()

  /**
   * Keeps track of the child Chips added via [addItem]
   */
  protected val chipList = mutableListOf<Chip>()

  /**
   * New subscribers immediately receive the latest (id, checked) pair emitted by any chip, not
   * only later changes.
   */
  val selectionOutput: Observable<Pair<String, Boolean>> = selectionSubject

  /**
   * @see selectionOutput
   */
  open fun addItem(id: String, name: String): Chip {
    val chip = createChip()
    chip.text = name
    // The theme is read only when a chip is created, so setting it later leaves existing chips
    // unstyled.
    theme?.run {
      chip.setTextColor(getPillTextColors())
      chip.setChipBackgroundColor(getPillBackgroundColors())
      chip.chipStrokeColor = getPillBorderColors()
    }

    CustomFont.getInstance(context).applyCustomFont(chip)
    addView(chip)
    // Only chips added here are counted by getCheckedCount, not other children of the group.
    chipList.add(chip)
    // RxBinding's checkedChanges emits the current state on subscription, so every added chip
    // pushes its initial (id, checked) pair at once.
    RxCompoundButton.checkedChanges(chip)
        .map { Pair(id, it) }
        .subscribe(selectionSubject)
    return chip
  }

  protected open fun createChip() : Chip {
    return LayoutInflater.from(context)
      .inflate(R.layout.chip_filter, this, false) as Chip
  }

  open fun getCheckedCount(): Int {
    return chipList.count { it.isChecked }
  }
}
