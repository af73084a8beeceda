/*
 * Runs a motor read and a sensor read against a Robolectric GATT with one characteristic per
 * service, checking that each read gets its own value and that a failed status reaches onError.
 * The callback hands every result to both services, and each looks up its pending read by
 * characteristic UUID, so only the read that asked gets the result.
 */
package org.galtetra.bluetooth.android.service

import android.bluetooth.*

import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.galtetra.bluetooth.android.service.RoboticsMotorService.Motor
import org.galtetra.bluetooth.android.service.RoboticsSensorService.Sensor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoboticsServiceReadTest {

    private fun service(uuid: UUID, characteristic: UUID, value: Byte) = BluetoothGattService(uuid, 0).apply {
        addCharacteristic(BluetoothGattCharacteristic(characteristic, BluetoothGattCharacteristic.PROPERTY_READ, 0))
        getCharacteristic(characteristic).value = byteArrayOf(value)
    }

    @Test
    fun readsDeliverTheirOwnValuesAndFailuresReachOnError() {
        // lateinit because the callback that uses the services must exist before connectGatt,
        // while the services need the gatt it returns.
        lateinit var motors: RoboticsMotorService
        lateinit var sensors: RoboticsSensorService
        val context = RuntimeEnvironment.getApplication()
        val callback = object : BluetoothGattCallback() {
            override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
                motors.onCharacteristicRead(c, value, status)
                sensors.onCharacteristicRead(c, value, status)
            }
        }
        val gatt = context.getSystemService(BluetoothManager::class.java)!!.adapter
            .getRemoteDevice("00:11:22:33:44:55").connectGatt(context, false, callback)
        shadowOf(gatt).addDiscoverableService(service(RoboticsMotorService.SERVICE_UUID, Motor.LEFT.uuid, 1))
        shadowOf(gatt).addDiscoverableService(service(RoboticsSensorService.SERVICE_UUID, Sensor.LIGHT.uuid, 2))
        shadowOf(gatt).notifyConnection(gatt.device.address)
        // Discovery happens before the services are built so that their read calls can find the
        // services through getService.
        gatt.discoverServices()
        val serializer = RoboticsEventSerializer()
        motors = RoboticsMotorService(gatt, serializer)
        sensors = RoboticsSensorService(gatt, serializer)

        val values = mutableListOf<Any?>()
        val done = CountDownLatch(1)
        motors.read(Motor.LEFT, { values.add(it) }, { })
        sensors.read(Sensor.LIGHT, { values.add(it); done.countDown() }, { })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // The latch is released by the sensor read, registered second on the shared serializer, so
        // the motor value is expected first.
        assertEquals(listOf(1, 2), values.map { (it as ByteArray).single().toInt() })

        motors.read(Motor.LEFT, { values.add("complete") }, { values.add(it) })
        // Feeds a LEFT failure straight into the service and expects the status to reach onError,
        // not onComplete.
        motors.onCharacteristicRead(BluetoothGattCharacteristic(Motor.LEFT.uuid, 0, 0), byteArrayOf(), BluetoothGatt.GATT_FAILURE)
        assertEquals(BluetoothGatt.GATT_FAILURE, values.last())
    }
}
