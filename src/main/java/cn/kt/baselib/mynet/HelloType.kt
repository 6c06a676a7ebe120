/*
 * Defines four hello values, each carrying a fixed string code.
 */
package cn.kt.baselib.mynet

enum class HelloType(val code: String) {
    hello_no("0"),
    hello_c("1"),
    hello_t("2"),
    hello_o("3")
}
