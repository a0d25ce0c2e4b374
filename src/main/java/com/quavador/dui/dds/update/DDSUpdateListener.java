/*
 * Callbacks that report each stage of a resource update: found, progress, finished, unavailable,
 * or error.
 */
package com.quavador.dui.dds.update;

public interface DDSUpdateListener {
    public void onUpdateFound(String changelogs);
    public void onUpdateFinished();
    public void onUpdateUnavailable(String message);
    public void onProgress(float percentage);
    public void onError(int errorId, String errorValue);
}
