/*
 * Wraps a LocationErrorType in a Throwable that can travel through a Parcel; only the type's name
 * is written, so the message, cause and stack trace are lost on the way.
 */
package com.pritelor.deepmaps.domain.location.error

import android.os.Parcel
import android.os.Parcelable

/**
 * Location Error class, can be passed through a Parcel
 */
class LocationError(val type: LocationErrorType) : Throwable(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.type.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationError> {
            override fun createFromParcel(source: Parcel): LocationError {
                // Throws if the Parcel holds a null or a name that matches no LocationErrorType
                // constant.
                return LocationError(LocationErrorType.valueOf(source.readString()!!))
            }

            override fun newArray(size: Int): Array<LocationError?> {
                return arrayOfNulls(size)
            }

        }
    }
}
