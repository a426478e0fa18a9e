package com.dorveria.handshake.common.json

// Entries kept in a JsonListStore tell whether they are for the same target through
// JsonListStore.Matchable; callers reach it under this name too.
typealias Matchable = JsonListStore.Matchable
