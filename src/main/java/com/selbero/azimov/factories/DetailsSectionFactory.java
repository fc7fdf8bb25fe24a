/*
 * Turns each row of a details-display cursor into a DetailsSection for one data object. A caller
 * passes every row to createForCursor, which stores the cursor in a field and drops rows whose
 * permission is not granted, as well as reminder rows on non-events. It then builds either a
 * data-extension section, when the row carries content, a url or a feedback_set, or a section
 * chosen by the row's display style. Section providers registered for the type string take
 * priority on both paths. Every column read uses the cursor set by the latest createForCursor
 * call.
 */
package com.selbero.azimov.factories;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.pritelor.core.util.Log;
import com.pritelor.detail.DetailScreenComponent;
import com.pritelor.map.MapRegion;
import com.pritelor.screen.map.DeepMapCreator;
import com.pritelor.screen.map.MapComponent;
import com.pritelor.screen.map.MapCreator;
import com.selbero.azimov.Controller;
import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.sections.ActionLaunchSection;
import com.selbero.azimov.pojo.sections.AddressSection;
import com.selbero.azimov.pojo.sections.CategoriesSection;
import com.selbero.azimov.pojo.sections.CommonFavoritesSection;
import com.selbero.azimov.pojo.sections.DataExtensionSection;
import com.selbero.azimov.pojo.sections.DeepMapSection;
import com.selbero.azimov.pojo.sections.FavoriteSection;
import com.selbero.azimov.pojo.sections.FeedbackDataExtensionSection;
import com.selbero.azimov.pojo.sections.FriendScheduleSection;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.pojo.sections.ImageMapSection;
import com.selbero.azimov.pojo.sections.InvalidSection;
import com.selbero.azimov.pojo.sections.LivePollSection;
import com.selbero.azimov.pojo.sections.LiveStreamSection;
import com.selbero.azimov.pojo.sections.LongHeaderSectionImpl;
import com.selbero.azimov.pojo.sections.MapSection;
import com.selbero.azimov.pojo.sections.MeridianMapSection;
import com.selbero.azimov.pojo.sections.NotesSection;
import com.selbero.azimov.pojo.sections.ParentObjSection;
import com.selbero.azimov.pojo.sections.ParticipantsSection;
import com.selbero.azimov.pojo.sections.RelatedSection;
import com.selbero.azimov.pojo.sections.ReminderSection;
import com.selbero.azimov.pojo.sections.ScheduleSection;
import com.selbero.azimov.pojo.sections.ShareMyScheduleSection;
import com.selbero.azimov.pojo.sections.ShareSection;
import com.selbero.azimov.pojo.sections.SponsorSection;
import com.selbero.azimov.pojo.sections.SubEventSection;
import com.selbero.azimov.pojo.sections.SubIndexByGroupSection;
import com.selbero.azimov.pojo.sections.SubIndexSection;
import com.selbero.azimov.pojo.sections.SubVenuesMeridianMapSection;
import com.selbero.azimov.pojo.sections.SubVenuesSection;
import com.selbero.azimov.pojo.sections.TagsSection;
import com.selbero.azimov.pojo.sections.TicketsSection;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DeepMapSettings;
import com.selbero.azimov.util.MapUtil;

