package com.fenvavex.psychologist.growup.bean

/** A collected case; user_gender 1 is male. */
data class Case(
    val case_id: Int,
    val case_name: String?,
    val cons_name: String?,
    val cons_header: String?,
    val cons_school_name: String?,
    val case_symptom_name: String?,
    val user_age: Int,
    val user_gender: Int
)
