package app.workbench.adapter

import app.core.main.workbench.adapter.ExpertiseAreasListAdapter

/**
 * The ways a consulting service is held (video, voice, in person), one a cell: the same text cells
 * as the business card's areas of expertise.
 */
typealias ServiceTypeAdapter = ExpertiseAreasListAdapter
