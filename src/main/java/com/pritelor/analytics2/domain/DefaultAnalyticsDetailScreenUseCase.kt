/*
 * A screen use case that tags every tracked screen with the category "details".
 */
package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsComponent

class DefaultAnalyticsDetailScreenUseCase(component: AnalyticsComponent) :
    DefaultAnalyticsScreenUseCase(component, "details")
