// Stand-in for FastBle's BleException: the reason an operation failed, passed to callbacks.
package com.clj.fastble.exception;

public class BleException extends Exception {

    // A GATT status other than GATT_SUCCESS; the status is in the description.
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "' }";
    }
}
