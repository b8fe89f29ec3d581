// Stand-in for Google Play services' Drive MetadataChangeSet: the title of a file or folder to
// create. See README.md.
package com.google.android.gms.drive;

public final class MetadataChangeSet {

	public static final class Builder {

		private String title;

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** Files in the local folder have no mime type; accepted and not kept. */
		public Builder setMimeType(String mimeType) {
			return this;
		}

		/** Files in the local folder cannot be starred; accepted and not kept. */
		public Builder setStarred(boolean starred) {
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(title);
		}
	}

	private final String title;

	private MetadataChangeSet(String title) {
		this.title = title;
	}

	String getTitle() {
		return title;
	}
}
