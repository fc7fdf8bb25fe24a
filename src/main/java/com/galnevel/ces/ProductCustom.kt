/*
 * ProductCustom extends Product to customise the app, and its constructor starts a ZensaRix SDK
 * session once Firebase returns an instance id. The overridden Product hooks add deep-link routes,
 * modules, and eager and lazy app and screen components. They also supply the details-section
 * factory, event adapter, attendee API and favorite-sync API. Every register hook and onAppReady
 * calls super first, so the base registrations come before the custom ones.
 */
package com.galnevel.ces

import android.content.Context
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.galnevel.ces.actions.StateActionProvider
import com.galnevel.ces.actions.StateActionType
import com.galnevel.ces.actions.WebLinkActionProvider
import com.galnevel.ces.actions.WebLinkActionType
import com.galnevel.ces.actions.data.CesSessionDataSource
import com.galnevel.ces.zensarix.ZensaRixEmergencyCallDeeplinkHandler
import com.galnevel.ces.zensarix.TipListViewFragment
import com.galnevel.ces.schedule.view.CesScheduleScreenLazyInitializer
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.ActionLazyInit
import com.pritelor.actions.ActionModule
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.beacon.BeaconComponent
import com.pritelor.beacon.BeaconComponentLazyInit
import com.pritelor.beacon.BeaconDelegateManager
import com.pritelor.core.model.Product
import com.pritelor.deepmaps.DefaultDeepMapComponentLazyInitializer
import com.pritelor.detail.DetailScreenComponent
import com.pritelor.gimbal.GimbalBeaconDelegate
import com.pritelor.interests.InterestActionActivePredicate
import com.pritelor.interests.InterestsModule
import com.pritelor.library.feature.bot.BotComponent
import com.pritelor.library.feature.bot.BotLazyInitializer
import com.pritelor.library.feature.bot.GenericBotComponent
import com.pritelor.library.feature.recommendations.app.DefaultRecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppLazyInitializer
import com.pritelor.library.feature.recommendations.screen.DefaultRecommendationsScreenComponent
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.library.feature.schedule.ScheduleModule
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.surveys.view.SurveysModule
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.screen.map.MapComponent
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.dorralio.livesafesdk.auth.ZensaRixAuth
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.common.Result
import com.selbero.azimov.adapter.EventAdapter
import com.selbero.azimov.factories.DetailsSectionFactory
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.FavoriteSyncApi

class ProductCustom(context: Context) : Product(context) {

    /**
     * Created once per instance; getFavoriteSyncApi asks it on every call which favorites API to
     * return.
     */
    private val proxyConfig = ProxyConfig()

