/*
 * Adds a session string and a user tag to the shared output fields; both are plain strings that
 * stay null until set.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

/**
 * 获取session返回对象！
 */
public class GetSessionOutputVo extends BaseOutput {
    private String session;

    private String userTag;
    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }
}
