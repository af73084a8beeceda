package org.galtetra.bluetooth.android.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

import java.util.UUID

/**
 * Reads the robot's sensors over GATT.
 */
class RoboticsSensorService(
    private val bluetoothGatt: BluetoothGatt,
    private val serializer: RoboticsEventSerializer
) {

    private val pendingReads = mutableMapOf<UUID, RoboticsSensorServiceReadAction>()

    /**
     * The robot's sensors, each with the UUID of its characteristic.
     */
    enum class Sensor(val uuid: UUID) {
        DISTANCE(UUID.fromString("6a0e0201-5b2f-4c1e-9d3a-7f1b2c3d4e5f")),
        LIGHT(UUID.fromString("6a0e0202-5b2f-4c1e-9d3a-7f1b2c3d4e5f"))
    }

    /**
     * Queues a read of a sensor: its value goes to onComplete, a failed GATT status to onError.
     */
    fun read(sensor: Sensor, onComplete: (Any?) -> Unit, onError: (Any?) -> Unit) {
        val characteristic = bluetoothGatt.getService(SERVICE_UUID).getCharacteristic(sensor.uuid)
        val action = RoboticsSensorServiceReadAction(bluetoothGatt, characteristic, this, onComplete, sensor, onError)
        pendingReads[sensor.uuid] = action
        serializer.registerEvent(action)
    }

    /**
     * Hands a result of BluetoothGattCallback.onCharacteristicRead to the pending read of its characteristic.
     */
    fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
        pendingReads.remove(characteristic.uuid)?.onRead(value, status)
    }

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("6a0e0200-5b2f-4c1e-9d3a-7f1b2c3d4e5f")
    }
}
