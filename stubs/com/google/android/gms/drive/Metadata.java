// Stand-in for Google Play services' Drive Metadata: the title and id of a file or folder in the
// stand-in's local folder. See README.md.
package com.google.android.gms.drive;

public final class Metadata {

	private final String title;
	private final DriveId driveId;

	Metadata(String title, DriveId driveId) {
		this.title = title;
		this.driveId = driveId;
	}

	public String getTitle() {
		return title;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	/** Nothing is ever trashed in the stand-in. */
	public boolean isTrashed() {
		return false;
	}
}
