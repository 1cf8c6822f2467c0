/*
 * Like LegalPersonIdcardExtra, holds a mutable ID card type and year for a manager and writes
 * itself to a Parcel.
 */
package com.gallenia.app.business.bean

import android.os.Parcel
import android.os.Parcelable

data class ManagerIdcardExtra(
    var type: String = "",
    var year: String = ""
) : Parcelable {
    /**
     * The non-null assertions match writeToParcel, which always writes both strings because
     * neither field can be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(year)
    }

    /**
     * Zero means that no file descriptors are part of the parcelled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ManagerIdcardExtra> {
        override fun createFromParcel(parcel: Parcel): ManagerIdcardExtra {
            return ManagerIdcardExtra(parcel)
        }

        override fun newArray(size: Int): Array<ManagerIdcardExtra?> {
            return arrayOfNulls(size)
        }
    }
}
