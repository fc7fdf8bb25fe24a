/*
 * Models an organization as received in JSON, with Gson filling the fields from the keys named in
 * the annotations, and keeps one copy in preferences as JSON for the next start. getSavedOrg and
 * saveOrg restore and store that copy, and saveOrg also writes the id under the user's org-id key.
 * The rest reads the parsed data: it orders a list by distance or name, picks chat and hint text
 * through ordered fallbacks, checks email addresses against the organization's pattern, and
 * reports on the organization's questions. OrganizationDeSerializer fills the two tip type lists
 * through the package-private setters.
 */
package com.dorralio.livesafesdk.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.location.LatLng;
import com.dorralio.livesafesdk.organization.OrganizationCustomization;
import com.dorralio.livesafesdk.tip.TipType;
import com.dorralio.livesafesdk.utils.Prefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Organization {

	@SerializedName("organizationId") private int id;
	/**
	 * Preference key under which saveOrg writes and getSavedOrg reads the whole organization as
	 * JSON.
	 */
	private static final transient String PREFS_ORG = "Organization.json";
	/**
	 * Sentinel org id, used by User.getSavedUser as the default when no org id is stored.
	 */
	public static final int NO_ORG = -1;
	private String name;

	public enum SystemManagedType { OPEN, SYSTEM };

    private String subscriptionType;
	private boolean isPublic;
	
	@SerializedName("type")
	private OrganizationType organizationType;
	private List<String> tags;
	private boolean hasCustomTerms;
	/**
	 * Boxed so that a missing JSON value stays null; getDistance then falls back to
	 * nearestLeafDistance and then to 0.0.
	 */
	@SerializedName("distance")private Double distance;
	private Double nearestLeafDistance;
    @SerializedName("config")private OrganizationCustomization customization;
	private String emailDomain;
	private String ssoUrl;
	/**
	 * Transient, so Gson neither writes nor reads it: an organization restored by getSavedOrg
	 * always starts unsubscribed.
	 */
	private transient boolean subscribed;

	/**
	 * Filled from the "cartel" JSON object; it carries only an id and a name.
	 */
	public class Cartel {
		private int id;
		private String name;
		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}

	private Cartel cartel;
	
	public enum OrganizationType {
		/**
		 * Gson maps the one-letter JSON codes "C", "L" and "S" to these constants.
		 */
		@SerializedName("C") CARTEL, @SerializedName("L") LEAF, @SerializedName("S") SOC
	}
	
	@SerializedName("location") private LatLng latLng;
	

	private List<Question> questions;

	private String emailRegex;
	private String emailRegexText;
	private boolean pinRequired;
	
	private List<TipType> eventTypes;
	private List<TipType> allTipTypes;
	private int totalLeaves;
	
	public int getTotalLeaves() {
		return totalLeaves;
	}

	public Cartel getCartel() {
		return cartel;
	}

	public Organization(int id) {
		this.id = id;
	}

    public Organization(int id, String name) {
        this.name = name;
        this.id = id;
    }

    // on startup, create the organization based on the stored customization
    static Organization getSavedOrg(Context context) {
        final String json = Prefs.with(context).read(Organization.PREFS_ORG);
        // Returns null when nothing is stored or when the stored JSON fails to parse.
        if(!json.isEmpty()) {
            try {
                // A plain Gson is used, so the tip type lists come back exactly as saveOrg wrote
                // them, with no visibility filtering repeated.
                return new Gson().fromJson(json, Organization.class);
            }catch (JsonParseException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    // save the organization so it can be restored later on
    static void saveOrg(Context context, Organization organization) {
        // Same key that User.getSavedUser reads as the user's org id, so saving an organization
        // also changes that value.
        Prefs.with(context).write(User.PREFS_ORG_ID, organization.getId());
        String json = new Gson().toJson(organization);
        Prefs.with(context).write(PREFS_ORG, json);
    }

    public static void sortList(List<Organization> organizationList) {

        if (organizationList == null || organizationList.isEmpty()) {
            return;
        }

        // The choice rests on the first element only: for [A at 0.0, B at 5.2] the whole list is
        // sorted by name, and for [B at 5.2, A at 0.0] it is sorted by ascending distance.
        if (organizationList.get(0).getDistance() != 0.0) {
            Collections.sort(organizationList, new DistanceSort());
        } else {
            // Case-sensitive String.compareTo, so every organization in the list needs a non-null
            // name.
            Collections.sort(organizationList, new OrganizationAlphaSort());
        }
    }

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	void setCustomization(OrganizationCustomization customization) {
		this.customization = customization;
	}

	public OrganizationCustomization getCustomization() {
		return customization;
	}
	
	public String getCustomChatText(Context context, TipType eventType) {
		
		String chatText;
		
		// Fallback order is the tip type's own chat text, then the organization's, then the
		// default resource; customization must be non-null once the first is empty.
		chatText = eventType.getChatText();
		
		if(!TextUtils.isEmpty(chatText))
			return chatText;
		
		chatText = customization.getChatText();
		
		if(!TextUtils.isEmpty(chatText))
			return chatText;
		
		return context.getString(R.string.default_chat_with_text);
	}

	/*
	 * This method allows a client/organization to specify text on the entry field when writing a tip
	 */
	public String getCustomHintText(Context context, TipType eventType) {
		// Only the message-police type prefers the organization's emergency text over the type's
		// own hint. The rest fall back from the type hint to the organization hint to the default
		// resource.
		if(eventType.getValue() == TipType.EVENT_TYPE_MESSAGE_POLICE && !TextUtils.isEmpty(customization.getEmergencyText())) {
			return customization.getEmergencyText();
		}
		if(!TextUtils.isEmpty(eventType.getHintText())) {
			return eventType.getHintText();
		}
        if (!TextUtils.isEmpty(customization.getHintText())) {
			return customization.getHintText();
		}
		return context.getResources().getString(R.string.default_tip_hint_text);
	}

	public static class DistanceSort implements Comparator<Organization> {

		@Override
		public int compare(Organization organization, Organization another) {
			return Double.compare(organization.getDistance(), another.getDistance());
		}

	}

	public static class OrganizationAlphaSort implements Comparator<Organization> {

		@Override
		public int compare(Organization organization, Organization another) {
			return organization.getName().compareTo(another.getName());
		}

	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	/**
	 * Case-insensitive: "System" becomes "system" and gives SYSTEM, while null or any unrecognized
	 * value gives OPEN.
	 */
	public SystemManagedType getSubscriptionType() {

		if (subscriptionType == null)
			return SystemManagedType.OPEN;

		String managedType = subscriptionType.toLowerCase();

		if (TextUtils.equals(managedType, "open")) {
			return SystemManagedType.OPEN;
		} else if (TextUtils.equals(managedType, "system")) {
			return SystemManagedType.SYSTEM;
		} else {
			return SystemManagedType.OPEN;
		}

	}

    public OrganizationType getOrganizationType() {
        return organizationType;
    }

    public List<String> getTags() {
        return tags;
    }

	public boolean isPublic() {
		return isPublic;
	}

    /**
     * Returns distance, else nearestLeafDistance, else 0.0, and 0.0 is also what sortList reads as
     * "no distance".
     */
    public double getDistance() {
		if(distance == null) {
			return nearestLeafDistance == null ? 0.0 : nearestLeafDistance;
		}
		return distance;
	}

	public boolean isValidDomain(CharSequence email) {

		if(email == null) { return false; }

		// With no pattern, every non-null address is accepted; otherwise String.matches requires
		// the whole address to match, not just a part.
		if(TextUtils.isEmpty(emailRegex)) { return true; }
		
		return email.toString().matches(emailRegex);
	}
    
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

	public boolean isHasCustomTerms() {
		return hasCustomTerms;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public String getEmailDomain() {
		return emailDomain;
	}

	public String getSsoUrl() {
		return ssoUrl;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public boolean hasQuestions() {
		return questions != null && !questions.isEmpty();
	}

	/**
	 * True as soon as any question requires an answer; false when there are no questions at all.
	 */
	public boolean hasRequiredQuestions() {

		if(hasQuestions()) {

			for(Question question : questions) {
				if(question.isAnswerRequired()) {
					return true;
				}
			}

		}

		return false;

	}

	public boolean isPinRequired() {
		return pinRequired;
	}

	public List<TipType> getTipTypes() {
		return eventTypes;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public String getEmailRegex() {
		return emailRegex;
	}

	public String getEmailRegexText() {
		return emailRegexText;
	}

	/**
	 * After OrganizationDeSerializer runs, this list holds only the visible tip types, in their
	 * original order.
	 */
	void setTipTypes(List<TipType> eventTypes) {
		this.eventTypes = eventTypes;
	}
	
	List<TipType> getAllTipTypes() {
		return allTipTypes;
	}
	
	/**
	 * Holds the full list, including tip types that are not visible.
	 */
	void setAllTipTypes(List<TipType> tipTypes) {
		this.allTipTypes = tipTypes;
	}

	void setName(String name) {
		this.name = name;
	}
}
