/*
 * Maps reader names to reader types: a name matches a constant when it contains both of that
 * constant's substrings, and the first match in declaration order wins. Here getTerminalType is an
 * instance method, so it must be called on some constant, and several name strings differ from
 * those in TerminalConnection's nested enum.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.smartcard;

public enum TerminalEnum {
    IDENTIVE_CL(0, new String[]{"Identive CLOUD", "Contactless"}),
    IDENTIVE_SAM(1, new String[]{"Identive CLOUD", "SAM"}),
    OMNIKEY_CL(2, new String[]{"HID", "CL"}),
    /**
     * Every name contains the empty second substring, so any name containing "HID" that lacked
     * "CL" lands here.
     */
    OMNIKEY_SAM(3, new String[]{"HID", ""}),
    ACS_CL(4, new String[]{"ACS", "CL"}),
    ACS_SAM(5, new String[]{"ACS", ""}),
    IDENTIVE4711_CL(6, new String[]{"Identive uTrust", "CL"}),
    IDENTIVE4711_SAM(7, new String[]{"Identive uTrust", "SAM"});

    private int id;
    private String[] names;

    TerminalEnum(int id, String[] names) {
        this.id = id;
        this.names = names;
    }

    public int getId() {
        return id;
    }

    public String[] getNames() {
        return names;
    }

    public TerminalEnum getTerminalType(String name) {
        for (TerminalEnum terminal : TerminalEnum.values()) {
            if(name.contains(terminal.getNames()[0]) && name.contains(terminal.getNames()[1])) {
                return terminal;
            }
        }
        return null;
    }
}
