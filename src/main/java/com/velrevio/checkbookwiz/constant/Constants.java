/*
 * Holds app-wide values: paths for the app's SQLite database, its images and downloads, a day
 * length, and ad and purchase identifiers. It also holds mutable static flags and a Dropbox
 * FileMetadata slot shared by any class that reads or writes them. The flags and the metadata live
 * only in memory, so they return to their initial values when the process restarts.
 */
package com.velrevio.checkbookwiz.constant;

import com.dropbox.core.v2.files.FileMetadata;

public class Constants {
    public final static String PACKAGE_NAME = "com.velrevio.checkbookwiz";
    public final static String SQL_NAME = "Checkbook_Wiz";

    /**
     * DB_PATH and DB_FILEDIR name the same directory; DB_FILE joins it with DB_NAME.
     */
    public final static String DB_PATH =  "/data/data/" + PACKAGE_NAME + "/databases";
    public final static String IMGPATH =  DB_PATH + "/images";
    public final static String DB_NAME ="Checkbook_Wiz.sqlite";
    /**
     * The -wal and -shm names are SQLite's write-ahead log and shared-memory files, which sit
     * beside the database file and belong with it.
     */
    public final static String DB_WALNAME ="Checkbook_Wiz.sqlite-wal";
    public final static String DB_SHMNAME ="Checkbook_Wiz.sqlite-shm";
    public final static String DB_FILEDIR ="/data/data/"+ PACKAGE_NAME + "/databases";
    public final static String DB_FILE ="/data/data/" + PACKAGE_NAME + "/databases/" + DB_NAME;
    public final static String DOWN_PATH ="/data/data/" + PACKAGE_NAME + "/files";
    public static final String DropboxKey = "YOUR_DROPBOX_APP_KEY";

    public final static String Reward_StartTime = "Reward_StartAdTime";
    public final static String Reward_Time = "Reward_AdTime";
    public final static String Reward_Chances = "Reward_ExportChances";
    /**
     * Milliseconds in one day; ClockReceiver multiplies it by the day count to space repeating
     * reminders.
     */
    public final static long DAYTIME = 86400000;//24 * 60 * 60 * 1000;
    public final static String ZIP_NAME = "Checkbook_Wiz_Android.zip";
    public final static String CSV_NAME = "";
    public final static String EMAIL_ADDRESS = "";

    /**
     * One ID string for each ad format named.
     */
    public static final String ADID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static final String InterstitialAdID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static final String VIDEOAD_ID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    public static final String NativeAdID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    public static final String OPENAD_ID = "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID";

    public static final String SKU_Export = "com.velrevio.checkbookwiz.export";

    public static final String SKU_AD = "com.velrevio.checkbookwiz.ads";
    public static final String SKU_SUBS = "subscription.com.links.checkbook.6month";

    /**
     * These are static and non-final, so every class sees and can change the same value.
     */
    public static Boolean TestFlag = false;
    public static Boolean copyDbFlag = false;
    public static Boolean DropboxUpdateFlag = true;
    public static Integer getVideoNum = 0;
    public static Boolean showInterstitialAd = true;
    public static Boolean isShowingOpenAd = false;
    /**
     * Null until setFileMetadata is called; getFileMetadata returns whatever was last stored.
     */
    private static FileMetadata fileMetadata;
    public static void setFileMetadata(FileMetadata fileMetadata) {
        Constants.fileMetadata = fileMetadata;
    }

    public static FileMetadata getFileMetadata() {
        return fileMetadata;
    }
    public static Boolean Have_AdFlag = true;
    public static Boolean welcomeAdFlag = true;
}
