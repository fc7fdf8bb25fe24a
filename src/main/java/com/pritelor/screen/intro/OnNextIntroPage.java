/*
 * Event posted on the bus to move the intro pager on by a page.
 */
package com.pritelor.screen.intro;

class OnNextIntroPage {
  /**
   * True when posted by skipToNextPage, false for a normal advance.
   */
  final boolean forward;

  OnNextIntroPage(boolean forward) {
    this.forward = forward;
  }
}
