/*
 * Maps the sixteen file numbers 0x00 to 0x0F to enum constants, each holding its byte value.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.picc.desfire.filemanagement;

public class FileManagerProperties {
    public enum FileNumber {
        FILE_0((byte) 0x00),
        FILE_1((byte) 0x01),
        FILE_2((byte) 0x02),
        FILE_3((byte) 0x03),
        FILE_4((byte) 0x04),
        FILE_5((byte) 0x05),
        FILE_6((byte) 0x06),
        FILE_7((byte) 0x07),
        FILE_8((byte) 0x08),
        FILE_9((byte) 0x09),
        FILE_A((byte) 0x0a),
        FILE_B((byte) 0x0b),
        FILE_C((byte) 0x0c),
        FILE_D((byte) 0x0d),
        FILE_E((byte) 0x0e),
        FILE_F((byte) 0x0f);

        private final byte value;

        FileNumber(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }

        /**
         * Searches the constants in order. Any byte outside 0x00-0x0F, including negative bytes,
         * returns null instead of throwing, so callers must check the result.
         */
        public static FileNumber getEnum(byte value) {
            for (FileNumber fileNumber : FileNumber.values()) {
                if (fileNumber.value == value) {
                    return fileNumber;
                }
            }
            return null;
        }
    }


}
