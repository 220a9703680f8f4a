/*
 * Carries the picker's options as one Serializable object, so it can travel in an Intent extra.
 * PickerOptionsBuilder fills a single instance through chained setters, and build returns that
 * same instance, so setter calls made after build still change it. Fields without a builder setter
 * keep Java defaults of false, 0 or null, while maxNum starts at 9.
 */
package app.imageselect;

import java.io.Serializable;

/**
 * Options of the image picker, made with PickerOptionsBuilder and handed to ISListActivity.
 */
public class ImageSelectConfig implements Serializable {

    public boolean multiSelect;
    public boolean rememberSelected;
    /**
     * A color int; stays 0 when the builder never sets it.
     */
    public int themeColor;
    public boolean needCrop;
    /**
     * Used when maxNum is not set through the builder.
     */
    public int maxNum = 9;
    public String confirmText;
    public String title;
    public String allImagesText;
    // the picker's camera cell at grid position 0, and the check box in its preview
    public boolean showTakePhoto;
    public boolean showCheckBox;

    public static class PickerOptionsBuilder {

        /**
         * Created with the builder, so each builder yields exactly one config object however many
         * times build is called.
         */
        private final ImageSelectConfig options = new ImageSelectConfig();

        public PickerOptionsBuilder multiSelect(boolean multiSelect) {
            options.multiSelect = multiSelect;
            return this;
        }

        public PickerOptionsBuilder rememberSelected(boolean rememberSelected) {
            options.rememberSelected = rememberSelected;
            return this;
        }

        public PickerOptionsBuilder themeColor(int themeColor) {
            options.themeColor = themeColor;
            return this;
        }

        public PickerOptionsBuilder needCrop(boolean needCrop) {
            options.needCrop = needCrop;
            return this;
        }

        public PickerOptionsBuilder maxNum(int maxNum) {
            options.maxNum = maxNum;
            return this;
        }

        public PickerOptionsBuilder confirmText(String confirmText) {
            options.confirmText = confirmText;
            return this;
        }

        public PickerOptionsBuilder title(String title) {
            options.title = title;
            return this;
        }

        public PickerOptionsBuilder allImagesText(String allImagesText) {
            options.allImagesText = allImagesText;
            return this;
        }

        public ImageSelectConfig build() {
            return options;
        }
    }
}
