/*
 * Declares the view contract the intro presenter uses to end the intro.
 */
package com.pritelor.screen.intro;

import com.pritelor.core.interfaces.IMvpView;

public interface IntroView extends IMvpView {

  void finishIntro();
}
