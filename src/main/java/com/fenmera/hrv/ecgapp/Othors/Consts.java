/*
 * Shared string keys, device settings and server URLs used by the screens, the upload service and
 * the network code.
 */
package com.fenmera.hrv.ecgapp.Othors;

/**
 * Constants: server URLs, device name, sample rate, preference keys, extra keys and broadcast actions.
 */
public class Consts {

    // Server base, changeable with the system property "ecg.server".
    public static final String BASE = System.getProperty("ecg.server", "http://127.0.0.1:8088/");

    /**
     * Each endpoint is BASE plus a path, so all of them follow the ecg.server property as it was
     * when this class loaded; changing the property afterwards has no effect.
     */
    public static final String GetBeadhouseList = BASE + "api/GetBeadhouseList";
    public static final String SendRegistLoginMessage = BASE + "api/SendRegistLoginMessage";
    public static final String Regist_Order = BASE + "api/Regist";
    public static final String EditUser = BASE + "api/EditUser";
    public static final String FeedbackCommit = BASE + "api/FeedbackCommit";
    public static final String BindDevice = BASE + "api/BindDevice";
    /**
     * ComputeAndUpLoadService posts each recording's JSON here.
     */
    public static final String UpData = BASE + "api/UpData";
    /**
     * These two point to HTML pages rather than api endpoints.
     */
    public static final String UserServiceURL = BASE + "UserService.html";
    public static final String PrivatePolicyURL = BASE + "PrivatePolicy.html";

    // BLE name of the ECG patch
    public static final String DeviceName = "ECG";
    // ECG samples per second
    public static final int SampleRate = 250;

    // Preference keys
    public static final String Et_Age_KEY = "Et_Age_KEY";
    /**
     * UserName also decides whether MainActivity opens registration, and the upload service uses
     * it as the folder name of saved ECG files.
     */
    public static final String UerSex = "UerSex";
    public static final String UserHeight = "UserHeight";
    public static final String UserWeight = "UserWeight";
    public static final String UserName = "UserName";
    public static final String UserPwd = "UserPwd";
    public static final String Beadhouse = "Beadhouse";

    // Intent extra keys
    public static final String PROBLEM = "PROBLEM";
    /**
     * PROBLEM and ANSWER carry the FAQ text into SolveProblemsActivity.
     */
    public static final String ANSWER = "ANSWER";
    /**
     * Key under which MainActivity hands the connected BleDevice to MeasureActivity.
     */
    public static final String BindBLEDEVICE = "BindBLEDEVICE";
    public static final String GetDataType = "GetDataType";
    public static final String List_Times = "List_Times";
    public static final String List_Timel = "List_Timel";
    public static final String List_BodyPressure = "List_BodyPressure";
    public static final String List_Fatigure = "List_Fatigure";
    public static final String List_MentalPressure = "List_MentalPressure";
    public static final String List_HR = "List_HR";
    public static final String List_Tempture = "List_Tempture";
    public static final String HeartDeseaseRes = "HeartDeseaseRes";
    public static final String TempSavePath = "TempSavePath";
    public static final String StartDate = "StartDate";
    public static final String EndDate = "EndDate";
    public static final String StartTime = "StartTime";

    // Broadcast actions
    public static final String SelectDateOrder_Action = "com.fenmera.hrv.ecgapp.SelectDateOrder_Action";
    /**
     * The package-name prefix keeps these actions apart from other apps' broadcasts.
     */
    public static final String SelectDateOrder_s_Action = "com.fenmera.hrv.ecgapp.SelectDateOrder_s_Action";
    public static final String FileSize_s_Action = "com.fenmera.hrv.ecgapp.FileSize_s_Action";
    /**
     * ComputeAndUpLoadService sends this once it has gone through every record of a day, whatever
     * the outcome of each upload.
     */
    public static final String SelectDateOrder_s_Finish_Action = "com.fenmera.hrv.ecgapp.SelectDateOrder_s_Finish_Action";

    // Broadcast and bundle extra keys
    public static final String SelectDateOrder = "SelectDateOrder";
    public static final String SelectDateOrder_fileSize = "SelectDateOrder_fileSize";
    public static final String SelectDateOrder_s = "SelectDateOrder_s";
    public static final String SelectFileSizeOrder_s = "SelectFileSizeOrder_s";
    public static final String Progress = "Progress";
    public static final String A8 = "A8";
}
