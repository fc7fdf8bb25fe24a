/*
 * Exposes the surveys screen to navigation: a fixed title, a menu drawer row bound to the product,
 * a new SurveyFragment on every request and a screen config built from the app-wide context
 * instead of a stored one. initialize does nothing here.
 */
package com.pritelor.library.feature.surveys

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder
import com.pritelor.library.feature.surveys.view.SurveyFragment
import com.pritelor.library.feature.surveys.view.SurveysMenuItemVH
import com.selbero.azimov.Controller
import com.selbero.azimov.R

open class DefaultSurveysComponent internal constructor(private val product: Product) : SurveysComponent {

    override fun initialize() {
    }

    override fun getTitle(): String = "/surveys"

    override fun getMenuItemInflater(): MenuItemInflater {
        return object : MenuItemInflater {
            override fun inflate(inflater: LayoutInflater, group: ViewGroup?): MenuItemViewHolder {
                // Passing false leaves it to the caller to attach the row, and group may be null.
                val view = inflater.inflate(R.layout.row_menudrawer, group, false)
                return SurveysMenuItemVH(view, product)
            }
        }
    }

    override fun getFragment(): Fragment {
        return SurveyFragment()
    }

    override fun createScreenConfig(): SurveyScreenConfig {
        return DefaultSurveyScreenConfig(Controller.getAppContext())
    }
}
