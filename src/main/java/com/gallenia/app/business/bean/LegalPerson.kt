/*
 * Holds a legal person's ID card image URLs, name, ID number, phone and card extras, which Gson
 * fills through the snake_case keys given in SerializedName.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key leaves an empty string and the extra block
 * starts as a new empty object, not null.
 */
data class LegalPerson(
    @SerializedName("legal_person_idcard_front_url")
    val legalPersonIdcardFrontUrl: String = "",
    @SerializedName("legal_person_idcard_back_url")
    val legalPersonIdcardBackUrl: String = "",
    @SerializedName("legal_person_name")
    val legalPersonName: String = "",
    @SerializedName("legal_person_idcard")
    val legalPersonIdcard: String = "",
    @SerializedName("legal_person_phone")
    val legalPersonPhone: String = "",
    @SerializedName("legal_person_idcard_extra")
    val legalPersonIdcardExtra: LegalPersonIdcardExtra? = LegalPersonIdcardExtra()
)
