/*
 * Menu entry tags whose name strings are exactly these lowercase identifiers.
 */
package com.talvotra.models

enum class MenuItemEnum {
    profile,
    wellnessProgram,
    accountType,
    dataSources,
    faq,
    logout,
    walkingHistory
}
