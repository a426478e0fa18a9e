package com.dorveria.handshake.receiver

/**
 * LeanCloudPushReceiver
 *
 */
class LeanCloudPushReceiver : LeanCloudPushImplReceiver()
