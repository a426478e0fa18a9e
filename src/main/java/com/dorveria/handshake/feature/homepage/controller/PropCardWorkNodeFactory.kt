/*
 * Wraps a new PropCardWorker in a work node with id 2.
 */
package com.dorveria.handshake.feature.homepage.controller

import com.dorveria.handshake.workflow.WorkNode

fun createPropCardWorkNode(): WorkNode = WorkNode(2, PropCardWorker())
