// Stand-in for Google Play services' Drive SearchableField: the fields a query can filter on,
// each read from a Metadata. See README.md.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField<T> {

	public static final SearchableField<String> TITLE = new SearchableField<String>() {
		@Override
		String valueOf(Metadata metadata) {
			return metadata.getTitle();
		}
	};

	public static final SearchableField<Boolean> TRASHED = new SearchableField<Boolean>() {
		@Override
		Boolean valueOf(Metadata metadata) {
			return metadata.isTrashed();
		}
	};

	private SearchableField() {
	}

	abstract T valueOf(Metadata metadata);
}
