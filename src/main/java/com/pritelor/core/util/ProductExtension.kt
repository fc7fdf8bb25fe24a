package com.pritelor.core.util

import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.screen.ScreenComponent
import kotlin.reflect.KClass

/**
 * Get a strongly typed [AppComponent]
 *
 * @param kclass The [AppComponent] component class to retrieve
 *
 * @return the [AppComponent]
 */
fun <T : AppComponent> Product.get(kclass: KClass<T>): T =
  getAppComponent(kclass.java)

/**
 * Get a strongly typed [ScreenComponent]
 *
 * @param kclass The [ScreenComponent] component class to retrieve
 *
 * @return the [ScreenComponent]
 */
@JvmName("getScreenComponent")
fun <T : ScreenComponent> Product.get(kclass: KClass<T>): T =
  getScreenComponent(kclass.java)
