/*
 * Persistent cache of OrganizationPlace objects built on ObjectCache under a fixed cache name.
 * savePlaces marks the store fresh and puts each place under keyFor of its id, and getPlaces
 * returns a copy. Both methods synchronize on the cache.
 */
package com.zalsavo.faar.service.cache;

import android.content.Context;

import com.ralrelix.internal.cache.ObjectCache;
import com.zalsavo.faar.protocol.OrganizationPlace;

import java.util.ArrayList;
import java.util.List;

public final class OrganizationPlaceCache extends ObjectCache<OrganizationPlace>
{
	
	public OrganizationPlaceCache(Context context)
	{
		super(context, "com.zalsavo.faar.cache.OrganizationPlace", OrganizationPlace.class);
	}

	public synchronized List<OrganizationPlace> getPlaces()
	{
	   // Copying into a new list lets callers change the result without touching the store.
	   List<OrganizationPlace> places = new ArrayList<OrganizationPlace>();
	   places.addAll(store.values());
	   
	   return places;
	}

	public synchronized void savePlaces(List<OrganizationPlace> places)
	{
		store.stale = false;
		for(OrganizationPlace place : places)
		{
		   // A place whose id is already stored overwrites the earlier entry. Stored places
		   // missing from the list are kept.
		   putPlace(place);
		}
	}

	private synchronized void putPlace(OrganizationPlace place)
	{
	   store.put(keyFor(place.getId()), place);
	}
}
