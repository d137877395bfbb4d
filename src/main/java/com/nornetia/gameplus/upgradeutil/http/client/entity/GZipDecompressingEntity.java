package com.nornetia.gameplus.upgradeutil.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * {@link org.apache.http.HttpEntity} wrapper that automatically inflates gzip
 * responses.
 */
public class GZipDecompressingEntity extends DecompressingEntity {

    /**
     * Creates a new {@link GZipDecompressingEntity} which will wrap the
     * specified {@link org.apache.http.HttpEntity}.
     * 
     * @param entity
     *            the non-null {@link org.apache.http.HttpEntity} to be wrapped
     */
    public GZipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    InputStream decorate(final InputStream wrapped) throws IOException {
        // GZIPInputStream reads the gzip header in its constructor, so a body that is not gzip
        // fails here with an IOException.
        return new GZIPInputStream(wrapped);
    }

    @Override
    public Header getContentEncoding() {
        /* This HttpEntityWrapper has dealt with the Content-Encoding. */
        return null;
    }
}
