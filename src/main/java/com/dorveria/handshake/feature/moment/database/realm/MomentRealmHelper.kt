/*
 * Builds one shared Realm configuration for the moment.realm file at schema version 2, tied to the
 * moment module and migration, and hands out Realm instances opened with it.
 */
package com.dorveria.handshake.feature.moment.database.realm

import com.dorveria.handshake.common.DebugLog
import io.realm.CompactOnLaunchCallback
import io.realm.Realm
import io.realm.RealmConfiguration

object MomentRealmHelper {

    /**
     * Realm 压缩策略
     */
    object CompactOnLaunchPolicy : CompactOnLaunchCallback {

        override fun shouldCompact(totalBytes: Long, usedBytes: Long): Boolean {
            DebugLog.debug("MomentRealmHelper", "totalBytes = $totalBytes, usedBytes = $usedBytes")
            // Compacts only when the file exceeds 10 MiB (10,485,760 bytes), whatever share of it
            // is in use.
            return totalBytes > 10 * 1024 * 1024
        }

    }

    private val compactOnLaunchCallback: CompactOnLaunchCallback = CompactOnLaunchPolicy

    private val realmConfiguration = RealmConfiguration.Builder().run {

        this.name("moment.realm")
        this.schemaVersion(2L)
        this.modules(MomentModule())
        this.migration(MomentMigration())
        this.compactOnLaunch(compactOnLaunchCallback)

        this.build()

    }

    fun getRealm(): Realm {

        return Realm.getInstance(realmConfiguration)

    }

}
