package com.seldanix.utils.bridge;

/**
 * What the web page calls, through the object installed under NativeWebHandlerId.NATIVE_HANDLER.
 */
public interface INativeWebHandle {
    void send(String handlerId, String requestStr);
}
