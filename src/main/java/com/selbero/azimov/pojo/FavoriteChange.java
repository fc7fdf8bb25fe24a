package com.selbero.azimov.pojo;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.DataObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold information about a favorite change
 */
public class FavoriteChange {
	/**
	 * Never null. It holds one entry, a copy-free caller list, or an empty list.
	 */
	private List<FavoriteInfo> infos;

	
	public static class FavoriteInfo{
		public final DataObject dataObject;

		public FavoriteInfo(DataObject dataObject){
			this.dataObject = dataObject;
		}
	}
	
	/**
	 * Weakly held and may be null. The two-argument constructor always passes null.
	 */
	public final WeakReference<Object> target; 
	
	/**
	 * Generic ctor
	 * @param change A change status for the obj
	 * @param obj A DataObject tied to the status
	 * @param target A Target for the change
	 */
	public FavoriteChange(FavoriteStatus change, DataObject obj, Object target){
		infos = new ArrayList<FavoriteInfo>();
		infos.add(new FavoriteInfo(obj));
		this.target = new WeakReference<Object>(target);
	}
	
	/**
	 * Ctor for multiple objects
	 * @param infos List of changed objects
	 * @param target A Target for the change
	 */
	public FavoriteChange(List<FavoriteInfo> infos, Object target){
		// A null list becomes an empty one. Otherwise the caller's list is kept as is, so later
		// changes by the caller show up here.
		this.infos = new ArrayList<FavoriteChange.FavoriteInfo>();
		if(infos != null){
			this.infos = infos;
		}
		
		this.target = new WeakReference<Object>(target);
	}

	/**
	 * Returns true if contains an object of type class
	 * @param cls Class to test for
	 * @return boolean 
	 */
	public boolean containsObjectOfClass(Class<?> cls){
		for(int i=0; i < infos.size(); i++){
			FavoriteInfo info = infos.get(i);
			if(info != null){
				DataObject dobj = info.dataObject;
				// Exact class match only: a subclass of cls does not count. Null infos and null
				// objects are skipped.
				if(dobj != null && dobj.getClass().equals(cls)){
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Convenience constructor for a single object and status
	 * @param change The change status of the object
	 * @param obj The DataObject which has changed
	 */
	public FavoriteChange(FavoriteStatus change, DataObject obj){
		this(change, obj, null);
	}

	/**
	 * Returns the first info whose object equals obj, or null when none does.
	 */
	public FavoriteInfo findInfo(DataObject obj){
		for(int i=0; i < infos.size(); i++){
			FavoriteInfo info = infos.get(i);
			DataObject dobj = info.dataObject;
			if(dobj != null && dobj.equals(obj)){
				return info;
			}
		}
		return null;
	}

	public List<FavoriteInfo> getInfos(){
		// Returns a copy, so callers cannot change the held list through it.
		return new ArrayList<FavoriteChange.FavoriteInfo>(infos);
	}
}
