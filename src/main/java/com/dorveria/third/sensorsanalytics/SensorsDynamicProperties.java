package com.dorveria.third.sensorsanalytics;

import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;

import org.json.JSONObject;

class SensorsDynamicProperties implements SensorsDataDynamicSuperProperties {

    // No property of this app is computed per event; the SDK merges an empty object.
    @Override
    public JSONObject getDynamicSuperProperties() {
        return new JSONObject();
    }
}
