/*
 * Holds an agent profile save request whose properties Gson maps to the snake_case JSON keys given
 * by each SerializedName annotation. It also implements Parcelable so an instance can be passed
 * between Android components. writeToParcel writes the fields in a fixed sequence, and the Parcel
 * constructor reads them back in that same sequence. CREATOR is the entry point Android calls to
 * rebuild an instance, and it delegates to that constructor.
 */
package com.gallenia.app.business.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also provides a no-argument constructor. threeInOne
 * starts as "Y", and both extras start as fresh instances rather than null.
 */
data class SaveAgentProfileRequestBean(
    @SerializedName("certify_id")
    var certifyId: String = "",
    @SerializedName("manager_idcard_back_url")
    var managerIdcardBackUrl: String = "",
    @SerializedName("manager_idcard_front_url")
    var managerIdcardFrontUrl: String = "",
    @SerializedName("license_img_url")
    var licenseImgUrl: String = "",
    @SerializedName("organization_img_url")
    var organizationImgUrl: String = "",
    @SerializedName("tax_img_url")
    var taxImgUrl: String = "",
    @SerializedName("three_in_one")
    var threeInOne: String = "Y",

    @SerializedName("legal_person_idcard_front_url")
    var legalPersonIdcardFrontUrl: String = "",
    @SerializedName("legal_person_idcard_back_url")
    var legalPersonIdcardBackUrl: String = "",
    @SerializedName("company_name")
    var companyName: String = "",
    @SerializedName("manager_name")
    var managerName: String = "",
    @SerializedName("manager_idcard")
    var managerIdcard: String = "",
    @SerializedName("manager_idcard_extra")
    var managerIdcardExtra: ManagerIdcardExtra? = ManagerIdcardExtra(),
    @SerializedName("uniform_social_credit_code")
    var uniformSocialCreditCode: String = "",
    @SerializedName("address")
    var address: String = "",
    @SerializedName("legal_person_name")
    var legalPersonName: String = "",
    @SerializedName("legal_person_phone")
    var legalPersonPhone: String = "",
    @SerializedName("legal_person_idcard")
    var legalPersonIdcard: String = "",
    @SerializedName("legal_person_idcard_extra")
    var legalPersonIdcardExtra: LegalPersonIdcardExtra? = LegalPersonIdcardExtra()


) : Parcelable {
    // Arguments are positional and must follow the exact order writeToParcel writes them, which is
    // also the order the constructor declares its fields. A reordered read shifts every later
    // value into the wrong field. Both extras are read with the class loader of their own type, and
    // may be null as written.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(ManagerIdcardExtra::class.java.classLoader),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(LegalPersonIdcardExtra::class.java.classLoader)
    ) {
    }

    // Writes eighteen values: sixteen strings and two nested extras. writeParcelable stores the
    // extra's class name before its contents, so a null extra is written as null and read back as
    // null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(certifyId)
        parcel.writeString(managerIdcardBackUrl)
        parcel.writeString(managerIdcardFrontUrl)
        parcel.writeString(licenseImgUrl)
        parcel.writeString(organizationImgUrl)
        parcel.writeString(taxImgUrl)
        parcel.writeString(threeInOne)
        parcel.writeString(legalPersonIdcardFrontUrl)
        parcel.writeString(legalPersonIdcardBackUrl)
        parcel.writeString(companyName)
        parcel.writeString(managerName)
        parcel.writeString(managerIdcard)
        // As the thirteenth value, this sits between managerIdcard and uniformSocialCreditCode.
        // Moving it means moving the matching readParcelable in the constructor too.
        parcel.writeParcelable(managerIdcardExtra, flags)
        parcel.writeString(uniformSocialCreditCode)
        parcel.writeString(address)
        parcel.writeString(legalPersonName)
        parcel.writeString(legalPersonPhone)
        parcel.writeString(legalPersonIdcard)
        // This is the last value written. Any new field needs a matching write here and read in
        // the constructor, at the same position.
        parcel.writeParcelable(legalPersonIdcardExtra, flags)
    }

    // Returning 0 declares that the contents hold no file descriptors needing special handling.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes the static CREATOR field that Android looks up when it
    // unparcels this class.
    companion object CREATOR : Parcelable.Creator<SaveAgentProfileRequestBean> {
        override fun createFromParcel(parcel: Parcel): SaveAgentProfileRequestBean {
            return SaveAgentProfileRequestBean(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for the framework to populate.
         */
        override fun newArray(size: Int): Array<SaveAgentProfileRequestBean?> {
            return arrayOfNulls(size)
        }
    }
}
