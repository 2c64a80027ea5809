package com.fenvavex.psychologist.event

/**
 * A message posted to every screen on LiveEventBus; type is one of [EventTypes].
 */
class EventMessage(val type: Int)
