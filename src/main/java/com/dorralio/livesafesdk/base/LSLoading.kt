/*
 * A FrameLayout that inflates the ls_loading layout into itself and lets callers start or stop the
 * Lottie animation inside it. Every constructor calls init after the superclass constructor, so
 * the child views exist before runAnimation looks up animation_view by id.
 */
package com.dorralio.livesafesdk.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.dorralio.livesafesdk.R

class LSLoading : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    var internalContext: Context? = null
    fun init(context: Context) {
        internalContext = context
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.ls_loading,
            this,
            true
        )

    }

    fun runAnimation(run: Boolean) {
        val anim = findViewById<LottieAnimationView>(R.id.animation_view)
        if (run) anim.playAnimation() else anim.cancelAnimation()
    }
}
