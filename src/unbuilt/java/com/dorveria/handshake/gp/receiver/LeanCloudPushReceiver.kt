package com.dorveria.handshake.gp.receiver

import com.dorveria.handshake.receiver.LeanCloudPushImplReceiver

/**
 * LeanCloudPushReceiver
 *
 */
class LeanCloudPushReceiver : LeanCloudPushImplReceiver()
