/*
 * Reads the app's version name and the SHA-256 of its first signing certificate from
 * PackageManager. Either lookup returns "" instead of throwing when it fails.
 */
package com.quavador.dui.dds.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * Version and signing-certificate SHA-256 of the app, as logged on an authorization failure.
 */
public class AuthUtil {

    public static String getApkVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * GET_SIGNATURES and the signatures field are deprecated, which is why the warning is
     * suppressed here.
     */
    @SuppressWarnings("deprecation")
    public static String getApkSha256(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed, even when there are several.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                // Each byte becomes two uppercase hex digits, joined by colons: the bytes 0x0A and
                // 0xFF give "0A:FF". A 32-byte digest gives 95 characters, that is 64 digits plus
                // 31 colons.
                sb.append(String.format("%02X", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
