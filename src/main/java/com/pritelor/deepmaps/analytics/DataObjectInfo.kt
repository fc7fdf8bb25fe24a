/*
 * Parcelable snapshot of a data object's identity fields. Analytics events copy these fields into
 * their properties, and it can be passed through Android parcels. The secondary constructor builds
 * it from the model object.
 */
package com.pritelor.deepmaps.analytics

import android.os.Parcel
import android.os.Parcelable
import com.selbero.azimov.model.DataObject

data class DataObjectInfo internal constructor(
    val originalSerial: String?,
    val serial: Long,
    val type: String,
    val subType: String?,
    val name: String) : Parcelable {

    /**
     * Maps the model's fields onto this class: objectId becomes serial, and detailsDisplayType
     * becomes subType.
     */
    constructor(dataObject: DataObject) : this(
        dataObject.originalSerial,
        dataObject.objectId,
        dataObject.type,
        dataObject.detailsDisplayType,
        dataObject.name()
    )

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel, or values end up in the wrong
     * fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(originalSerial)
        writeLong(serial)
        writeString(type)
        writeString(subType)
        writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<DataObjectInfo> {
        /**
         * Reads the fields back in the same order that writeToParcel wrote them.
         */
        override fun createFromParcel(source: Parcel): DataObjectInfo =
            DataObjectInfo(
                source.readString(),
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readString()
            )

        override fun newArray(size: Int): Array<DataObjectInfo?> = arrayOfNulls(size)
    }
}
