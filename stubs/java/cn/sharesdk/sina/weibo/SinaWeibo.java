// Stand-in for ShareSDK's SinaWeibo platform (client app com.sina.weibo).
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String clientPackage() {
        return "com.sina.weibo";
    }

    /**
     * Three keys only, with an empty avatar, not Weibo's full user-info response.
     */
    @Override
    protected HashMap<String, Object> userInfo(PlatformDb db) {
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        res.put("name", db.getUserName());
        res.put("avatar_large", db.getUserIcon());
        return res;
    }
}
