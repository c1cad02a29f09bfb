/*
 * Checks the characteristic and byte frame that each OrderTaskAssembler factory builds. It does
 * this by calling assemble() on every task in a table and comparing the result with the expected
 * value. Each row holds the task, the expected characteristic name and the expected frame as
 * uppercase hex, or null for a read, whose assemble() gives no frame. Both sides are joined into
 * one "characteristic frame" string, so a single assertEquals shows which row failed.
 */
package com.talterio.thlogger.dt;

import static org.junit.Assert.assertEquals;

import com.dt.ble.lib.task.OrderTask;
import com.talterio.support.OrderTaskAssembler;

import org.junit.Test;

/** Every OrderTaskAssembler call: its characteristic and frame (none for a read). */
public class OrderTaskAssemblerTest {
    @Test
    public void eachCallGivesItsFrame() {
        // Fixed bytes 00 to 0F make the unlock frame's AES output repeatable, so the test can
        // write it out in the table.
        byte[] random = new byte[16];
        for (int i = 0; i < 16; i++) random[i] = (byte) i;
        // In the interval rows the argument ends the frame as two big-endian bytes: 60 becomes
        // 003C and 300 becomes 012C. In the setNewPassword row, 06 is the length of "DT4321" and
        // comes before its six character codes.
        Object[][] table = {
                {OrderTaskAssembler.getManufacturer(), "CHAR_MANUFACTURER_NAME", null},
                {OrderTaskAssembler.getBattery(), "CHAR_BATTERY", null},
                {OrderTaskAssembler.getDeviceModel(), "CHAR_MODEL_NUMBER", null},
                {OrderTaskAssembler.getProductDate(), "CHAR_SERIAL_NUMBER", null},
                {OrderTaskAssembler.getHardwareVersion(), "CHAR_HARDWARE_REVISION", null},
                {OrderTaskAssembler.getFirmwareVersion(), "CHAR_FIRMWARE_REVISION", null},
                {OrderTaskAssembler.getSoftwareVersion(), "CHAR_SOFTWARE_REVISION", null},
                {OrderTaskAssembler.getDeviceMac(), "CHAR_PARAMS", "AA980000"},
                {OrderTaskAssembler.getSensorType(), "CHAR_PARAMS", "AA940000"},
                {OrderTaskAssembler.setClose(), "CHAR_PARAMS", "AA960100"},
                {OrderTaskAssembler.reset(), "CHAR_PARAMS", "AA990100"},
                {OrderTaskAssembler.getTHSampleRate(), "CHAR_PARAMS", "AA910000"},
                {OrderTaskAssembler.setTHSampleInterval(60), "CHAR_PARAMS", "AA910102003C"},
                {OrderTaskAssembler.getTHStoreInterval(), "CHAR_PARAMS", "AA900000"},
                {OrderTaskAssembler.setTHStoreInterval(300), "CHAR_PARAMS", "AA900102012C"},
                {OrderTaskAssembler.getAdvParams(), "CHAR_PARAMS", "AA970000"},
                {OrderTaskAssembler.getTriggerParams(), "CHAR_PARAMS", "AAA00000"},
                {OrderTaskAssembler.getTempHighEnable(), "CHAR_PARAMS", "AAB00000"},
                {OrderTaskAssembler.getTempLowEnable(), "CHAR_PARAMS", "AAB10000"},
                {OrderTaskAssembler.getTempHighParams(), "CHAR_PARAMS", "AAB20000"},
                {OrderTaskAssembler.getTempLowParams(), "CHAR_PARAMS", "AAB30000"},
                // txPower -4, interval 800: the interval comes first, then the power's low byte
                {OrderTaskAssembler.setAdvParams(-4, 800), "CHAR_PARAMS", "AA9701050320FC0001"},
                {OrderTaskAssembler.clearHistoryTHData(), "CHAR_PARAMS", "AA920100"},
                {OrderTaskAssembler.getCounter(), "CHAR_PARAMS", "AA950000"},
                {OrderTaskAssembler.setNewPassword("DT4321"), "CHAR_PASSWORD", "AAE10106445434333231"},
                {OrderTaskAssembler.getAESRandom(), "CHAR_PASSWORD", "AAE40000"},
                {OrderTaskAssembler.getEnablePassword(), "CHAR_PASSWORD", "AAE20000"},
                {OrderTaskAssembler.enablePassword(1), "CHAR_PASSWORD", "AAE2010101"},
                // AES-128/ECB of 00..0F under "DT4321" padded with FF to 16 bytes
                {OrderTaskAssembler.setUnLock("DT4321", random), "CHAR_PASSWORD",
                        "AAE0011012A8A6EC7F0C654177A7604C302B0E0B"},
        };
        for (Object[] row : table) {
            OrderTask task = (OrderTask) row[0];
            byte[] frame = task.assemble();
            StringBuilder hex = new StringBuilder();
            // %02X on a Byte prints the unsigned value, so (byte) -4 becomes "FC", as in the
            // setAdvParams row. A null frame skips the loop.
            for (int i = 0; frame != null && i < frame.length; i++) hex.append(String.format("%02X", frame[i]));
            // A null expected frame becomes the text "null" on both sides, so a read task passes
            // only when assemble() returns null. The expected frame also serves as the failure
            // message.
            assertEquals(row[2] + "", row[1] + " " + row[2], task.orderCHAR + " " + (frame == null ? null : hex));
        }
    }
}
