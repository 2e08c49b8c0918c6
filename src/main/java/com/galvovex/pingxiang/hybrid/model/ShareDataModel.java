/*
 * Immutable share-panel data that can only be made through Builder. The private constructor copies
 * each builder field once, so later changes to the builder do not reach a model already built.
 * Strings and the WXMP config left unset come back as null, and flags left unset come back as
 * false. imageData stores the caller's array reference, so changes to its contents show through
 * getImageData.
 */
package com.galvovex.pingxiang.hybrid.model;

/**
 * @ClassName: ShareDataModel
 * 分享面板对外数据类
 */
public class ShareDataModel {
    private final String title;
    private final String image;
    private final String description;
    private final String url;
    private final ShareModel.WXMPConfigModel wxmpConfigModel;
    // 是否显示投诉举报
    private final boolean showReport;
    // 是否显示收藏按钮
    private final boolean showFavorite;
    // 是否显示关注
    private final boolean showFollow;

    private final byte[] imageData;    // 分享图片的二进制数据

    private final String imageLocalPath;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /**
     * This returns the same array given to the builder, not a copy.
     */
    public byte[] getImageData() {
        return imageData;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public ShareModel.WXMPConfigModel getWXMPConfigModel() {
        return wxmpConfigModel;
    }

    public boolean isShowFavorite() {
        return showFavorite;
    }

    public boolean isShowFollow() {
        return showFollow;
    }

    public boolean isShowReport() {
        return showReport;
    }

    // 唯一构造器
    private ShareDataModel(Builder builder) {
        this.title = builder.title;
        this.url = builder.url;
        this.image = builder.image;
        this.description = builder.description;

        this.wxmpConfigModel = builder.wxmpConfigModel;
        this.showFollow = builder.showFollow;
        this.showFavorite = builder.showFavorite;
        this.showReport = builder.showReport;
        this.imageData = builder.imageData;
        this.imageLocalPath = builder.imageLocalPath;
    }

    // 静态构建者 Builder
    public static class Builder {
        private String title;
        private String url;
        private String image;
        private String description;
        private ShareModel.WXMPConfigModel wxmpConfigModel;
        private boolean showReport;
        private boolean showFavorite;
        private boolean showFollow;
        private byte[] imageData;
        private String imageLocalPath;

        // 构造完成，返回 对应的目标;
        public ShareDataModel build() {
            return new ShareDataModel(this);
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        /**
         * Only the reference is kept. Changing the array after build also changes what the model
         * returns.
         */
        public Builder setImageData(byte[] imageData) {
            this.imageData = imageData;
            return this;
        }

        public Builder setImageLocalPath(String imageLocalPath) {
            this.imageLocalPath = imageLocalPath;
            return this;
        }

        public Builder setShowFavorite(boolean showFavorite) {
            this.showFavorite = showFavorite;
            return this;
        }

        public Builder setShowFollow(boolean showFollow) {
            this.showFollow = showFollow;
            return this;
        }

        public Builder setShowReport(boolean showReport) {
            this.showReport = showReport;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * This takes the same WXMPConfigModel type that ShareModel uses for its wxmp field.
         */
        public Builder setWXMPConfigModel(ShareModel.WXMPConfigModel wxmpConfig) {
            this.wxmpConfigModel = wxmpConfig;
            return this;
        }
    }
}
