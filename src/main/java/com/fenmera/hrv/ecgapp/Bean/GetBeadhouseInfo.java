/*
 * A reply that exposes only the beadhouse list; Code and Msg have no getters.
 */
package com.fenmera.hrv.ecgapp.Bean;

import java.util.List;

/**
 * Reply of GetBeadhouseList.
 */
public class GetBeadhouseInfo {
    private int Code;
    private String Msg;
    private List<Beadhouse> Data;

    public List<Beadhouse> getData() {
        return Data;
    }
}
