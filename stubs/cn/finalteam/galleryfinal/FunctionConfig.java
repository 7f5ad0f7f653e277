// Stand-in for the GalleryFinal library (not served by any registry): what the picker may do
// (multi-select and its limit, edit, crop) and the photos already selected.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.Collection;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Holds picker options gathered by Builder and copied by build(); setMutiSelectMaxSize also turns
 * multi-select on, and setSelected keeps its own list copy of the given photos, or null when given
 * null.
 */
public class FunctionConfig {
    boolean mutiSelect;
    private final int maxSize;
    private final boolean editPhoto;
    private final boolean crop;
    private final boolean cropReplaceSource;
    private final boolean forceCrop;
    private final ArrayList<PhotoInfo> selected;

    private FunctionConfig(Builder builder) {
        this.mutiSelect = builder.mutiSelect;
        this.maxSize = builder.maxSize;
        this.editPhoto = builder.editPhoto;
        this.crop = builder.crop;
        this.cropReplaceSource = builder.cropReplaceSource;
        this.forceCrop = builder.forceCrop;
        this.selected = builder.selected;
    }

    public boolean isMutiSelect() {
        return mutiSelect;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isEditPhoto() {
        return editPhoto;
    }

    public static class Builder {
        private boolean mutiSelect;
        private int maxSize;
        private boolean editPhoto;
        private boolean crop;
        private boolean cropReplaceSource;
        private boolean forceCrop;
        private ArrayList<PhotoInfo> selected;

        public Builder setSelected(Collection<PhotoInfo> photos) {
            selected = photos == null ? null : new ArrayList<PhotoInfo>(photos);
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            this.editPhoto = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            this.crop = enable;
            return this;
        }

        public Builder setCropReplaceSource(boolean replace) {
            this.cropReplaceSource = replace;
            return this;
        }

        public Builder setForceCrop(boolean force) {
            this.forceCrop = force;
            return this;
        }

        /** Also turns multi-select on. */
        public Builder setMutiSelectMaxSize(int max) {
            this.maxSize = max;
            this.mutiSelect = true;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
