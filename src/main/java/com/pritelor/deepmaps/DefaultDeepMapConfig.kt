/*
 * Supplies the deep-map screens with their texts and feature switches by asking Settings for each
 * value under a fixed key, paired either with an Android string resource id or with a literal
 * default. The class holds no fields, so nothing is cached here and every getter reads Settings
 * again on each call. The level methods build on one another: getLevelSymbol and getLevelLabel
 * pick an underground, ground or floor template, then replaceLevelPlaceholder swaps the token from
 * getLevelPlaceholder for a number, with getFirstFloorOffset added for upper floors. The class and
 * those level helpers are open, so a subclass can replace single pieces.
 */
package com.pritelor.deepmaps

import com.selbero.azimov.Settings
import kotlin.math.abs

/**
 * Being open with a no-argument constructor, it can be subclassed to override only the getters a
 * host needs while the rest keep these keys.
 */
open class DefaultDeepMapConfig : DeepMapConfig {

  /**
   * Empty-view texts come as a title and a body per case (no internet, connection failed, generic,
   * no map, no venues), and the first three cases also have a call-to-action; each pairs a
   * SEMANTICS_ key with the R.string id of the same name.
   */
  override fun getNoInternetActionText(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_no_internet_call_to_action",
      R.string.SEMANTICS_deepmaps_empty_view_no_internet_call_to_action
    )
  }

  override fun getConnectionFailedActionText(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_connection_failed_call_to_action",
      R.string.SEMANTICS_deepmaps_empty_view_connection_failed_call_to_action
    )
  }

  override fun getGenericActionText(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_generic_call_to_action",
      R.string.SEMANTICS_deepmaps_empty_view_generic_call_to_action
    )
  }

  /**
   * Both button switches pass true as the default, so the venue info and center buttons count as
   * enabled unless the CONFIG_ key says otherwise.
   */
  override fun isVenueInfoButtonEnabled(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_enable_venue_info_button",
      true
    )
  }

  override fun isCenterButtonEnabled(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_enable_center_button",
      true
    )
  }

  override fun getNoInternetBody(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_no_internet_body",
      R.string.SEMANTICS_deepmaps_empty_view_no_internet_body
    )
  }

  override fun getNoInternetTitle(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_no_internet_title",
      R.string.SEMANTICS_deepmaps_empty_view_no_internet_title
    )
  }

  override fun getGenericTitle(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_generic_title",
      R.string.SEMANTICS_deepmaps_empty_view_generic_title
    )
  }

  override fun getGenericBody(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_generic_body",
      R.string.SEMANTICS_deepmaps_empty_view_generic_body
    )
  }

  /**
   * Unlike the button switches, the logo defaults to false.
   */
  override fun isShowLogo(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_show_logo",
      false
    )
  }

  override fun getConnectionFailedTitle(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_connection_failed_title",
      R.string.SEMANTICS_deepmaps_empty_view_connection_failed_title
    )
  }

  override fun getConnectionFailedBody(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_connection_failed_body",
      R.string.SEMANTICS_deepmaps_empty_view_connection_failed_body
    )
  }

  override fun getNoMapTitle(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_no_map_title",
      R.string.SEMANTICS_deepmaps_empty_view_no_map_title
    )
  }

  override fun getNoMapBody(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_no_map_body",
      R.string.SEMANTICS_deepmaps_empty_view_no_map_body
    )
  }

  override fun getNoVenuesTitle(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_no_venues_title",
      R.string.SEMANTICS_deepmaps_empty_view_no_venues_title
    )
  }

  override fun getNoVenuesBody(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_empty_view_no_venues_body",
      R.string.SEMANTICS_deepmaps_empty_view_no_venues_body
    )
  }

  // ---------------------------
  // Levels / Floors
  // --------------------------

  open fun getUndergroundSymbol(): String {
    // Underground, ground and floor each have a symbol and a label template; these may contain the
    // level token, which getLevelSymbol and getLevelLabel fill in.
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_underground_symbol",
      R.string.SEMANTICS_deepmaps_underground_symbol
    )
  }

  open fun getUndergroundLabel(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_underground_label",
      R.string.SEMANTICS_deepmaps_underground_label
    )
  }

  open fun getGroundSymbol(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_ground_symbol",
      R.string.SEMANTICS_deepmaps_ground_symbol
    )
  }

  open fun getGroundLabel(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_ground_label",
      R.string.SEMANTICS_deepmaps_ground_label
    )
  }

  open fun getFloorSymbol(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_floor_symbol",
      R.string.SEMANTICS_deepmaps_floor_symbol
    )
  }

  open fun getFloorLabel(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_floor_label",
      R.string.SEMANTICS_deepmaps_floor_label
    )
  }

  /**
   * Returned as stored; this class applies no unit conversion to it or to the GPS fallback period
   * below.
   */
  override fun getFindMeFrequency(): Long {
    return Settings.getLong(
      "CONFIG_deepmaps_find_me_frequency",
      5
    )
  }

  override fun getGpsFallbackPeriod(): Long {
    return Settings.getLong(
      "CONFIG_deepmaps_gps_fallback_period",
      30
    )
  }

  /**
   * The three find-my-location switches are read separately and all default to false; nothing here
   * ties the beacon or GPS switch to the master CONFIG_deepmaps_find_my_location switch.
   */
  override fun isFindMyLocationWithBeacon(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_find_my_location_with_beacon",
      false
    )
  }

  override fun isFindMyLocationWithGps(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_find_my_location_with_gps",
      false
    )
  }

  override fun isFindMyLocationEnabled(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_find_my_location",
      false
    )
  }

  override fun getFindMeTitle(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_map_find_me_title",
      R.string.SEMANTICS_deepmaps_map_find_me_title
    )
  }

  /**
   * Defaults to false while isNavigationEnabled defaults to true, so navigation is on but does not
   * use GPS unless configured.
   */
  override fun isUseGpsForNavigation(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_use_gps_for_navigation",
      false
    )
  }

  override fun isNavigationEnabled(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_enable_navigation",
      true
    )
  }

  /**
   * Read as a Double with default 1.4; no check for zero or negative values is made here.
   */
  override fun getWalkingSpeed(): Double {
    return Settings.getDouble(
      "CONFIG_deepmaps_walking_speed",
      1.4
    )
  }

  /**
   * Location and navigation error texts, each a SEMANTICS_ key paired with its resource id.
   */
  override fun getBluetoothDisabledError(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_location_error_bluetooth_disabled",
      R.string.SEMANTICS_deepmaps_location_error_bluetooth_disabled
    )
  }

  override fun getLocationAlertDisabledError(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_location_error_alert_disabled",
      R.string.SEMANTICS_deepmaps_location_error_alert_disabled
    )
  }

  override fun getLocationServiceDeniedError(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_location_error_service_denied",
      R.string.SEMANTICS_deepmaps_location_error_service_denied
    )
  }

  override fun getLocationServiceDisabledError(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_location_error_service_disabled",
      R.string.SEMANTICS_deepmaps_location_error_service_disabled
    )
  }

  override fun getLocationUnsupportedError(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_location_error_unsupported",
      R.string.SEMANTICS_deepmaps_location_error_unsupported
    )
  }

  override fun getNoBeaconsError(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_location_error_no_beacons",
      R.string.SEMANTICS_deepmaps_location_error_no_beacons
    )
  }

  override fun getNoBeaconLocationError(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_error_no_beacon_location_available",
      R.string.SEMANTICS_deepmaps_navigation_error_no_beacon_location_available
    )
  }

  override fun getGpsLocationWarning(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_error_gps_location_warning",
      R.string.SEMANTICS_deepmaps_navigation_error_gps_location_warning
    )
  }

  /**
   * Turn-by-turn direction texts; each is a plain string with no placeholder filled in by this
   * class.
   */
  override fun getWalkStraightDirection(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_direction_walk_straight",
      R.string.SEMANTICS_deepmaps_navigation_direction_walk_straight
    )
  }

  override fun getTurnRightDirection(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_direction_turn_right",
      R.string.SEMANTICS_deepmaps_navigation_direction_turn_right
    )
  }

  override fun getTurnLeftDirection(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_direction_turn_left",
      R.string.SEMANTICS_deepmaps_navigation_direction_turn_left
    )
  }

  override fun getStairsUpDirection(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_direction_stairs_up",
      R.string.SEMANTICS_deepmaps_navigation_direction_stairs_up
    )
  }

  override fun getStairsDownDirection(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_direction_stairs_down",
      R.string.SEMANTICS_deepmaps_navigation_direction_stairs_down
    )
  }

  override fun getElevatorUpDirection(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_direction_elevator_up",
      R.string.SEMANTICS_deepmaps_navigation_direction_elevator_up
    )
  }

  override fun getEnterBuildingDirection(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_direction_enter_building",
      R.string.SEMANTICS_deepmaps_navigation_direction_enter_building
    )
  }

  override fun getExitBuildingDirection(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_direction_exit_building",
      R.string.SEMANTICS_deepmaps_navigation_direction_exit_building
    )
  }

  override fun getArrivedDirection(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_navigation_direction_arrived",
      R.string.SEMANTICS_deepmaps_navigation_direction_arrived
    )
  }

  override fun getNoInternetError(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_location_error_no_internet",
      R.string.SEMANTICS_deepmaps_location_error_no_internet
    )
  }

  override fun is3dModeEnabled(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_enable_3d_mode",
      true
    )
  }

  /**
   * Default 1.5, returned unchanged with no range check.
   */
  override fun getZoomRadiusMultiplier(): Double {
    return Settings.getDouble(
      "CONFIG_deepmaps_zoom_radius_multiplier",
      1.5
    )
  }

  override fun getLastLocationExpiry(): Long {
    return Settings.getLong(
      "CONFIG_deepmaps_last_location_expiry",
      30
    )
  }

  /**
   * Two separate keys, so the level shown on opening and the one used for navigation can differ;
   * both default to 0, which getLevelSymbol and getLevelLabel treat as the ground level.
   */
  override fun getDefaultLevel(): Int {
    return Settings.getInteger(
      "CONFIG_deepmaps_default_level",
      0
    )
  }

  override fun getDefaultNavigationLevel(): Int {
    return Settings.getInteger(
      "CONFIG_deepmaps_default_level_for_navigation",
      0
    )
  }

  //
  // Levels / floors / display
  //

  /**
   * The placeholder used to replace the level number in the text
   */
  open fun getLevelPlaceholder(): String {
    // A literal rather than a Settings value; overriding it changes the token both getLevelSymbol
    // and getLevelLabel look for, and the templates must then use the new token.
    return "{:level:}"
  }

  /**
   * We will replace the placeholder for the level with the appropriate level value
   */
  open fun replaceLevelPlaceholder(string: String, level: Int): String {
    // String.replace swaps every occurrence, so a template with the token twice gets the number
    // twice, and a template without it comes back unchanged; for example "L{:level:}" with 3 gives
    // "L3".
    return string.replace(getLevelPlaceholder(), level.toString())
  }

  override fun getLevelSymbol(level: Int): String {
    // Upper floors add getFirstFloorOffset: with the default 1, level 3 fills the floor template
    // with 4, and with an offset of 0 it would show 3; a very large level plus the offset can
    // overflow Int and wrap to a negative number.
    return when {
      // Basements drop the sign: level -2 fills the underground template with 2;
      // abs(Int.MIN_VALUE) stays negative in Kotlin, so that one input still prints a minus sign.
      level < 0 -> replaceLevelPlaceholder(getUndergroundSymbol(), abs(level))
      // Level 0 always takes the ground template, filled with 0, and ignores the floor offset.
      level == 0 -> replaceLevelPlaceholder(getGroundSymbol(), level)
      else -> replaceLevelPlaceholder(getFloorSymbol(), level + getFirstFloorOffset())
    }
  }

  /**
   * Same three-way choice and numbering as getLevelSymbol but with the label templates, so the
   * symbol and the label for one level always carry the same number.
   */
  override fun getLevelLabel(level: Int): String {
    return when {
      level < 0 -> replaceLevelPlaceholder(getUndergroundLabel(), abs(level))
      level == 0 -> replaceLevelPlaceholder(getGroundLabel(), level)
      else -> replaceLevelPlaceholder(getFloorLabel(), level + getFirstFloorOffset())
    }
  }

  /**
   * How much we need to add for the label for the first real floor.
   */
  open fun getFirstFloorOffset(): Int {
    // Read on each call, so getLevelSymbol and getLevelLabel both pick up a changed offset at
    // once.
    return Settings.getInteger(
      "CONFIG_deepmaps_first_floor_offset",
      1
    )
  }

  /**
   * Defaults to true.
   */
  override fun isUseMetricSystem(): Boolean {
    return Settings.getBoolean(
      "CONFIG_deepmaps_use_metric_system",
      true
    )
  }

  /**
   * Not an override, so it is reachable only through this class or a subclass; its key is paired
   * with R.string.deepmaps_venue_select_current_location.
   */
  open fun getVenueListCurrentLocationTitle(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_venue_list_current_location_title",
      R.string.deepmaps_venue_select_current_location
    )
  }

  /**
   * Text for the center button whose visibility isCenterButtonEnabled controls.
   */
  override fun getCenterButtonText(): String {
    return Settings.getStringFromResource(
      "SEMANTICS_deepmaps_center_button_text",
      R.string.SEMANTICS_deepmaps_center_button_text
    )
  }
}
