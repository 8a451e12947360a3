package com.fenmera.hrv.ecgapp.Bean;

/**
 * Request for an SMS code.
 */
public class SendRegistLoginMessageBean {
    private String CellPhone;

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }
}
