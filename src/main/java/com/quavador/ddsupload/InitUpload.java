/*
 * Subclass of LibBase that creates and holds one UploadNode instance.
 */
package com.quavador.ddsupload;

import com.quavador.libbase.LibBase;

public class InitUpload extends LibBase {


    private UploadNode uploader = new UploadNode();
}
