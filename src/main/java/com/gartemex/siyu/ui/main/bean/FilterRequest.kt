/*
 * Holds the filter choices for a skill listing query and flattens them into a request map. Callers
 * set the mutable fields, then call toMap. The map always carries skillId and both sort fields,
 * and carries each optional filter only when it holds a value.
 */
package com.gartemex.siyu.ui.main.bean

class FilterRequest(val skillId: String) {
    var orderByType: String = "ASC"
    var skillGradeId: List<String> = arrayListOf()
    var skillOrderByType: String = "INTELLIGENCE"
    var gender: String = ""
    var imState: String = ""
    var city: String = ""
    var maxMoney: String = ""
    var minMoney: String = ""
    var valueIds: List<String> = arrayListOf()

    /**
     * Blank strings and empty lists are left out, so an unset gender or city adds no key at all.
     */
    fun toMap(): MutableMap<String, Any> {
        val map: MutableMap<String, Any> = mutableMapOf(
            "skillId" to skillId,
            "orderByType" to orderByType,
            "skillOrderByType" to skillOrderByType
        )
        if (skillGradeId.isNotEmpty()) {
            // The list field is sent under the plural key skillGradeIds, not under its own name.
            map["skillGradeIds"] = skillGradeId
        }
        if (gender.isNotEmpty()) {
            map["gender"] = gender
        }
        if (imState.isNotEmpty()) {
            map["imState"] = imState
        }
        if (city.isNotEmpty()) {
            map["city"] = city
        }
        if (maxMoney.isNotEmpty()) {
            map["maxMoney"] = maxMoney
        }
        if (minMoney.isNotEmpty()) {
            map["minMoney"] = minMoney
        }
        if (valueIds.isNotEmpty()) {
            map["valueIds"] = valueIds
        }
        return map
    }
}
