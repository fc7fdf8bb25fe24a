package com.pritelor.library.feature.schedule.domain.model

/**
 * Defines a page type.
 * We use interfaces instead of enums so that users can define
 * their own tags.
 */
interface PageType {
  /**
   * Default list of implementations
   */
  enum class Defaults : PageType {
    /**
     * Represents the default schedule list screen
     */
    SCHEDULE,

    /**
     * Represents the default agenda screen
     */
    MY_AGENDA
  }
}
