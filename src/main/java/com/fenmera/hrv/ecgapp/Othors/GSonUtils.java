package com.fenmera.hrv.ecgapp.Othors;

import com.fenmera.hrv.ecgapp.AllResult;
import com.google.gson.Gson;

/**
 * AllResult to JSON and back, as stored in DataBean.Result.
 */
public class GSonUtils {

    private final Gson gson = new Gson();

    public String JavaClass2Gson(AllResult result) {
        return gson.toJson(result);
    }

    public AllResult Gson2JavaClass(String json) {
        return gson.fromJson(json, AllResult.class);
    }
}
