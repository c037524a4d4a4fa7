package com.elvirio.studio.library.entity;

/**
 * 网页信息: the title shown above a web page and its address.
 */
public class WebInfo {

    private String name;
    private String webUrl;

    public WebInfo(String name, String webUrl) {
        this.name = name;
        this.webUrl = webUrl;
    }

    public String getName() {
        return name;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
