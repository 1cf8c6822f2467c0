/*
 * Gson model of the company section of the agent profile: three image URLs, name, codes and
 * address, with every field defaulting to an empty string.
 */
package com.gallenia.app.business.bean

import com.google.gson.annotations.SerializedName

data class Company(
    @SerializedName("three_in_one")
    val threeInOne: String = "",
    @SerializedName("license_img_url")
    val licenseImgUrl: String = "",
    @SerializedName("organization_img_url")
    val organizationImgUrl: String = "",
    @SerializedName("tax_img_url")
    val taxImgUrl: String = "",
    @SerializedName("company_name")
    val companyName: String = "",
    @SerializedName("uniform_social_credit_code")
    val uniformSocialCreditCode: String = "",
    @SerializedName("address")
    val address: String = ""
)
