/*
 * Validates an identity number in stages (its format, then the birth date inside it, then for 18
 * characters the check character) and returns the message of the first stage that fails.
 */
package com.gartemex.siyu.util

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Checks a mainland identity card number (15 or 18 characters, upper-case X as check character).
 */
object IDCardUtil {
    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val checkCodes = "10X98765432"

    /** "" when [id] is valid, else the reason it is not. */
    fun validateIDNum(id: String): String {
        val birth: String = when {
            id.length == 18 && id.substring(0, 17).all { it.isDigit() } && (id[17].isDigit() || id[17] == 'X') ->
                id.substring(6, 14)
            id.length == 15 && id.all { it.isDigit() } -> "19" + id.substring(6, 12)
            else -> return "身份证号码格式错误"
        }
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA).apply { isLenient = false }
        val date = try {
            format.parse(birth)
        } catch (e: Exception) {
            null
        } ?: return "身份证生日无效"
        if (date.time > System.currentTimeMillis() || birth.substring(0, 4).toInt() < 1900) return "身份证生日不在有效范围"
        if (id.length == 18) {
            // Worked case: for 11010519491231002X the weighted sum of the first 17 digits is 167,
            // 167 % 11 = 2, and checkCodes[2] is 'X', so the number passes.
            val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
            if (checkCodes[sum % 11] != id[17]) return "身份证无效，不是合法的身份证号码"
        }
        return ""
    }
}