import kotlin.jvm.functions.Function3;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsSectionFactory {
    protected final DataObject dataObject;
    protected final DetailsView detailsView;
    /**
     * Set by createForCursor and null until then, so every method that reads a column requires
     * that call first.
     */
    protected Cursor cursor;
    protected final DetailScreenComponent screenComponent;
    /**
     * Created on the first feedback extension section and reused afterwards, so all feedback
     * sections built by one factory share one controller.
     */
    protected FeedbackValidationController feedbackController;

    public DetailsSectionFactory(final DataObject dataObject, final DetailsView detailsView,
                                 final DetailScreenComponent screenComponent) {
        this.dataObject = dataObject;
        this.detailsView = detailsView;
        this.screenComponent = screenComponent;
    }

    /**
     * Create the section for the current cursor row
     *
     * @return section to display
     */
    private DetailsSection createSection() {
        // Extension content wins over the display style: a row with content, a url or a
        // feedback_set never reaches createSectionFromType.
        return hasExtraContent()
                ? createDataExtensionSection() : createSectionFromType();
    }

    private JSONObject getJsonField() {
        // Column 4 holds optional JSON. parseJson turns missing or malformed text into an empty
        // object, so callers can test keys without null checks.
        return parseJson(cursor.getString(4));
    }

    private DetailsSection createSectionFromType() {
        // Column 2 holds the display type string, which is used both to find a custom provider and
        // to resolve the style.
        final String typeString = cursor.getString(2);
        final DetailsSection customSection = createCustomSection(typeString);
        // A null lookup result means no custom section, so the style from the screen component
        // decides.
        return customSection == null
            ? createSectionForStyle(screenComponent.getDisplayStyle(typeString).getStyle())
            : customSection;
    }

    private boolean hasExtraContent() {
        final String contentField = cursor.getString(3);
        final JSONObject jsonContent = getJsonField();
        // Column 3 is free content. For example, an empty column 3 with JSON holding only a url
        // key gives true, while an empty column 3 with unparsable JSON gives false.
        return !TextUtils.isEmpty(contentField) || jsonContent.has("url") || jsonContent.has("feedback_set");
    }

    public DetailsSection createForCursor(Cursor cursor) {
        this.cursor = cursor;

        // Hidden rows return null, so callers must skip null results.
        return shouldShow() ? createSection() : null;
    }

    protected DetailsSection createDataExtensionSection() {
        final String typeString = cursor.getString(2);
        final DetailsSection customSection = createCustomSection(typeString);

        // A custom provider comes first. Otherwise the FEEDBACK style gets a
        // FeedbackDataExtensionSection with the shared controller, and every other style gets a
        // plain DataExtensionSection.
        return customSection == null
                ? screenComponent.getDisplayStyle(typeString).getStyle() == DetailsDisplay.EStyle.FEEDBACK
                ? new FeedbackDataExtensionSection(cursor, detailsView, dataObject,
                        feedbackController == null
                                ? feedbackController = new FeedbackValidationController()
                                : feedbackController)
                : new DataExtensionSection(cursor, detailsView, dataObject)
                : customSection;
    }

    /**
     * Protected so subclasses can supply a different header implementation for both header styles.
     */
    protected HeaderSectionImpl createHeaderSection() {
        return new HeaderSectionImpl(cursor, detailsView, dataObject);
    }

    protected DetailsSection createMapSection() {
        // Check if we have any deep map creators that support this data object.
        final MapComponent productCore =
                Product.getInstance().getScreenComponent(MapComponent.class);
        // Tries, in order: a registered DeepMapCreator that supports this object's region, then a
        // Meridian section, then a deep map section, then an image map when the venue's tile URL
        // is an image file, and finally the plain MapSection.
        for (MapCreator creator : productCore.getMapCreatorRegistry().getAll()) {
            if (creator instanceof DeepMapCreator) {
                MapRegion mapRegion = null;
                try {
                    // blockingGet waits on the calling thread for the region, and the lookup is
                    // repeated for each DeepMapCreator in the registry.
                    mapRegion = productCore.getMapRegionDataSource().getRegionForDataType(dataObject.getType(),
                            dataObject.getSerial()).blockingGet();
                } catch (IllegalArgumentException ex) {
                    // A missing region is only logged, so mapRegion stays null and this creator is
                    // passed over.
                    Log.logMessageWithThrowable(DetailsSectionFactory.class.getSimpleName(),
                            "Map Region not found for given serial", ex);
                }
                if (mapRegion != null && creator.supports(mapRegion)) {
                    return creator.createDetailsSection(cursor, detailsView, dataObject);
                }
            }
        }
        if (DeepMapSettings.getInstance().isMeridianAvailable() && isMeridianVenue()) {
            return new MeridianMapSection(cursor, detailsView, dataObject);
        } else if (DeepMapSettings.getInstance().isDeepMapEnabled() && hasVenueMap()) {
            return new DeepMapSection(cursor, detailsView, dataObject);
        } else {
            Venue venue = DataObjectUtil.toVenue(dataObject);

            // When toVenue yields null, or the tiles are not an image file, the plain MapSection
            // is used.
            if (venue != null && MapUtil.isImageFile(
                    com.selbero.azimov.model.MapRegion.getTilesUrlForVenue(venue.getSerial()))) {
                return new ImageMapSection(cursor, detailsView, dataObject);
            } else {
                return new MapSection(cursor, detailsView, dataObject);
            }
        }
    }

    protected DetailsSection createSubVenuesMapSection() {
        // Without Meridian or a sub-venue region, an InvalidSection is returned rather than null,
        // so callers always receive a section.
        return (DeepMapSettings.getInstance().isMeridianAvailable() && hasSubVenuesMap())
                ? new SubVenuesMeridianMapSection(cursor, detailsView, dataObject)
                : new InvalidSection();
    }

    @Deprecated
    protected boolean hasVenueMap(){
        // Resolves the venue by type: a venue checks itself, an event uses its venue serial, and
        // an index uses its venue reference or single venue. Other types have no map. Each cast
        // requires isType to agree with the concrete class.
        if (dataObject.isType("venue")) {
            return ((Venue) dataObject).isRegionInDeepMap();
        }
        if (dataObject.isType("event")){
            long venueRef = ((Event) dataObject).getVenueSerial();
            return new Venue(venueRef).isRegionInDeepMap();
        }

        if (dataObject.isType("event_type")){
            long venueRef = ((Index) dataObject).getVenueRefOrSingle();
            return new Venue(venueRef).isRegionInDeepMap();
        }

        return false;
    }

    @Deprecated
    protected boolean isMeridianVenue() {
        Venue venue = DataObjectUtil.toVenue(dataObject);
        // False when the object resolves to no venue.
        return venue != null && venue.isRegionInMeridianMap();
    }

    protected boolean hasSubVenuesMap() {
        Venue venue = DataObjectUtil.toVenue(dataObject);
        return venue != null && venue.isSubVenueRegionInMeridianMap();
    }

    /**
     * Never returns null: empty or null text and malformed JSON both give an empty JSONObject.
     */
    private static JSONObject parseJson (final String content) {
        JSONObject jsonObject = new JSONObject();
        if (TextUtils.isEmpty(content) == false) {
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException e) {
                return jsonObject;
            }
        }

        return jsonObject;
    }

    /**
     * Maps each display style to its section. The two map styles go through helpers that choose
     * among map implementations. Protected so subclasses can remap single styles and defer the
     * rest here.
     */
    protected DetailsSection createSectionForStyle(DetailsDisplay.EStyle style) {
        DetailsSection detailsSection;

        switch (style) {
            case HEADER_CENTERED_TITLE: // intentional fall through
            case HEADER:
                detailsSection = createHeaderSection();
                break;

            case HEADER_LONGBREATHED_TITLE_AND_CATEGORY:
                detailsSection = new LongHeaderSectionImpl(cursor,
                        detailsView, dataObject);
                break;

            case ADD_FAVORITE:
                detailsSection = new FavoriteSection(cursor,
                        detailsView, dataObject);
                break;

            case SCHEDULE:
                detailsSection = new ScheduleSection(cursor,
                        detailsView, dataObject);
                break;

            case NOTES:
                detailsSection = new NotesSection(cursor,
                        detailsView, dataObject);
                break;

            case PARENT_OBJS:
                detailsSection = new ParentObjSection(cursor,
                        detailsView, dataObject);
                break;

            // May block while map regions are looked up.
            case VENUE_MAP:
                detailsSection = createMapSection();
                break;

            case PARTICIPANTS:
                detailsSection = new ParticipantsSection(cursor,
                        detailsView, dataObject);
                break;

            case SESSION_LIVE_STREAM:
                detailsSection = new LiveStreamSection(cursor,
                        detailsView, dataObject);
                break;

            case SESSION_LIVE_POLLS:
                detailsSection = new LivePollSection(cursor,
                        detailsView, dataObject);
                break;

            case ACTION_ADDRESS:
                detailsSection = new AddressSection(cursor,
                        detailsView, dataObject);
                break;

            case ACTION_TICKETS:
                detailsSection = new TicketsSection(cursor,
                        detailsView, dataObject);
                break;

            case SHARE:
                detailsSection = new ShareSection(cursor,
                        detailsView, dataObject);
                break;

            case CATEGORIES:
                detailsSection = new CategoriesSection(cursor,
                        detailsView, dataObject);
                break;

            case SUBEVENTS:
                detailsSection = new SubEventSection(cursor,
                        detailsView, dataObject);
                break;

            case SUBVENUES:
                detailsSection = new SubVenuesSection(cursor,
                        detailsView, dataObject);
                break;

            case SHARE_MY_SCHEDULE:
                detailsSection = new ShareMyScheduleSection(cursor,
                        detailsView, dataObject);
                break;

            case ADD_REMINDER:
                detailsSection = new ReminderSection(cursor,
                        detailsView, dataObject);
                break;

            case SUBINDEX_COMBINED:
                detailsSection = new SubIndexSection(cursor,
                        detailsView, dataObject);
                break;

            case SUBINDEX_BY_GROUP:
                detailsSection = new SubIndexByGroupSection(cursor,
                        detailsView, dataObject);
                break;

            case TAGS:
                detailsSection = new TagsSection(cursor,
                        detailsView, dataObject);
                break;

            case SPONSORS:
                detailsSection = new SponsorSection(cursor,
                        detailsView, dataObject);
                break;

            case ACTION_LAUNCH_EXTERNAL:
                detailsSection = new ActionLaunchSection(cursor,
                        detailsView, dataObject);
                break;

            case FRIEND_COMMON_FAVORITES:
                detailsSection = new CommonFavoritesSection(cursor,
                        detailsView, dataObject);
                break;

            case FRIEND_SCHEDULE:
                detailsSection = new FriendScheduleSection(cursor,
                        detailsView, dataObject);
                break;

            case RELATED:
                detailsSection = new RelatedSection(cursor,
                        detailsView, dataObject);
                break;

            case SUBVENUES_MAP:
                detailsSection = createSubVenuesMapSection();
                break;

            default:
                // section is an empty view
                detailsSection = new InvalidSection();
                break;
        }

        return detailsSection;
    }

    private DetailsSection createCustomSection(final String typeString) {
        // A provider that returns null, like a missing provider, lets callers fall back to the
        // built-in mapping.
        final Function3<Cursor, DetailsView, DataObject, DetailsSection> createSubClass
                =  screenComponent.getSectionProviderFactory().getSectionProvider(typeString);
        return createSubClass == null ? null
                : createSubClass.invoke(cursor, detailsView, dataObject);
    }

    protected boolean shouldShow() {
        // Column 5 holds the permission the row requires.
        boolean show = isAllowed(cursor.getString(5));
        if (show && !(dataObject instanceof Event)) {
            final String typeString = cursor.getString(2);
            final DetailsDisplay.EStyle style = screenComponent.getDisplayStyle(typeString).getStyle();
            // Reminder rows are hidden on every object that is not an Event, even when the
            // permission allows them.
            if (style == DetailsDisplay.EStyle.ADD_REMINDER) {
                show = false;
            }
        }

        return show;
    }

    /**
     * Checks the given permission against the current access restrictions.
     *
     * @return true if has permission
     */
    protected boolean isAllowed(String userPermissionNeeded) {
        // Delegates to the shared Restrictions instance with the application context. Protected so
        // subclasses can change the check.
        return Restrictions.getInstance().isAllowed(Controller.getAppContext(), userPermissionNeeded);
    }

}
