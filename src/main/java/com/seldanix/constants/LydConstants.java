package com.seldanix.constants;

public class LydConstants {
    public static final boolean IS_DEBUG_MODE = true;

    // The backend; on this machine its stand-in (stubs/, see README) listens here.
    public static final String SERVER_URL = "http://localhost:8090";
    // The web front end that MainActivity shows.
    public static final String WEB_URL = SERVER_URL + "/h5/index.html";
    // The face-verify service that RongLiveResultController.imageVerify posts to.
    public static final String FACE_VERIFY_URL = SERVER_URL + "/faceid/v2/verify";
}
