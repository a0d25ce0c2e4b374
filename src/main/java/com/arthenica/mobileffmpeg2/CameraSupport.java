/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.arthenica.mobileffmpeg2;

class CameraSupport {
}
