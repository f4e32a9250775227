/*
 * Holds one defaulter case as twelve string fields. Each field defaults to an empty string, so a
 * record with only some fields filled can still be constructed.
 */
package com.caldavia.sucha.core.net

data class DefaulterCase(
    val legalperson: String = "",
    val age: String         = "",
    val sex: String         = "",
    val baseonno: String    = "",
    val baseonorg: String   = "",
    val caseno: String      = "",
    val court: String       = "",
    val description: String = "",
    val filingdate: String  = "",
    val duty: String        = "",
    val performance: String = "",
    val pubdate: String     = ""
) {
    /**
     * True when any of the twelve fields contains a non-whitespace character. A case built
     * entirely from defaults, or holding only spaces, returns false.
     */
    val hasContent: Boolean
        get() = legalperson.isNotBlank()
                || age.isNotBlank()
                || sex.isNotBlank()
                || baseonno.isNotBlank()
                || baseonorg.isNotBlank()
                || caseno.isNotBlank()
                || court.isNotBlank()
                || description.isNotBlank()
                || filingdate.isNotBlank()
                || duty.isNotBlank()
                || performance.isNotBlank()
                || pubdate.isNotBlank()
}
