/*
 * Holds a manager's ID card image URLs, name, ID number and card extras, which Gson maps from
 * snake_case JSON keys.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

/**
 * The defaults give an empty string for each absent key, and unlike LegalPerson there is no phone
 * field.
 */
data class Manager(
    @SerializedName("manager_idcard_front_url")
    val managerIdcardFrontUrl: String = "",
    @SerializedName("manager_idcard_back_url")
    val managerIdcardBackUrl: String = "",
    @SerializedName("manager_name")
    val managerName: String = "",
    @SerializedName("manager_idcard")
    val managerIdcard: String = "",
    @SerializedName("manager_idcard_extra")
    val managerIdcardExtra: ManagerIdcardExtra? = ManagerIdcardExtra(),
)
