package app.agent.common.base.kit.cache

/**
 * Splits a Chinese address into province, city, county, town and village. Parts that are absent
 * are "", so joining all five gives the address back.
 */
object AddressParser {
    private val pattern = Regex(
        "([^省市区县]+?(?:省|自治区|特别行政区)|(?:北京|上海|天津|重庆)市)?" +
            "([^省市区县]+?(?:自治州|地区|盟|市))?" +
            "([^省市区县]+?(?:县|区|旗|市))?" +
            "([^镇乡]+?(?:街道|镇|乡))?" +
            "(.*)"
    )
    private val keys = listOf("province", "city", "county", "town", "village")

    fun parse(address: String): List<Map<String, String>?> {
        val groups = pattern.matchEntire(address.trim())?.groupValues ?: return emptyList()
        return listOf(keys.mapIndexed { i, key -> key to groups[i + 1] }.toMap())
    }
}
