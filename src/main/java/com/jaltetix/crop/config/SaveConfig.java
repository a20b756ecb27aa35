package com.jaltetix.crop.config;

/**
 * What to do with a crop result. There is no destination: the result stays in memory and is
 * handed to the listener unless {@code setReturnBitmap(false)} was asked for.
 */
public class SaveConfig {

    private final boolean returnBitmap;

    private SaveConfig(Builder builder) {
        this.returnBitmap = builder.returnBitmap;
    }

    public boolean shouldReturnBitmap() {
        return returnBitmap;
    }

    public static class Builder {
        private boolean returnBitmap = true;

        public Builder() {
        }

        public Builder setReturnBitmap(boolean returnBitmap) {
            this.returnBitmap = returnBitmap;
            return this;
        }

        public SaveConfig build() {
            return new SaveConfig(this);
        }
    }
}
