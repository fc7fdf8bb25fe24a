package com.pritelor.core.pojo

import com.selbero.azimov.enums.FragmentPlacement
import com.selbero.azimov.fragments.EmptyFragment
import com.selbero.azimov.pojo.info.ReplaceInfo

/**
 * Replace info that shows an [EmptyFragment] as independent content
 *
 * @see ReplaceInfo
 */
class EmptyReplaceInfo : ReplaceInfo(EmptyFragment(), FragmentPlacement.INDEPENDENT)
