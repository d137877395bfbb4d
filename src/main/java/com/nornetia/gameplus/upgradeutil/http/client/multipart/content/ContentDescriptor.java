package com.nornetia.gameplus.upgradeutil.http.client.multipart.content;

/**
 * Describes a part of a multipart/form-data body.
 */
public interface ContentDescriptor {
}
