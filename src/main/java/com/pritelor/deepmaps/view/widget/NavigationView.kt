package com.pritelor.deepmaps.view.widget

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pritelor.deepmaps.DeepMapConfig
import com.pritelor.deepmaps.R
import com.pritelor.deepmaps.view.model.NavigationLocationViewModel
import com.pritelor.deepmaps.view.model.NavigationState
import com.pritelor.deepmaps.view.model.NavigationViewModel
import com.pritelor.deepmaps.view.navigation.NavigationDirectionFactory
import com.prisaza.dm.android.routing.MapRouteInfo
import com.prisaza.dm.android.routing.Route
import com.prisaza.dm.android.routing.Router
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Theme.getColor
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class NavigationView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr) {


    /**
     * The map component supplies route info for a model and draws the points of one route step.
     */
    interface NavigationMapView {
        fun showRoute(routePoints: List<Router.Point>)
        fun getRouteInfo(navigationViewModel: NavigationViewModel?): MapRouteInfo?
    }

    private lateinit var navigationView: NavigationMapView

    /**
     * The planner layout where navigation is prompted and direction selection is handled.
     */
    private lateinit var rlPlanningArea: RelativeLayout

    /**
     * The navigation layout where the directions are detailed and next and previous directions are requested.
     */
    private lateinit var rlNavigationArea: RelativeLayout

    /**
     * The view that displays the title in the navigation view (which changes).
     */
    private lateinit var tvTitle: TextView

    /**
     * The view which is the From: button and which shows the current location selected.
     */
    private lateinit var etFrom: EditText

    /**
     * The view which is the To: button and which shows the current location selected.
     */
    private lateinit var etTo: EditText

    /**
     * The view which displays estimated time and distance.
     */
    private lateinit var tvInfo: TextView

    /**
     * The button which starts navigation.
     */
    private lateinit var tvStart: TextView


    private lateinit var ivBack: ImageView

    private lateinit var ivTime: ImageView

    private lateinit var ivPreviousStep: ImageView

    private lateinit var ivNextStep: ImageView

    private lateinit var tvStepIndicator: TextView

    private lateinit var vpDirections: WrapContentHeightViewPager

    private lateinit var config: DeepMapConfig

    /**
     * The navigation view model currently active inside the view.
     */
    private var currentViewModel: NavigationViewModel? = null

    /**
     * A business logic class which can translate steps into messages.
     */
    private lateinit var navigationDirectionFactory: NavigationDirectionFactory

    /**
     * A subject used to emit an event when one of the EditText for To: or from: are tapped.
     * It emits true if "to" location was tapped and false if "from" location was tapped.
     */
    private val locationTapSubject = PublishSubject.create<Boolean>()

    /**
     * A subject used to emit an event when the user interaction with the view results in a state update of the navigation.
     */
    private val navigationUpdateSubject = PublishSubject.create<NavigationViewModel>()

    /**
     * @return The observable for emitting the location updates intent of the user (when the user taps the From: or To:
     * field and asks for a location change. The event emitted is true if "to" is changed and false otherwise.
     */
    fun getLocationTapObservable(): Observable<Boolean> = locationTapSubject

    /**
     * @return The observable for emitting navigation updates intent from the user.
     */
    fun getNavigationUpdateObservable(): Observable<NavigationViewModel> = navigationUpdateSubject

    /**
     * @return The current navigation view model inside the view.
     */
    fun getNavigationViewModel() = currentViewModel

    fun setMapInfo(navigationViewModel: NavigationViewModel) {
        // This is resolved through the map view given to init. It can be null, in which case
        // planning shows no time estimate.
        val routeInfo = navigationView.getRouteInfo(navigationViewModel)

        visibility = View.VISIBLE

        // The listener is rebound on every call so that Start always navigates with the latest
        // model passed here.
        tvStart.setOnClickListener { emitNavigate(navigationViewModel) }
        // we process the navigation state

        when (navigationViewModel.state) {
            NavigationState.PLANNING -> showPlanning(navigationViewModel, routeInfo)
            // NAVIGATE without route info leaves the previous area on screen, though the view
            // itself is still made visible above.
            NavigationState.NAVIGATE -> if (routeInfo != null) showNavigation(navigationViewModel, routeInfo)
            else -> {
                //ignored
            }
        }
    }

    /**
     * Allows the container using the view to inform the view about the model currently active inside it.
     */
    fun setNavigationViewModel(navigationViewModel: NavigationViewModel?) {
        // showNavigation compares against this value, so setting a model equal to the one shown
        // prevents the pager from being rebuilt.
        currentViewModel = navigationViewModel
    }

    /**
     * Shows the planning area with the selected locations and the route details.
     */
    private fun showPlanning(
        navigationViewModel: NavigationViewModel,
        routeInfo: MapRouteInfo?
    ) {
        // This is recorded so that a later NAVIGATE with a different model rebuilds the pager.
        currentViewModel = navigationViewModel
        rlPlanningArea.visibility = View.VISIBLE
        // INVISIBLE, rather than GONE, keeps the navigation area's space in the layout.
        rlNavigationArea.visibility = View.INVISIBLE
        tvTitle.text = context.resources.getString(R.string.deepmaps_navigation_view_title_directions)
        ivBack.visibility = View.GONE

        // A user location without a title is shown as the current-location text in bold italic.
        // Named places are shown in bold. Bold italic is also used for the empty placeholder.
        if (navigationViewModel.fromLocation?.location != null) {
            etFrom.setTypeface(
                etFrom.getTypeface(),
                if (navigationViewModel.fromLocation!!.isUserLoc && navigationViewModel.fromLocation!!.title == null) Typeface.BOLD_ITALIC else Typeface.BOLD
            )
            etFrom.setText(
                if (navigationViewModel.fromLocation!!.isUserLoc && navigationViewModel.fromLocation!!.title == null) context.getText(
                    R.string.deepmaps_navigation_view_current_location
                ) else navigationViewModel.fromLocation!!.title)
        } else {
            etFrom.setTypeface(etFrom.getTypeface(), Typeface.BOLD_ITALIC)
            etFrom.setText(context.getString(R.string.deepmaps_navigation_view_tap_to_edit))
        }

        if (navigationViewModel.toLocation?.location != null) {
            etTo.setTypeface(
                etTo.getTypeface(),
                if (navigationViewModel.toLocation!!.isUserLoc && navigationViewModel.toLocation!!.title == null) Typeface.BOLD_ITALIC else Typeface.BOLD
            )
            etTo.setText(
                if (navigationViewModel.toLocation!!.isUserLoc && navigationViewModel.toLocation!!.title == null) context.getText(
                    R.string.deepmaps_navigation_view_current_location
                ) else navigationViewModel.toLocation!!.title)
        } else {
            etTo.setTypeface(etTo.getTypeface(), Typeface.BOLD_ITALIC)
            etTo.setText(context.resources
                .getString(R.string.deepmaps_navigation_view_tap_to_edit))

        }


        // Start is enabled only when both endpoints resolve to an actual location. An endpoint
        // with no location shows the tap-to-edit placeholder.
        if (navigationViewModel.toLocation?.location != null && navigationViewModel.fromLocation?.location != null) {
            tvStart.setTextColor(getColor(context, R.color.deepmaps_navigation_view_navigate_button_text_color_normal))
            tvStart.setEnabled(true)
        } else {
            tvStart.setTextColor(getColor(context, R.color.deepmaps_navigation_view_navigate_button_text_color_disabled))
            tvStart.setEnabled(false)
        }

        if (routeInfo != null) {
            showRouteDetails(routeInfo)
        } else {
            // Without route info, the estimate text and clock icon are cleared.
            tvInfo.text = ""
            ivTime.visibility = View.GONE
        }
    }

    /**
     * Used to emit the NavigationState.PLANNING event to change the status to planning.
     * This can be triggered by an input received from the UI.
     */
    private fun emitPlanningState() {
        // Going back keeps both endpoints, resets the step to 0 and sets pan to true.
        navigationUpdateSubject.onNext(
            NavigationViewModel(
                currentViewModel?.toLocation,
                currentViewModel?.fromLocation,
                NavigationState.PLANNING,
                0,
                true
            )
        )
    }

    /**
     * Initializer used to pass the parameters measured at runtime to the view.
     */
    fun init(
        navigationMapView: NavigationMapView,
        navigationDirectionFactory: NavigationDirectionFactory,
        config: DeepMapConfig,
        fromFixed: Boolean = false
    ) {
        // This must run before any other method, since every view field is lateinit and is only
        // assigned here.
        this.config = config
        this.navigationDirectionFactory = navigationDirectionFactory
        this.navigationView = navigationMapView
        // inflate the views.
        LayoutInflater.from(context).inflate(R.layout.navigation_view, this, true)
        findViewById<RelativeLayout>(R.id.rl_top_bar)
            .setBackgroundColor(getColor(context, R.color.deepmaps_navigation_view_navigation_bar_color))

        // the planner layout where you choose the navigation points
        rlPlanningArea = findViewById(R.id.rl_planning_layout)
        rlPlanningArea.setBackgroundColor(getColor(context, R.color.deepmaps_navigation_view_background_color))

        // the navigation layout where you get the navigation data
        rlNavigationArea = findViewById(R.id.rl_navigation_layout)
        rlNavigationArea.setBackgroundColor(getColor(context, R.color.deepmaps_navigation_view_background_color))

        // the from button
        etFrom = findViewById(R.id.et_start)
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button. The tap
        // is reported as false for From.
        etFrom.setInputType(InputType.TYPE_NULL)
        etFrom.setOnClickListener { locationTapSubject.onNext(false) }
        etFrom.textSize =
            Theme.getDimension("deepmaps_navigation_view_text_size", R.dimen.deepmaps_navigation_view_text_size)
        etFrom.setTextColor(
            getColor(
                context,
                R.color.deepmaps_navigation_view_location_button_text_color
            )
        )
        etFrom.backgroundTintList =
            ColorStateList.valueOf(
                getColor(
                    context,
                    R.color.deepmaps_navigation_view_location_button_separator_color
                )
            )

        // the to button
        etTo = findViewById(R.id.et_end)
        etTo.setInputType(InputType.TYPE_NULL)
        // The tap is reported as true for To.
        etTo.setOnClickListener { locationTapSubject.onNext(true) }
        // When fromFixed is true, the To field is disabled and cannot be tapped.
        etTo.setEnabled(!fromFixed)
        etTo.textSize =
            Theme.getDimension("deepmaps_navigation_view_text_size", R.dimen.deepmaps_navigation_view_text_size)
        etTo.setTextColor(
            getColor(
                context,
                R.color.deepmaps_navigation_view_location_button_text_color
            )
        )
        etTo.backgroundTintList =
            ColorStateList.valueOf(
                getColor(
                    context,
                    R.color.deepmaps_navigation_view_location_button_separator_color
                )
            )

        // the title view
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.setTextColor(
            getColor(
                context,
                R.color.deepmaps_navigation_view_navigation_bar_text_color
            )
        )

        // the info view that shows the estimated time to get to destination
        tvInfo = findViewById(R.id.tv_time_details)
        tvInfo.setTextColor(
            getColor(
                context,
                R.color.deepmaps_navigation_view_estimation_label_text_color
            )
        )

        tvStart = findViewById(R.id.tv_start_button)
        // This is only the initial colour. showPlanning switches it between normal and disabled.
        tvStart.setTextColor(
            getColor(
                context,
                R.color.deepmaps_navigation_view_navigate_button_text_color_normal
            )
        )

        vpDirections = findViewById(R.id.vp_navigate_view)

        // if we click the back button, the planning should be shown
        ivBack = findViewById(R.id.iv_back_button)
        ivBack.setOnClickListener {
            // emit that we go back
            emitPlanningState()
        }
        ivBack.setColorFilter(getColor(context, R.color.deepmaps_navigation_view_button_tint_color))

        ivPreviousStep = findViewById(R.id.iv_previous_step)

        ivNextStep = findViewById(R.id.iv_next_step)

        tvStepIndicator = findViewById(R.id.tv_step_indicator)
        tvStepIndicator.setTextColor(
            getColor(
                context,
                R.color.deepmaps_navigation_view_direction_steps_text_color
            )
        )
        tvStepIndicator.textSize = Theme.getDimension(
            "deepmaps_navigation_step_indicator_text_size",
            R.dimen.deepmaps_navigation_step_indicator_text_size
        )

        // the close button that closes navigation and sends a cancel state
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // Cancel clears both endpoints and sets pan to false.
            navigationUpdateSubject.onNext(
                NavigationViewModel(
                    null,
                    null,
                    NavigationState.CANCEL,
                    0,
                    false
                )
            )
        }
        findViewById<ImageView>(R.id.iv_close).setColorFilter(
            getColor(context, R.color.deepmaps_navigation_view_button_tint_color)
        )
        ivTime = findViewById(R.id.iv_time)
        ivTime.setColorFilter(getColor(context, R.color.deepmaps_navigation_view_clock_tint_color))

        // coloring the to-from decorator
        findViewById<ImageView>(R.id.iv_start_icon)
            .setColorFilter(
                getColor(
                    context,
                    R.color.deepmaps_navigation_view_starting_location_tint_color
                )
            )
        findViewById<ImageView>(R.id.iv_end_icon)
            .setColorFilter(
                getColor(
                    context,
                    R.color.deepmaps_navigation_view_destination_tint_color
                )
            )

        // the path from - to decoration
        findViewById<View>(R.id.navigation_line)
            .setBackgroundColor(getColor(context, R.color.deepmaps_navigation_view_route_path_color))
    }

    /**
     * Switches the view in navigation areas. Manages the buttons and adapts the next action intents.
     */
    private fun showNavigation(navigationViewModel: NavigationViewModel, routeInfo: MapRouteInfo) {
        // change the visibility of the layout
        rlPlanningArea.visibility = View.INVISIBLE
        rlNavigationArea.visibility = View.VISIBLE

        tvTitle.text = context.resources.getString(R.string.deepmaps_navigation_view_title_navigate)
        ivBack.visibility = View.VISIBLE

        // the texts for the next and previous icons
        ivPreviousStep.visibility = View.VISIBLE
        ivNextStep.visibility = View.VISIBLE
        tvStepIndicator.visibility = View.VISIBLE


        // assign the pager if we choose to
        if (!navigationViewModel.isSameAs(currentViewModel)) {
            currentViewModel = navigationViewModel
            vpDirections.setAdapter(CustomPagerAdapter(routeInfo))
            // The page is moved without animation before this pass's page listener is added.
            vpDirections.setCurrentItem(
                navigationViewModel.selectedStep,
                false
            )
            vpDirections.clearOnPageChangeListeners()
            vpDirections.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
                override fun onPageSelected(i: Int) {
                    // Each page change emits a NAVIGATE model with the same endpoints and the new
                    // page index as selectedStep, with pan true so the route for that step is
                    // drawn when the model comes back through setMapInfo.
                    navigationUpdateSubject.onNext(
                        NavigationViewModel(
                            navigationViewModel.toLocation,
                            navigationViewModel.fromLocation,
                            NavigationState.NAVIGATE,
                            i,
                            true
                        )
                    )
                }

                override fun onPageScrollStateChanged(i: Int) {}
            })
            ivPreviousStep.setOnClickListener {
                // Stops at the first page.
                if (vpDirections.getCurrentItem() > 0) {
                    vpDirections.setCurrentItem(
                        vpDirections.getCurrentItem() - 1,
                        true
                    )
                }
            }
            ivNextStep.setOnClickListener {
                val adapter: PagerAdapter? = vpDirections.adapter
                val numPages = adapter?.getCount()?:0
                // Stops at the last page. With no adapter, numPages is 0 and nothing moves.
                if (vpDirections.getCurrentItem() < numPages - 1) {
                    vpDirections.setCurrentItem(
                        vpDirections.getCurrentItem() + 1,
                        true
                    )
                }
            }
        }
        val start: Int = navigationViewModel.selectedStep
        ivPreviousStep.setColorFilter(
            getColor(
                context,
                if (start == 0)
                    R.color.deepmaps_navigation_view_direction_button_disabled_tint_color
                else
                    R.color.deepmaps_navigation_view_direction_button_tint_color
            )
        )
        // This is the index of the last route part. With 5 parts, end is 4, and the next arrow is
        // tinted as disabled when selectedStep is 4.
        val end: Int = routeInfo.route.getParts().size - 1
        ivNextStep.setColorFilter(
            getColor(
                context,
                if (start == end)
                    R.color.deepmaps_navigation_view_direction_button_disabled_tint_color
                else
                    R.color.deepmaps_navigation_view_direction_button_tint_color
            )
        )
        // The step indicator is 1-based. With selectedStep 2 and 5 parts, it is formatted with "3"
        // and "5".
        tvStepIndicator.text = context.resources
            .getString(
                R.string.deepmaps_navigation_view_position,
                (navigationViewModel.selectedStep + 1).toString(),
                routeInfo.route.getParts().size.toString()
            )

        // also draw the polyline if needed
        if (navigationViewModel.pan) {
            // selectedStep must be a valid index into the route parts, or get throws
            // IndexOutOfBoundsException.
            navigationView.showRoute(
                routeInfo.route.getParts().get(navigationViewModel.selectedStep).getRoutePoints()
            )
        }
    }

    /**
     * Reset the navigation view and assign the model to null. Hides the view (GONE).
     */
    fun clear() {
        // With the model nulled, the next NAVIGATE always rebuilds the pager.
        currentViewModel = null
        setVisibility(View.GONE)
    }

    /**
     * Emits the navigate event for the container of the view.
     */
    private fun emitNavigate(navigationViewModel: NavigationViewModel) {
        // The Start button is enabled only when both endpoints have a non-null location. This
        // check only guards against missing endpoints. Navigation always starts at step 0 with pan
        // true.
        if (navigationViewModel.fromLocation != null && navigationViewModel.toLocation != null) {
            navigationUpdateSubject.onNext(
                NavigationViewModel(
                    navigationViewModel.toLocation,
                    navigationViewModel.fromLocation,
                    NavigationState.NAVIGATE,
                    0,
                    true
                )
            )
        }
    }

    /**
     * Sets the formatted time string to display in the view.
     */
    private fun showRouteDetails(routeInfo: MapRouteInfo) {

        val distance = routeInfo.length
        // estimated duration in seconds
        val duration = distance / config.getWalkingSpeed()

        // Under 60 seconds shows the less-than-a-minute text. Under 3600 shows whole minutes,
        // truncated, so 119 seconds shows 1. Anything longer shows whole hours, truncated, so 7100
        // seconds shows 1.
        val time = if (duration < 60) context.getString(R.string.deepmaps_navigation_view_route_details_less_than_min) else if (duration < 3600) context.getString(
            R.string.deepmaps_navigation_view_route_details_minutes,
            (duration / 60).toInt().toString()
        ) else context.getString(R.string.deepmaps_navigation_view_route_details_hours, (duration / 3600).toInt().toString())

        val meters = navigationDirectionFactory.formatDistance(distance)

        tvInfo.text = context.getString(R.string.deepmaps_navigation_view_route_details, time, meters)
        ivTime.visibility = View.VISIBLE
    }

    /**
     * Use this method to handle location selection.
     */
    fun onLocationSelected(data: Intent) {
        // read the selection from the intent

        val code = data.getStringExtra("original_serial")
        val text = data.getStringExtra("name")
        val isTo = data.getBooleanExtra("is_to", false)

        // build the model
        val location = if (data.getBooleanExtra("is_current_loc", false)) {
            NavigationLocationViewModel(null, null, null, null, true, null)
        } else {
            if (code != null && text != null) {
                NavigationLocationViewModel(null, null, text, code, false, null)
            } else {
                return
            }
        }

        // The first constructor argument is the To location and the second is From. Only the
        // tapped endpoint is replaced, and the other is carried over from the current model. The
        // step resets to 0 and pan is false.
        val nextModel = if (isTo) NavigationViewModel(
            location,
            currentViewModel?.fromLocation,
            NavigationState.PLANNING,
            0,
            false
        )
        else
            NavigationViewModel(
                currentViewModel?.toLocation,
                location,
                NavigationState.PLANNING,
                0,
                false
            )
        navigationUpdateSubject.onNext(nextModel)
    }

    /**
     * Each page shows one route part, with its direction text and icon from
     * navigationDirectionFactory.
     */
    inner class CustomPagerAdapter(private val mapRouteInfo: MapRouteInfo) : PagerAdapter() {
        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(getContext())
            val contentRelativeLayout =
                inflater.inflate(R.layout.navigation_view_route_section_info, collection, false) as ViewGroup

            val instructionsView = contentRelativeLayout.findViewById<TextView>(R.id.tv_step_instructions)
            instructionsView
                .setTextColor(getColor(context, R.color.deepmaps_navigation_view_directions_text_color))
            instructionsView
                .textSize = Theme.getDimension(
                "navigation_directions_text_size",
                R.dimen.deepmaps_navigation_directions_text_size
            )


            val imageView = contentRelativeLayout.findViewById<ImageView>(R.id.iv_direction_icon)

            instructionsView.text = navigationDirectionFactory.getDirectionText(mapRouteInfo.route.getParts().get(position))
            imageView.setImageResource(
                navigationDirectionFactory.getDirectionIcon(mapRouteInfo.route.getParts().get(position))
            )
            imageView
                .setColorFilter(
                    getColor(context, R.color.deepmaps_navigation_view_direction_image_tint_color)
                )

            // configure the view
            collection.addView(contentRelativeLayout)
            // The page view itself serves as the page key, so isViewFromObject can compare by
            // identity.
            return contentRelativeLayout
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun getCount(): Int {
            // The page count equals the number of route parts, which is the same range that
            // selectedStep indexes.
            return mapRouteInfo.route.getParts().size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return ""
        }
    }
}
