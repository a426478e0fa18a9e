/*
 * Runs work nodes one after another in ascending id order, since SparseArray keeps its keys
 * sorted. Each node receives a callback when attached; a true result moves on to the next node,
 * while a false one or the end of the list ends the run.
 */
package com.dorveria.handshake.feature.homepage.controller

import android.util.SparseArray
import com.dorveria.handshake.workflow.WorkNode

internal class WorkFlowRunner {

    private val workNodes: SparseArray<WorkNode>

    private var started: Boolean = false

    constructor(workNodes: SparseArray<WorkNode>) {
        this.workNodes = workNodes
    }

    /**
     * 运行work node流
     */
    fun start() {
        // A run in progress is not restarted; started is cleared when the run ends, so start can
        // be called again.
        if (started) return
        started = true

        runFirst()
    }

    /**
     * Expects at least one node in the array.
     */
    private fun runFirst() = runNode(workNodes.keyAt(0))


    private fun runNode(id: Int) {
        workNodes.indexOfKey(id).let { index ->
            workNodes.valueAt(index).let { node ->
                node.attach(object : WorkNode.WorkCallback {
                    override fun onResult(result: Boolean) {
                        val nextId = getNextId(index)
                        // Example: ids 2 and 3 give keys [2, 3]; a true from node 2 runs node 3,
                        // and a true from node 3 finds no next id and ends the run.
                        if (result && nextId != null) runNode(nextId) else started = false
                    }
                })
            }
        }
    }

    private fun getNextId(curIndex: Int): Int? {
        val nextIndex = curIndex + 1
        return if (nextIndex < workNodes.size())
            workNodes.keyAt(nextIndex)
        else {
            null
        }
    }

    internal class Builder {

        private val workNodes = SparseArray<WorkNode>()

        fun add(workNode: WorkNode): Builder {
            // A node with a repeated id replaces the earlier one.
            workNodes.put(workNode.id, workNode)
            return this
        }

        fun build(): WorkFlowRunner {
            return WorkFlowRunner(workNodes)
        }
    }
}
