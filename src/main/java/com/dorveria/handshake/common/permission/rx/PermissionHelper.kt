package com.dorveria.handshake.common.permission.rx

// The one runtime-permission helper, under this package too.
typealias PermissionHelper = com.dorveria.handshake.common.permission.helper.PermissionHelper
