package com.fenmera.hrv.ecgapp.Bean;

/**
 * One beadhouse (care home) of the server's list.
 */
public class Beadhouse {
    private String ID;
    private String BeadhouseName;

    public String getID() {
        return ID;
    }

    public String getBeadhouseName() {
        return BeadhouseName;
    }
}
