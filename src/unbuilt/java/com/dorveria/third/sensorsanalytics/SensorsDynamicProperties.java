package com.dorveria.third.sensorsanalytics;

import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;

class SensorsDynamicProperties implements SensorsDataDynamicSuperProperties {

}