    /**
     * The SDK is built from the access and secret key string resources before any session exists;
     * a session needs the Firebase token below.
     */
    init {
        // Live Safe Initialization
        val sdk: ZensaRixSDK = ZensaRixSDK.create(
                context,
                ZensaRixAuth(
                        context.resources.getString(R.string.zensarix_access_key),
                        context.resources.getString(R.string.zensarix_secret_key)
                )
        )

        // The session starts only after Firebase returns an instance id, and the last argument
        // comes from that result, so no ZensaRix session is started if the lookup never succeeds.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(OnSuccessListener {
            // Arguments are a success callback, a failure callback and the token. The success
            // callback does nothing.
            sdk.startSession(
                    Result {

                    },
                    Result {
                        // Only logged, so a failed session start does not affect construction or
                        // later hooks.
                        val message = "ZensaRix SDK initialization not successful. Reason: ${it.message}"
                        Log.e("ProductCustom", message)
                    },
                    it.token)
        })
    }

    override fun onAppReady() {
        super.onAppReady()

        // Maps the deep-link path "/zensarix" to the fragment class name used to build the screen
        // for it.
        Nav.registerDefault("/zensarix", TipListViewFragment::class.java.name)

        // The emergency-call path goes to a handler class instead of a list fragment.
        Nav.registerDefault("/zensarix_emergency_call", ZensaRixEmergencyCallDeeplinkHandler::class.java.name)
    }

    override fun registerLazyAppComponents() {
        super.registerLazyAppComponents()

        // An anonymous subclass supplies the delegate hook, so a new GimbalBeaconDelegate is added
        // whenever the manager is attached.
        registerLazyAppComponent(BeaconComponent::class.java, object : BeaconComponentLazyInit(this) {
            override fun attachDelegateManager(beaconDelegateManager: BeaconDelegateManager) {
                beaconDelegateManager.addDelegate(GimbalBeaconDelegate())
            }
        })

        // The same component type is also registered eagerly in registerAppComponents with a
        // DefaultRecommendationsAppComponent.
        registerLazyAppComponent(RecommendationsAppComponent::class.java, RecommendationsAppLazyInitializer())

        // The lambda runs with the ActionLazyInit as receiver, so register adds each provider to
        // it. Both providers share the one CesSessionDataSource made per run.
        registerLazyAppComponent(ActionComponent::class.java, ActionLazyInit {
            val dataSource = CesSessionDataSource()
            register(WebLinkActionProvider(context, dataSource))
            register(StateActionProvider(context, dataSource))
        })
    }

    override fun registerAppComponents() {
        super.registerAppComponents()

        registerAppComponent(RecommendationsAppComponent::class.java, DefaultRecommendationsAppComponent(this))
    }

    override fun registerCoreModules() {
        super.registerCoreModules()

        // for surveys:
        registerModule(SurveysModule(context, this))
        // Registered before ScheduleModule, which receives predicates for the action types this
        // module handles.
        registerModule(ActionModule(context))

        // A lambda, so each call builds a new set. Web-link and state actions get predicates that
        // always answer false, and the interest predicate is passed as it is.
        val predicate =
            {
                setOf(
                        ActionActivePredicate(WebLinkActionType) { false },
                        ActionActivePredicate(StateActionType) { false },
                        InterestActionActivePredicate
                )
            }
        // Receives the lambda itself, not the set, so the set is built only when the module
        // invokes it.
        registerModule(ScheduleModule(context, this, predicate))
        registerModule(InterestsModule(context, this))
    }

    override fun registerLazyScreenComponents() {
        super.registerLazyScreenComponents()

        // Add support for our bot:
        registerLazyScreenComponent(BotComponent::class.java, BotLazyInitializer())
        // The map screen uses the deep-map initializer rather than the default map setup.
        registerLazyScreenComponent(MapComponent::class.java, DefaultDeepMapComponentLazyInitializer())
        // Supplies the CES schedule screen lazily in place of the base schedule screen.
        registerLazyScreenComponent(ScheduleScreenComponent::class.java, CesScheduleScreenLazyInitializer())
    }

    override fun registerScreenComponents() {
        super.registerScreenComponents()

        // Add support for our bot:
        registerScreenComponent(BotComponent::class.java, GenericBotComponent())
        // Gets this Product, as the recommendations app component does.
        registerScreenComponent(RecommendationsScreenComponent::class.java, DefaultRecommendationsScreenComponent(this))

    }

    /**
     * dataObject and view may be null and are passed through unchanged.
     */
    override fun createDetailsSectionFactory(dataObject: DataObject?, view: DetailsView?): DetailsSectionFactory {
        // Fetches whatever DetailScreenComponent is registered so the CES factory can build
        // sections from it.
        val screenComponent = getScreenComponent(DetailScreenComponent::class.java)
        return CESDetailsSectionFactory(dataObject, view, screenComponent)
    }

    override fun getAttendeeApi(): AttendeeApi {
        // Each call creates a new API object with new OAuth settings; nothing is cached.
        return OktaAttendeeApi(OktaOauthSettings())
    }

    override fun getFavoriteSyncApi(): FavoriteSyncApi {
        // When usesFavorites is true, the CES sync API is used; otherwise the choice is left to
        // the base class.
        return if (proxyConfig.usesFavorites()) {
            CESFavoriteSyncApi()
        } else {
            super.getFavoriteSyncApi()
        }
    }

    override fun createEventDetailAdapter(activity: FragmentActivity, itemClickListener: View.OnClickListener): EventAdapter {
        // Every event-detail list gets the CES adapter with the caller's activity and click
        // listener.
        return CESEventDetailEventAdapter(activity, itemClickListener)
    }

    override fun isEnabled(): Boolean {
        // Always true, with no configuration check.
        return true
    }
}
