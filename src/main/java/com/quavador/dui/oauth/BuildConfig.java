package com.quavador.dui.oauth;

public final class BuildConfig {
}
