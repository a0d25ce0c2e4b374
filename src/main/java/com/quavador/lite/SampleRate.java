/*
 * Offers two fixed sample-rate instances, 16000 and 8000 Hz. The private constructor and
 * identity-based equals mean that a comparison matches only the same constant.
 */
package com.quavador.lite;

public class SampleRate {
    public final static SampleRate RATE_16K = new SampleRate(16000);
    public final static SampleRate RATE_8K = new SampleRate(8000);

    int rate;

    private SampleRate(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this;
    }
}
