/*
 * Listens to the orientation sensor and passes the heading to one OnOrenitationListener, skipping
 * jitter of a degree or less. start registers it with the sensor service at UI rate and stop
 * unregisters it; between the two calls onSensorChanged is fed readings.
 */
package com.mivazo.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器：把手机朝向（方位角，度）报给OnOrenitationListener，用于地图上的定位箭头。
 */
public class MySensorEventListener implements SensorEventListener {

	private SensorManager sensorManager;
	private OnOrenitationListener listener;
	/**
	 * Starts at 0, so the first reading more than a degree away from 0 is reported.
	 */
	private float lastX;

	public MySensorEventListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void start() {
		// On a device without an orientation sensor nothing registers and no heading is ever
		// reported.
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		// Only changes of more than one degree are reported.
		if (Math.abs(x - lastX) > 1.0 && listener != null) {
			// lastX moves only when a report goes out, so slow drift adds up until it passes a
			// degree: from 10.0, a reading of 10.6 is skipped and 11.2 is reported.
			lastX = x;
			listener.onOrenitationChange(x);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrenitationListener(OnOrenitationListener listener) {
		this.listener = listener;
	}

	public interface OnOrenitationListener {
		void onOrenitationChange(Float x);
	}
}
