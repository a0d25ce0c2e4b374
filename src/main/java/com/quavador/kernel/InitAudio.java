package com.quavador.kernel;

/**
 * Declares an empty public class with no fields, methods or library loading.
 */
public class InitAudio {
    
}
