/*
 * Wraps another entity. A subclass supplies decorate to put an inflating stream over the wrapped
 * body's content.
 */
package com.nornetia.gameplus.upgradeutil.http.client.entity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Base of entities that inflate a compressed body.
 */
abstract class DecompressingEntity extends HttpEntityWrapper {

	public DecompressingEntity(final HttpEntity entity) {
		super(entity);
	}

	abstract InputStream decorate(final InputStream wrapped) throws IOException;
}
