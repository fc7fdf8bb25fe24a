/*
 * Shows the current level's symbol and, when tapped, opens a popup list of levels. Picking a level
 * other than the current one updates the label and emits that level. Each open from a closed popup
 * also emits the current level on a separate stream. `bind` must run before `selectedLevel` is
 * assigned and before the popup is shown, since both the label and the adapter read `config` and
 * `levelText`. `setLevels` creates the popup and its click handling, so the control does nothing
 * when tapped until a level list different from the previous one arrives.
 */
package com.pritelor.deepmaps.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.R
import com.selbero.azimov.model.Theme
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList

class LevelSelector @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Assigning only refreshes the label and never emits on `observable`; only popup picks emit.
     */
    var selectedLevel: Int = 0
        set(value) {
            field = value
            updateLevelText(value)
        }
    /**
     * Emits only when the user picks a level different from the current one.
     */
    val observable: Observable<Int>
        get() = selectionSubject
    private val selectionSubject = PublishSubject.create<Int>()

    /**
     * Exposed as the subject type itself, so holders can also push values into it.
     */
    val onOpenObservable: PublishSubject<Int>
        get() = openSubject
    private val openSubject = PublishSubject.create<Int>()

    /**
     * Starts empty. `setLevels` compares lists by content, so passing an equal list, even as a new
     * instance, causes no rebuild.
     */
    private var levels: List<Int> = ArrayList()

    private lateinit var levelText: TextView
    private lateinit var config: DeepMapConfig

    fun setLevels(levels: List<Int>) {
        if (levels != this.levels) {
            this.levels = levels
            rebuildPopup()
        }
    }

    fun bind(config: DeepMapConfig) {
        this.config = config
        // The layout is inflated with attachToRoot set to true, so its children are added to this
        // layout; calling `bind` twice would add a second copy.
        LayoutInflater.from(context).inflate(R.layout.map_level_selector, this, true)
        levelText = findViewById<TextView>(R.id.txt_level)
        levelText.setTextColor(Theme.getColor(context, R.color.deepmaps_bottom_bar_text_color))
        findViewById<ImageView>(R.id.up_arrow).setColorFilter(Theme.getColor(context, R.color.deepmaps_level_selector_label_color))

    }

    private fun updateLevelText(level: Int) {
        levelText.text = config.getLevelSymbol(level)
    }

    /**
     * Each rebuild creates a fresh adapter, RecyclerView and PopupWindow, and replaces this view's
     * click listener, so only the newest popup can be opened.
     */
    private fun rebuildPopup() {
        val popupAdapter = PopupRecyclerViewAdapter(context, levels)
        val recyclerView = LayoutInflater.from(context).inflate(R.layout.level_selector_popup, this, false) as RecyclerView
        recyclerView.adapter = popupAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Use the smaller between the number of list items and maxHeight
        recyclerView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val measuredHeight = recyclerView.measuredHeight
        val maxHeight = resources.getDimension(R.dimen.deepmaps_level_select_max_height).toInt()
        // The height is capped at the max-height dimension. For example, a list measuring 600px
        // against a 400px cap gives a 400px popup that scrolls, while a 200px list keeps 200px.
        val calculatedHeight = if (measuredHeight > maxHeight) maxHeight else measuredHeight

        // The popup is focusable and also dismisses on outside touches, so tapping outside it
        // closes it.
        val popupWindow = PopupWindow(recyclerView, LayoutParams.WRAP_CONTENT, calculatedHeight, true)
        popupWindow.isOutsideTouchable = true

        popupAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The position indexes the property `levels`, which is the same list the adapter
                // was built with, because every change to it triggers a rebuild.
                val level = levels[position]
                // Picking the level that is already selected only closes the popup, with no
                // emission.
                if (selectedLevel != level) {
                    selectedLevel = level
                    emitSelection(level)
                }
                popupWindow.dismiss()
            }
        })

        val horizontalMargin = resources.getDimension(R.dimen.deepmaps_level_select_horizontal_margin).toInt()

        setOnClickListener {
            // The open event fires only when the popup is not already showing, so repeated taps
            // while it is open emit nothing.
            if (!popupWindow.isShowing) {
                openSubject.onNext(selectedLevel)
            }
            // Refreshes the highlight, because `selectedLevel` may have changed since the popup
            // was last shown.
            popupAdapter.notifyDataSetChanged()
            // With END gravity, the popup is shifted left by the list's measured width plus the
            // margin. For example, a width of 300 and a margin of 16 give an x offset of -316.
            PopupWindowCompat.showAsDropDown(popupWindow, this, -recyclerView.measuredWidth - horizontalMargin, 0, Gravity.END)
        }
    }

    private fun emitSelection(level: Int) {
        selectionSubject.onNext(level)
    }

    ///// ADAPTER ////
    inner class PopupRecyclerViewAdapter(private val context: Context, private val items: List<Int>) :
            RecyclerView.Adapter<PopupRecyclerViewAdapter.MyViewHolder>() {
        var itemClickListener: OnItemClickListener? = null
            private set
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // The label comes from `items`, but the highlight compares against the outer `levels`.
            // Both hold the same list for adapters built in `rebuildPopup`.
            holder.textView.text = config.getLevelLabel(items[position])
            if (levels[position] == selectedLevel) {
                // Selected item
                holder.textView.setTextColor(Theme.getColor(context, R.color.deepmaps_level_selector_selected_text_color))
                holder.textView.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_level_selector_selected_background_color))
            } else {
                holder.textView.setTextColor(Theme.getColor(context, R.color.deepmaps_level_selector_unselected_text_color))
                holder.textView.setBackgroundColor(Theme.getColor(context, R.color.deepmaps_level_selector_unselected_background_color))
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.level_item, viewGroup, false)
            return MyViewHolder(view)
        }

        /**
         * An inner class, so the click handler reads the adapter's current listener at tap time;
         * taps before a listener is set do nothing.
         */
        inner class MyViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            val textView: TextView = view as TextView

            init {
                textView.setOnClickListener {
                    if (itemClickListener != null) {
                        itemClickListener!!.onItemClick(textView, adapterPosition)
                    }
                }
            }
        }

        fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
            itemClickListener = mItemClickListener
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
