/*
 * Holds one command APDU as header bytes, optional Lc, data and Le, either given as values or
 * parsed from raw bytes, and encodes it again with getBytes. Lc and Le are boxed so that null
 * leaves that byte out of the encoding. A CMAC set with setCmac is joined to the data only when
 * encoding.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.apdu;

import com.evlavel.helper.helpers.ByteHelper;

public class ApduCommand {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private Byte Lc;
    private byte[] data;
    private Byte Le;

    private byte[] cmac;

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, Byte Lc, byte[] data, Byte Le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.Lc = Lc;
        this.data = data;
        this.cmac = null;
        this.Le = Le;
    }

    public ApduCommand(byte[] command) {

        if(command.length < 4)
            throw new IllegalArgumentException("Command does not contain at least 4 bytes.");

        this.cla = command[0];
        this.ins = command[1];
        this.p1 = command[2];
        this.p2 = command[3];
        this.cmac = null;

        // With exactly five bytes, the fifth is read as Le and there is no body. With more, the
        // fifth is read as Lc and must not exceed the bytes after it. Example: 80 A4 00 00 02 11
        // 22 00 gives Lc 2, data 11 22 and Le 00.
        if(command.length > 4) {
            if(command.length > 5 && (command[4] & 0xff) > command.length - 5)
                throw new IllegalArgumentException("Lc does not match with length of data.");

            if(command.length == 5) {
                this.Lc = null;
                this.data = null;
                this.Le = command[4];
            }
            else {
                this.Lc = command[4];

                this.data = new byte[command[4] & 0xff];

                System.arraycopy(command, 5, this.data, 0, (this.Lc & 0xff));

                if (command.length > 5 + (command[4] & 0xff)) {
                    this.Le = command[5 + (command[4] & 0xff)];
                } else {
                    this.Le = null;
                }
            }
        }
    }

    public byte[] getBytes() {

        byte[] cmd = new byte[] { this.cla, this.ins, this.p1, this.p2 };

        if (this.Lc != null) {
            byte[] dataAndCmac = this.data;
            byte tmpLc = this.Lc;
            if (this.cmac != null) {
                // The CMAC goes after the data and Lc is raised by a fixed 8, so cmac must be 8
                // bytes. Lc is never recomputed from data, so setData with a new length needs a
                // matching setLc.
                tmpLc = (byte) (this.Lc + 8);
                dataAndCmac = ByteHelper.concat(dataAndCmac, this.cmac);
            }
            cmd = ByteHelper.concat(cmd, new byte[] { tmpLc }, dataAndCmac);
        }

        if (this.Le != null) {
            cmd = ByteHelper.concat(cmd, new byte[] { this.Le });
        }

        return cmd;
    }

    public void setCmac(byte[] cmac) {
        this.cmac = cmac;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getCmac() {
        return cmac;
    }

    public byte[] getDataWithCmac() {
        return ByteHelper.concat(this.data, this.cmac);
    }

    public Byte getLe() {
        return Le;
    }

    public void setLe(Byte Le) {
        this.Le = Le;
    }

    public Byte getLc() {
        return Lc;
    }

    public void setLc(Byte Lc) {
        this.Lc = Lc;
    }
}
