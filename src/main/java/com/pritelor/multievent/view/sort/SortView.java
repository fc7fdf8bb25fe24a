/*
 * View contract for the sort row: receives its presenter, the options and the current selection.
 */
package com.pritelor.multievent.view.sort;

import com.pritelor.core.interfaces.IMvpView;

import java.util.List;

public interface SortView extends IMvpView {
    void setPresenter(MEGSortPresenter presenter);

    void setSelected(MEGSort sort);

    void setSorts(List<MEGSort> sorts);
}
