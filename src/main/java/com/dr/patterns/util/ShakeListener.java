/*
 * Turns accelerometer readings into shake events for a weakly held activity. Each reading's vector
 * length is compared with the previous one, and the changes feed a decaying sum that calls onShake
 * while it exceeds the sensitivity. The registered flag lets resume, pause and setSensivity run
 * repeatedly without double registering, and the off sensitivity keeps the listener unregistered.
 */
package com.dr.patterns.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dr.patterns.PatternsActivity;

import java.lang.ref.WeakReference;

/**
 * Accelerometer listener that notifies the activity when the device is shaken.
 */
public class ShakeListener implements SensorEventListener
{

    /** Interface to implement when using this class. */
    public interface OnShakeListener
    {
        /** Called when shaking. */
        public void onShake();
    }

    private WeakReference<PatternsActivity> activity;
    private SensorManager mSensorManager;
    private float accel;
    /**
     * Starting at standard gravity makes the first reading of a still device give a change near
     * zero, not a false shake.
     */
    private float accelCurrent = SensorManager.GRAVITY_EARTH;
    private float accelLast = SensorManager.GRAVITY_EARTH;
    private int sensivity;
    private boolean registered;

    /**
     * Constructor.
     * 
     * @param activity the activity
     * @param sensivity the sensivity setting
     */
    public ShakeListener(PatternsActivity activity, int sensivity)
    {
        this.activity = new WeakReference<PatternsActivity>(activity);
        this.sensivity = sensivity;

        mSensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        resume();
    }

    @Override
    public void onSensorChanged(SensorEvent se)
    {
        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];

        accelLast = accelCurrent;
        accelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
        float delta = accelCurrent - accelLast;
        // Old momentum keeps 90% of its weight: a jump from 9.8 to 20 gives about 10.2, which
        // fires at sensitivity 7. If the length stays at 20, the sum decays to 9.2, 8.3 and 7.4,
        // firing each time, while a drop back to 9.8 pulls it below zero.
        accel = (accel * 0.9f) + delta;
        if (accel > sensivity)
            activity.get().onShake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Sets the sensivity, registering or unregistering the listener as needed.
     * 
     * @param sensivity the sensivity setting
     */
    public void setSensivity(int sensivity)
    {
        this.sensivity = sensivity;
        // This lets the preference apply live: the off value unregisters the listener, and any
        // other value re-registers it.
        if (this.isOff()) {
            if (registered)
                pause();
        } else {
            if (!registered)
                resume();
        }
    }

    /**
     * Registers the listener unless shaking is turned off or it is registered already: Android
     * answers a repeat registration with false, which would leave it registered but marked not.
     */
    public void resume()
    {
        if (!this.isOff() && !registered) {
            registered = mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Unregisters the listener, the counterpart of resume().
     */
    public void pause()
    {
        if (registered) {
            registered = false;
            mSensorManager.unregisterListener(this);
        }
    }

    private boolean isOff()
    {
        return sensivity == Constants.SHAKE_OFF_SENSIVITY;
    }

}
