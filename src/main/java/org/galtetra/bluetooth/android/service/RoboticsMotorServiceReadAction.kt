package org.galtetra.bluetooth.android.service

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * Event that requests a read of the motor's characteristic.
 */
internal class RoboticsMotorServiceReadAction(
    private val bluetoothGatt: BluetoothGatt,
    private val characteristic: BluetoothGattCharacteristic,
    private val service: RoboticsMotorService,
    private val onComplete: (Any?) -> Unit,
    private val motor: RoboticsMotorService.Motor,
    private val onError: (Any?) -> Unit
) : () -> Boolean {

    /**
     * Returns false when the read cannot be started, so the serializer keeps this event queued and
     * retries it.
     */
    override fun invoke(): Boolean {
        return bluetoothGatt.readCharacteristic(characteristic)
    }

    /**
     * Delivers the read's result: the value on success, else the status to onError.
     */
    fun onRead(value: ByteArray, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) onComplete(value) else onError(status)
    }
}
