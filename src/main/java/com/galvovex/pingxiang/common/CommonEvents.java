package com.galvovex.pingxiang.common;

/**
 * App-wide EventBus events.
 */
public class CommonEvents {

    /** A share panel result: code 1000 with the picked platform's name in data (empty when closed). */
    public static class ShareEvent {
        public int code;
        public String data;
        public String type;

        public ShareEvent(int code, String data, String type) {
            this.code = code;
            this.data = data;
            this.type = type;
        }
    }
}
