/*
 * Tells whether the device offers a default magnetic-field sensor or accelerometer; both checks
 * run the same lookup on the system sensor service in hasSensor.
 */
package com.norravio.vive.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class UtilSensor {

    public static boolean isMagneticSensorValid(Context context) {
        return hasSensor(context, Sensor.TYPE_MAGNETIC_FIELD);
    }

    public static boolean isAccelerometerSensorValid(Context context) {
        return hasSensor(context, Sensor.TYPE_ACCELEROMETER);
    }

    private static boolean hasSensor(Context context, int tipo) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service is treated like a missing sensor and gives false.
        return sm != null && sm.getDefaultSensor(tipo) != null;
    }
}
