package com.dorveria.handshake.workflow

abstract class Worker {

	protected var finished: Boolean = false

	// Marks the worker as finished.
	open fun process(workNode: WorkNode) {
		// finished only becomes true here, so an override that skips super leaves it false.
		finished = true
	}

}
