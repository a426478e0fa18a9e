package com.dorveria.third.sensorsanalytics

// Callers reach the one Sensors wrapper, SensorsAnalytics, under these names too.
typealias SensorsAnalyticsHelper = SensorsAnalytics
typealias EventTracker = SensorsAnalytics
typealias AnalyticsTracker = SensorsAnalytics
typealias Sensor = SensorsAnalytics
