/*
 * Defines the status codes that SAM and PICC smart-card operations report, each pairing a fixed
 * number with a default message. Each constant also carries a message that can be replaced and
 * attached response data. Because enum constants are single shared objects, whatever one caller
 * sets stays visible to every later user of that constant. getResponseStatus maps a number back to
 * its constant.
 */
package com.evlavel.pcsc.apps.stationary_pos_server.configuration.security.smartcard;

public class SmartCardEnums {

    public enum ResponseEnum {
        OK(0, "Status OK"),
        PROCESSING(1, "One operation is already in progress."),
        SAM_HOST_AUTH_KEY_MISSING(2, "Host authentication key was not set."),
        SAM_CONNECT_FAILED(3, "SAM connection failed."),
        SAM_AUTHENTICATE_FAILED(4, "SAM authenticate failed."),
        SAM_KILL_AUTH_FAILED(5, "SAM kill authentication failed."),
        SAM_GET_VERSION_FAILED(6, "SAM get version failed."),
        SAM_GET_KUC_FAILED(7, "Get SAM KUC failed."),
        SAM_SET_KUC_FAILED(8, "Set new SAM KUC failed."),
        PICC_CONNECT_FAILED(9, "PICC connection failed."),
        PICC_INITIALIZE_PERSONALIZED_CARD_FAILED(10, "Initialization of personalized card failed."),
        PICC_ISSUE_PERSONALIZED_CARD_FAILED(11, "Issuing personalized card failed."),
        PICC_LOAD_EPURSE_CONTRACT_FAILED(12, "Loading EPurse contract failed."),
        PICC_CREDIT_EPURSE_FAILED(13, "Credit E-Purse failed."),
        PICC_READ_DATA_FAILED(14, "Reading card data failed."),
        PICC_WRITE_DATA_FAILED(15, "Writing data to card failed."),
        PICC_WRITE_DATA_PARSE_FAILED(16, "Converting String to byte[] failed."),
        PICC_COMMIT_FAILED(17, "Commit written data failed.");

        private int value;
        private String statusMessage;
        private Object responseData;

        ResponseEnum(int value, String message) {
            this.value = value;
            this.statusMessage = message;
        }

        public int getValue() {
            return value;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        /**
         * Replaces the text on the shared constant itself, not on one response, so
         * getStatusMessage returns the new text everywhere afterwards.
         */
        public void setStatusMessage(String msg) {
            statusMessage = msg;
        }

        public Object getResponseData() {
            return responseData;
        }

        public void setResponseData(Object responseData) {
            this.responseData = responseData;
        }

        /**
         * Searches all constants in turn. For example, 9 returns PICC_CONNECT_FAILED, while a
         * number with no constant, such as 18 or -1, returns null, which callers must check.
         */
        public static ResponseEnum getResponseStatus(int errorStatus) {
            for (ResponseEnum e : ResponseEnum.values()) {
                if(e.getValue()==errorStatus) {
                    return e;
                }
            }
            return null;
        }
    }
}
