package com.seldanix.dto.response;

/**
 * result.result "1" accepts the liveness image; else respMsg says why.
 */
public class RongLiveResponse {
    public String respCode;
    public String respMsg;
    public Result result;

    public static class Result {
        public String result;
    }
}
