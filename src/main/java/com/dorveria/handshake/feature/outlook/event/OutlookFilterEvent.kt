/*
 * Event wrapping one integer filter value, exposed read-only as eventFilter.
 */
package com.dorveria.handshake.feature.outlook.event

class OutlookFilterEvent(val eventFilter: Int)
