/*
 * Describes one end of a navigation route: a location with an optional level, title, serial,
 * user-location flag and analytics info. It is parcelled field by field, and equals and hashCode
 * both rest on the fields isSameAs checks, so NavigationViewModel compares its endpoints by value.
 */
package com.pritelor.deepmaps.view.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.pritelor.deepmaps.analytics.DataObjectInfo

class NavigationLocationViewModel(val location: Location? = null,
                                  val level: Int? = null,
                                  val title: String? = null,
                                  val originalSerial: String? = null,
                                  val isUserLoc: Boolean = false,
                                  val dataObjectInfo: DataObjectInfo? = null) : Parcelable {

    /**
     * Reads in writeToParcel's order. dataObjectInfo was written with its own writeToParcel, which
     * stores no class name, so it is rebuilt with DataObjectInfo.createFromParcel rather than
     * readParcelable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(NavigationLocationViewModel::class.java.classLoader),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) DataObjectInfo.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(location, flags)

        if (level != null) {
            parcel.writeInt(1)
            parcel.writeInt(level)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(title)
        parcel.writeString(originalSerial)
        parcel.writeInt(if (isUserLoc) 1 else 0)
        dataObjectInfo?.let {
            parcel.writeInt(1)
            dataObjectInfo.writeToParcel(parcel, 0)
        } ?: {
            parcel.writeInt(0)
        }()
    }


    override fun describeContents(): Int {
        return 0;
    }

    fun isSameAs(other: NavigationLocationViewModel): Boolean {
        // Only the latitude, longitude and altitude of the location count, so two fixes at the
        // same point with different times or accuracy match, and two null locations also match.
        if (location?.latitude == other.location?.latitude
            && location?.longitude == other.location?.longitude
            && location?.altitude == other.location?.altitude
            && level == other.level
            && title == other.title
            && originalSerial == other.originalSerial
            && isUserLoc == other.isUserLoc
            && dataObjectInfo == other.dataObjectInfo)
            return true
        else
            return false
    }

    override fun equals(other: Any?): Boolean {
        return if (other is NavigationLocationViewModel) {
            this.isSameAs(other)
        } else {
            // Reached for null or any other type, where Any's reference check returns false.
            super.equals(other)
        }
    }

    /**
     * Built from the same fields as isSameAs. Adding 0.0 makes -0.0 hash like 0.0.
     */
    override fun hashCode(): Int {
        // A null location adds three nulls, which List.hashCode counts as 0 each, so two objects
        // with null locations get equal hashes, as isSameAs requires.
        return listOf(location?.latitude?.plus(0.0),
                      location?.longitude?.plus(0.0),
                      location?.altitude?.plus(0.0),
                      level,
                      title,
                      originalSerial,
                      isUserLoc,
                      dataObjectInfo).hashCode()
    }

    companion object CREATOR : Parcelable.Creator<NavigationLocationViewModel> {
        override fun createFromParcel(parcel: Parcel): NavigationLocationViewModel {
            return NavigationLocationViewModel(parcel)
        }

        override fun newArray(size: Int): Array<NavigationLocationViewModel?> {
            return arrayOfNulls(size)
        }
    }

}
