/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.dorveria.handshake.feature.outlook.event

class EmptyOutlookEvent
