/*
 * Pairs an optional application id with its associated application record.
 */
package com.dorveria.handshake.publish.event

import com.dorveria.handshake.square.model.ApplicationAssociate

class AssociateApplicationModel(val applicationId: Int?, val applicationAssociated: ApplicationAssociate)
