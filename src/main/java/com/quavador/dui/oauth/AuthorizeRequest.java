package com.quavador.dui.oauth;

public class AuthorizeRequest {

    private String url;

    /**
     * The URL that AuthorizeResponseCallback matches the redirect Location against.
     */
    public String getUrl() {
        return url;
    }

    public static class Builder{

    }
    public static class GrantType{

    }
}
