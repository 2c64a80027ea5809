package com.fenvavex.psychologist.event

/**
 * The types of [EventMessage].
 */
object EventTypes {
    /** Go back to the first page of the home screen. */
    const val BACK_TO_FIRST = 1

    /** The signed-in user's info changed. */
    const val USER_INFO_UPDATED = 2

    /** A supervision group was updated. */
    const val GROUP_UPDATED = 3
}
