package com.arthenica.mobileffmpeg2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
