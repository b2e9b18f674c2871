/*
 * Carries one client version record as nine String fields, each filled through its own setter,
 * with no conversion or validation here. Implementing ApplicationEntity lets a parser return it
 * through HttpApi.doHttpRequest. Flags such as mustUpdate and the modifiedAt timestamp stay as
 * text in this class, so any yes/no or date meaning has to be worked out wherever they are read.
 */
package com.obteria.macyandlarry.entity;

/**
 * A client version record from the server (VersionParser).
 */
public class Version implements ApplicationEntity {

    private String id;
    private String name;
    private String version;
    private String identifier;
    private String platform;
    private String downloadUrl;
    private String mustUpdate;
    private String newFeatures;
    private String modifiedAt;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public void setNewFeatures(String newFeatures) {
        this.newFeatures = newFeatures;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }
}
