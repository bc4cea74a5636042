/*
 * Stand-in for the picture picker's FunctionOptions: the options of one opening of the picker.
 * The picker here is Android's own, so only the media type (1 = pictures), the selection mode
 * (2 = several at once) and whether GIFs are taken have an effect; cropping, compression, the
 * camera button and preview are the system picker's business.
 */
package com.luck.picture.lib.model;

public class FunctionOptions {

    private int type;
    private int selectMode;
    private boolean gif;

    public int getType() {
        return type;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public boolean isGif() {
        return gif;
    }

    public static class Builder {

        private final FunctionOptions options = new FunctionOptions();

        public Builder setType(int type) {
            options.type = type;
            return this;
        }

        public Builder setSelectMode(int selectMode) {
            options.selectMode = selectMode;
            return this;
        }

        public Builder setGif(boolean gif) {
            options.gif = gif;
            return this;
        }

        public Builder setCropMode(int cropMode) {
            return this;
        }

        public Builder setCompress(boolean compress) {
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        public Builder setEnablePreview(boolean enablePreview) {
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            return this;
        }

        public FunctionOptions create() {
            return options;
        }
    }
}
