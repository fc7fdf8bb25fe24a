/*
 * Parcelable key made of an object type and an optional subtype, written by hand. writeToParcel
 * and createFromParcel must read and write type first, then subtype.
 */
package com.pritelor.library.feature.recommendations.app.data

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class RecommendationObjectType(val type: String, val subtype: String?) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.run {
			writeString(type)
			writeString(subtype)
		}
	}

	companion object CREATOR : Parcelable.Creator<RecommendationObjectType> {
		override fun createFromParcel(source: Parcel): RecommendationObjectType =
			source.run {
				// type is always written non-null, so the assertion holds for parcels this class
				// wrote.
				RecommendationObjectType(readString()!!, readString())
			}

		override fun newArray(size: Int): Array<RecommendationObjectType?> = arrayOfNulls(size)
	}
}
