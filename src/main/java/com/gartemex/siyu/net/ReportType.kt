package com.gartemex.siyu.net

/**
 * What a report is about.
 */
enum class ReportType {
    USER, FM
}
