/*
 * Shows venues in a RecyclerView, with an optional header row at position 0 that holds a
 * current-location title and the number of matching venues. setData replaces the source list, and
 * the Filter builds a matching copy in the background. publishResults copies that result into
 * filteredItems, which is the only list that rows, the count and getItem read. Row clicks and
 * count changes are reported through listener.
 */
package com.pritelor.deepmaps.view.venue

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.deepmaps.DefaultDeepMapConfig
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.data.venue.VenueObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.ImageUtil

internal class VenueSelectAdapter constructor(
    private val context: Context,
    private val items: MutableList<VenueObject>,
    private val showHeader: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    companion object

    /**
     * onItemClick receives the raw adapter position, including the header offset and position 0
     * for the header itself, so callers should map it through getItem.
     */
    interface VenueSelectListener {
        fun onItemClick(view : View, position : Int)
        fun onCountChanged(count : Int)
    }

    var listener : VenueSelectListener? = null

    /**
     * Stays empty until the filter has published once, so before that the item count is only the
     * header (1) or 0.
     */
    private val filteredItems: MutableList<VenueObject> = mutableListOf()
    private val config: DefaultDeepMapConfig = DefaultDeepMapConfig()
    /**
     * Lazy, so every getFilter call returns the same Filter; Android runs performFiltering on a
     * worker thread and publishResults on the UI thread.
     */
    private val venueFilter: Filter by lazy {
        object : Filter() {

            override fun performFiltering(constraint: CharSequence): FilterResults {

                val charString = constraint.toString()
                // Copies the items under the same lock that setData uses, so a concurrent setData
                // cannot change the list while it is being iterated.
                val snapshot = synchronized(items) { items.toList() }

                val filteredList = mutableListOf<VenueObject>()
                // An empty constraint keeps every venue, in its original order.
                if (charString.isEmpty()) {
                    filteredList.addAll(snapshot)
                } else {
                    for (venue in snapshot) {
                        // Case-insensitive substring match on the name or the subtitle, e.g.
                        // "MALL" matches a venue named "City Mall".
                        if (venue.name.lowercase().contains(charString.lowercase()) ||
                            venue.subtitle.lowercase().contains(charString.lowercase())) {
                            filteredList.add(venue)
                        }
                    }
                }

                return FilterResults().apply { values = filteredList }
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                filteredItems.clear()
                // Expects values to be a List; any element that is not a VenueObject is dropped.
                filteredItems += (results.values as List<*>).filterIsInstance<VenueObject>()
                notifyDataSetChanged()
                // The reported count excludes the header row.
                listener?.onCountChanged(filteredItems.size)
            }
        }
    }

    override fun getFilter(): Filter {
        return venueFilter
    }

    override fun getItemCount(): Int {
        // e.g. 5 filtered venues with the header shown gives 6 rows.
        return filteredItems.size + if (showHeader) 1 else 0
    }

    /**
     * 0 marks the header and 1 marks a venue row; onCreateViewHolder relies on exactly these two
     * values.
     */
    override fun getItemViewType(position: Int): Int {
        return if (showHeader && position == 0) {
            0
        } else {
            1
        }
    }

    inner class HeaderViewHolder constructor(view : View): RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val count: TextView = view.findViewById(R.id.tv_count)
        private val location: RelativeLayout = view.findViewById(R.id.rl_current_location)

        init {
            // Colours and text sizes are applied once, when the holder is created, not on each
            // bind.
            title.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_list_view_current_location_text_color))
            title.textSize = Theme.getDimension("deepmaps_venue_select_current_loc_text_size", R.dimen.deepmaps_venue_select_current_loc_text_size).toFloat()
            count.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_select_view_count_text_color))
            count.textSize = Theme.getDimension("deepmaps_venue_select_item_count_text_size", R.dimen.deepmaps_venue_select_item_count_text_size).toFloat()
            location.setOnClickListener {
                // adapterPosition is read at click time, so it reflects the holder's current
                // position rather than the one it had when it was created.
                listener?.onItemClick(view, adapterPosition)
            }
        }
    }


    inner class ItemViewHolder constructor(view : View): RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val subtitle: TextView = view.findViewById(R.id.tv_subtitle)
        val icon: ImageView = view.findViewById(R.id.iv_icon)

        init {
            title.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_list_view_cell_title_text_color))
            title.textSize = Theme.getDimension("deepmaps_venue_select_title_text_size", R.dimen.deepmaps_venue_select_title_text_size).toFloat()
            subtitle.setTextColor(Theme.getColor(context, R.color.deepmaps_venue_list_view_cell_subtitle_text_color))
            subtitle.textSize =  Theme.getDimension("deepmaps_venue_select_subtitle_text_size", R.dimen.deepmaps_venue_select_subtitle_text_size).toFloat()
            view.setOnClickListener {
                listener?.onItemClick(view, adapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // With the header shown, position 3 maps to filteredItems[2].
            val item = getItem(position)
            holder.title.text = item.name
            holder.subtitle.text = item.subtitle
            val populateImageView = ImageUtil.PopulateImageView.create(
                holder.icon,
                item.imageUrl
            )
            // The placeholder is set before load, so it is in place while the image is fetched or
            // if the load fails.
            populateImageView.setPlaceholder(R.drawable.placeholder_generic_venue)
            populateImageView.load()
        } else if (holder is HeaderViewHolder) {
            holder.title.text = config.getVenueListCurrentLocationTitle()
            // The count both selects the plural form and fills the number in the string.
            holder.count.text = context.resources.getQuantityString(
                R.plurals.deepmaps_venue_select_results_count,
                filteredItems.size,
                filteredItems.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.venue_select_header_item, parent, false)
                HeaderViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.venue_select_list_item, parent, false)
                ItemViewHolder(view)
            }
            else -> {
                // Only reached for a view type that getItemViewType never returns.
                throw IllegalStateException("Unknown viewType")
            }
        }
    }

    fun setData(data : List<VenueObject>) {
        // Compares by contents, so passing a list equal to the current one does nothing.
        if (items != data) {
            synchronized(items) {
                items.clear()
                items.addAll(data)
            }
            // Does not re-run the filter; the shown rows still come from filteredItems until
            // getFilter().filter is called again.
            notifyDataSetChanged()
        }
    }

    // The adapter position is offset by one when the header row is shown
    fun getItem(position: Int) : VenueObject {
        return filteredItems[position - if (showHeader) 1 else 0]
    }

}
