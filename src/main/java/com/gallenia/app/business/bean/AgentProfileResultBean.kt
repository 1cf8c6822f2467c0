/*
 * Gson model of the agent profile response: company, legal person, manager and bank sections, plus
 * completion flag, review statuses, region and an undelivered count.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

data class AgentProfileResultBean(
    @SerializedName("company")
    val company: Company,
    @SerializedName("legal_person")
    val legalPerson: LegalPerson,
    @SerializedName("manager")
    val manager: Manager,
    @SerializedName("bank")
    var bank: Bank,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("profile_complete")
    val profileComplete: String,
    @SerializedName("profile_review_status")
    var profileReviewStatus: Int,
    @SerializedName("bank_review_status")
    val bankReviewStatus: Int,
    @SerializedName("region")
    val region: String = "",
    @SerializedName("undelivered_count")
    val undeliveredCount: Int
)
