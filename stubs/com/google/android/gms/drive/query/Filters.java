// Stand-in for Google Play services' Drive query Filters. See README.md.
package com.google.android.gms.drive.query;

public final class Filters {

	private Filters() {
	}

	public static <T> Filter eq(SearchableField<T> field, T value) {
		return new Filter(field, value);
	}
}
