// Stand-in for Google Play services' Drive MetadataBuffer: the Metadata a query found. See
// README.md.
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public final class MetadataBuffer implements Iterable<Metadata> {

	private final List<Metadata> metadata;

	MetadataBuffer(List<Metadata> metadata) {
		this.metadata = metadata;
	}

	public int getCount() {
		return metadata.size();
	}

	public Metadata get(int index) {
		return metadata.get(index);
	}

	@Override
	public Iterator<Metadata> iterator() {
		return metadata.iterator();
	}

	/** Holds no outside resources, so there is nothing to free. */
	public void release() {
	}
}
