package com.dorveria.handshake.workflow

class WorkNode(val id: Int, private val worker: Worker) {
	private var callback: WorkCallback? = null

	interface WorkCallback {
		fun onResult(result: Boolean)
	}

	/**
	 * Stores the callback and hands this node to the worker.
	 */
	fun attach(workCallback: WorkCallback) {
		// The callback is stored before process runs, so a worker that calls dispatch straight
		// away still reaches it.
		callback = workCallback
		worker.process(this)
	}

	fun dispatch(result: Boolean) {
		callback?.onResult(result)
	}

}
