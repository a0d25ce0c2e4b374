package com.draralin.record;

public final class BuildConfig {
}
