/*
 * Empty generic marker interface, bounded to Fragment subtypes, that declares no methods.
 */
package com.selbero.azimov.pojo.info;

import androidx.fragment.app.Fragment;

public interface FragmentInfo<T extends Fragment> {
    // Marker
}
