/*
 * Describes one file: its owning appId, its fileId, file type, size and optional queue record
 * size, and four key references named for read, read-write, change and write access. All fields
 * are set by the constructor and only read afterwards. Unknown JSON properties are ignored on
 * read.
 */
package com.evlavel.pcsc.modules.privatecomm.picc.desfire.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evlavel.pcsc.modules.privatecomm.enums.DesfireFileType;
import com.evlavel.pcsc.modules.privatecomm.picc.desfire.key.DesfireKeyDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DesfireFileDto {
    private Integer id;
    private int appId;
    private short fileId;
    private String description;
    private DesfireKeyDto readKey;
    private DesfireKeyDto readWriteKey;
    private DesfireKeyDto changeKey;
    private DesfireKeyDto writeKey;
    /**
     * size is a primitive short, so it always has a value (0 after the no-argument constructor).
     * queueRecordSize is a boxed Short that may be null.
     */
    private short size;
    private Short queueRecordSize;
    private DesfireFileType fileType;

    /**
     * Leaves the reference fields null and the primitives appId, fileId and size at 0.
     */
    @Deprecated
    public DesfireFileDto(){ }

    /**
     * readKey, readWriteKey, changeKey and writeKey share a type, so arguments passed in the wrong
     * order still compile.
     */
    public DesfireFileDto(Integer id,
                           int appId,
                           short fileId,
                           String description,
                           DesfireKeyDto readKey,
                           DesfireKeyDto readWriteKey,
                           DesfireKeyDto changeKey,
                           DesfireKeyDto writeKey,
                           short size,
                           Short queueRecordSize,
                           DesfireFileType fileType) {
        this.id = id;
        this.appId = appId;
        this.fileId = fileId;
        this.description = description;
        this.readKey = readKey;
        this.readWriteKey = readWriteKey;
        this.changeKey = changeKey;
        this.writeKey = writeKey;
        this.size = size;
        this.queueRecordSize = queueRecordSize;
        this.fileType = fileType;
    }

    public Integer getId() {
        return id;
    }

    public int getAppId() {
        return appId;
    }

    public short getFileId() {
        return fileId;
    }

    public DesfireKeyDto getReadKey() {
        return readKey;
    }

    public DesfireKeyDto getReadWriteKey() {
        return readWriteKey;
    }

    public DesfireKeyDto getChangeKey() {
        return changeKey;
    }

    public DesfireKeyDto getWriteKey() {
        return writeKey;
    }

    public short getSize() {
        return size;
    }

    public Short getQueueRecordSize() {
        return queueRecordSize;
    }

    public DesfireFileType getFileType() {
        return fileType;
    }

    public String getDescription() {
        return description;
    }
}
