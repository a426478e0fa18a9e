/*
 * Bus signal with no payload; each post makes ListenRoomListFragment reload its list.
 */
package com.dorveria.handshake.feature.visitor.event

class VisitorRefreshEvent
