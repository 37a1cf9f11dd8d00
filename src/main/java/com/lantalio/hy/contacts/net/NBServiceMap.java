package com.lantalio.hy.contacts.net;

/**
 * Service paths on the server host that NetworkManager puts after the scheme and host.
 */
public enum NBServiceMap {
    APP_ROUSE("/app/user/appRouse");

    private final String url;

    NBServiceMap(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
