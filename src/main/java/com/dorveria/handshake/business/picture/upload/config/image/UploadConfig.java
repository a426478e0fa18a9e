package com.dorveria.handshake.business.picture.upload.config.image;

/**
 * Where an image upload goes: the storage bucket, or null for the server's default image bucket.
 */
public class UploadConfig {
    private final String bucket;

    private UploadConfig(String bucket) {
        this.bucket = bucket;
    }

    public static UploadConfig getDefault() {
        return new UploadConfig(null);
    }

    public static UploadConfig create() {
        return getDefault();
    }

    public String getBucket() {
        return bucket;
    }
}
