package org.galtetra.bluetooth.android.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

import java.util.UUID

/**
 * Reads the robot's motors over GATT.
 */
class RoboticsMotorService(
    private val bluetoothGatt: BluetoothGatt,
    private val serializer: RoboticsEventSerializer
) {

    private val pendingReads = mutableMapOf<UUID, RoboticsMotorServiceReadAction>()

    /**
     * The robot's motors, each with the UUID of its characteristic.
     */
    enum class Motor(val uuid: UUID) {
        LEFT(UUID.fromString("6a0e0101-5b2f-4c1e-9d3a-7f1b2c3d4e5f")),
        RIGHT(UUID.fromString("6a0e0102-5b2f-4c1e-9d3a-7f1b2c3d4e5f"))
    }

    /**
     * Queues a read of a motor: its value goes to onComplete, a failed GATT status to onError.
     */
    fun read(motor: Motor, onComplete: (Any?) -> Unit, onError: (Any?) -> Unit) {
        val characteristic = bluetoothGatt.getService(SERVICE_UUID).getCharacteristic(motor.uuid)
        val action = RoboticsMotorServiceReadAction(bluetoothGatt, characteristic, this, onComplete, motor, onError)
        pendingReads[motor.uuid] = action
        serializer.registerEvent(action)
    }

    /**
     * Hands a result of BluetoothGattCallback.onCharacteristicRead to the pending read of its characteristic.
     */
    fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
        pendingReads.remove(characteristic.uuid)?.onRead(value, status)
    }

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("6a0e0100-5b2f-4c1e-9d3a-7f1b2c3d4e5f")
    }
}
