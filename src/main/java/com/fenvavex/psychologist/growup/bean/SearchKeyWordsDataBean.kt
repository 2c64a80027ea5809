package com.fenvavex.psychologist.growup.bean

/** The keywords searched most, most first. */
data class SearchKeyWordsDataBean(
    val search_keywords: List<String>?
)
