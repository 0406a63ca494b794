package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK: what a share posted. */
public class SocializeEntity {
    private final String content;

    public SocializeEntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
