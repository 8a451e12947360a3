/*
 * A reply whose only readable field is Msg; Code has no getter.
 */
package com.fenmera.hrv.ecgapp.Bean;

/**
 * Reply of SendRegistLoginMessage.
 */
public class SendRegistLoginReturn {
    private int Code;
    private String Msg;

    public String getMsg() {
        return Msg;
    }
}
