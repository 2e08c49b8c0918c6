/*
 * Plain event payloads: a code with a message, plus three nested holders for a login flag, a
 * user-info update flag and a new avatar bitmap. Each is filled once by its constructor and read
 * through public fields.
 */
package com.galvovex.pingxiang.common;

import android.graphics.Bitmap;

/**
 * A coded message (sign-in progress and results); the nested events are the user center's own.
 */
public class MessageEvent {
    /**
     * The fields are public and mutable, so any receiver can change them.
     */
    public int code;
    public String msg;

    public MessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static class LoginStateEvent {
        public boolean isLogin;

        public LoginStateEvent(boolean isLogin) {
            this.isLogin = isLogin;
        }
    }

    public static class UpdateUserInfoEvent {
        public boolean isUpdate;

        public UpdateUserInfoEvent(boolean isUpdate) {
            this.isUpdate = isUpdate;
        }
    }

    public static class UpdateUserPicEvent {
        /**
         * The constructor keeps the bitmap reference as given and does not copy it.
         */
        public Bitmap bitmap;

        public UpdateUserPicEvent(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
