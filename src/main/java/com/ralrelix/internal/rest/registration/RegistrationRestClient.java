/*
 * Keeps a cached receiver UUID in step with the registration properties held in a persistence
 * store, and builds versioned request URLs from the store's base URL.
 */
package com.ralrelix.internal.rest.registration;

import com.ralrelix.log.Loggers;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.persistance.StoreListener;
import com.ralrelix.internal.protocol.RegistrationProperties;

public class RegistrationRestClient implements StoreListener {
	public String receiverUuid;
    public PersistenceStore store;

    public RegistrationRestClient(PersistenceStore store) {    	
        Loggers.getLogger(RegistrationRestClient.class.getSimpleName());
        this.store = store;
        
        // Seeds the UUID from properties already in the store, since the listener added below only
        // hears of later changes.
        if (store.getRegistrationProperties() != null)
        {
        	receiverUuid = store.getRegistrationProperties().getReceiverUUID();
        } 
        store.addListener(this, "Registration_Properties");

    }

    @Override
	public final void onValueChanged(String key, Object value) {
		if ("Registration_Properties".equals(key))
		{
			// A null value means the properties were removed, so the cached UUID is cleared.
			if (value == null)
			{
				receiverUuid = null;
			}
			else
			{
				RegistrationProperties properties = (RegistrationProperties)value;
				
				receiverUuid = properties.getReceiverUUID();
			}
		}
	}

	public final String buildUrl(String urlSuffix) {
		String baseUrl = store.getBaseUrl();
        // Plain concatenation with no separator handling: a base ending in a slash plus suffix
        // "devices" gives the base followed by "v10/devices".
        return String.format("%s%s%s", baseUrl, "v10/", urlSuffix);
    }
}
