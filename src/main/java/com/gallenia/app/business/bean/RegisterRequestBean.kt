/*
 * Holds the registration form (phone, code, password, repeated password and company name), which
 * Gson writes under the snake_case keys in the annotations and which can pass between Android
 * components as a Parcelable.
 */
package com.gallenia.app.business.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RegisterRequestBean(
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("code")
    var code: String = "",
    @SerializedName("password")
    var password: String = "",
    @SerializedName("password_re")
    var passwordRe: String = "",
    @SerializedName("company_name")
    var companyName: String = "",
) : Parcelable {
    /**
     * Reads the five strings in the order writeToParcel wrote them, and the !! throws if any comes
     * back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * The write order must match the constructor's reads, or each value lands in the wrong
     * property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
        parcel.writeString(code)
        parcel.writeString(password)
        parcel.writeString(passwordRe)
        parcel.writeString(companyName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RegisterRequestBean> {
        override fun createFromParcel(parcel: Parcel) = RegisterRequestBean(parcel)

        override fun newArray(size: Int) = arrayOfNulls<RegisterRequestBean>(size)
    }
}
