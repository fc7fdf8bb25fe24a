/*
 * Callbacks the pager presenter uses to hand over intros, change page and end the flow.
 */
package com.pritelor.screen.intro;

import com.pritelor.core.interfaces.IMvpView;
import com.selbero.azimov.model.Intro;

import java.util.List;

public interface IntroPagerView extends IMvpView  {
    void showIntros(List<Intro> intros);
    void finish();
    void showPage(int index);
}
