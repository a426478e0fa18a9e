package com.dorveria.handshake.workflow

abstract class Worker {

	protected var isFinished: Boolean = false

	// Marks the worker as finished.
	open fun process(workNode: WorkNode) {
		// isFinished only becomes true here, so an override that skips super leaves it false.
		isFinished = true
	}

	/**
	 * Whether the worker's dialog may be shown now; workers that check the screen state override it.
	 */
	open fun canShow(): Boolean = true

}
