package com.pritelor.push.config

import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * The push screens' texts, each read from Settings under its key with a string resource as the
 * default; the push SDK's implementation adds the rest.
 */
abstract class DefaultPushConfig : PushConfig {

    override val richPushEmptyTitle: String
        get() = Settings.getStringFromResource("SEMANTICS_rich_push_empty_title", R.string.SEMANTICS_rich_push_empty_title)

    override val richPushErrorTitle: String
        get() = Settings.getStringFromResource("SEMANTICS_rich_push_error_title", R.string.SEMANTICS_rich_push_error_title)

    override val richPushDetailErrorTitle: String
        get() = Settings.getStringFromResource(
            "SEMANTICS_rich_push_detail_error_title", R.string.SEMANTICS_rich_push_detail_error_title
        )

    override val richPushDetailErrorSubtitle: String
        get() = Settings.getStringFromResource(
            "SEMANTICS_rich_push_detail_error_subtitle", R.string.SEMANTICS_rich_push_detail_error_subtitle
        )
}
