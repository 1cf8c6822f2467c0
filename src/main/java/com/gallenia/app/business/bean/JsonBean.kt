package com.gallenia.app.business.bean

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

/**
 * A province of assets/province.json, with its cities and their areas.
 */
data class JsonBean(
    val name: String = "",
    @SerializedName("city")
    val cityList: List<CityBean> = emptyList()
) : IPickerViewData {
    override fun getPickerViewText(): String = name

    data class CityBean(val name: String = "", val area: List<String> = emptyList())
}
