package com.pritelor.core.fragment.aroundme;

import com.pritelor.core.interfaces.IMvpLceView;

/**
 * The "Around me" screen as its presenter sees it.
 */
public interface AroundMeView extends IMvpLceView<AroundMeViewModel> {
}
