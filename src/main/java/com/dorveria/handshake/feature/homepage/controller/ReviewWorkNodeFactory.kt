package com.dorveria.handshake.feature.homepage.controller

import com.dorveria.handshake.workflow.WorkNode

/**
 * Id 3 puts this node after the prop card node (id 2) in the runner.
 */
fun createReviewWorkNode(): WorkNode = WorkNode(3, ReviewWorker())
