// Stand-in for Google Play services' DriveApi: works on a local folder, google-drive under the
// app's files directory; each call does its work at once and answers through its PendingResult.
// See README.md.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public final class DriveApi {

	public interface MetadataBufferResult extends Result {

		MetadataBuffer getMetadataBuffer();
	}

	public interface DriveIdResult extends Result {

		DriveId getDriveId();
	}

	public interface DriveContentsResult extends Result {

		DriveContents getDriveContents();
	}

	DriveApi() {
	}

	/** The google-drive folder itself, made when missing. */
	public DriveFolder getRootFolder(GoogleApiClient client) {
		LocalDrive.root(client).mkdirs();
		return new DriveFolder(DriveId.ofPath(""));
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId driveId) {
		return new DriveFolder(driveId);
	}

	public DriveFile getFile(GoogleApiClient client, DriveId driveId) {
		return new DriveFile(driveId);
	}

	/** The id for a resource id (see DriveId.getResourceId); fails when nothing is there. */
	public PendingResult<DriveIdResult> fetchDriveId(GoogleApiClient client, String resourceId) {
		DriveId driveId = DriveId.ofPath(resourceId);
		File file = LocalDrive.locate(client, driveId);
		final boolean found = file != null && file.exists();
		final DriveId result = found ? driveId : null;
		return new PendingResult<DriveIdResult>(new DriveIdResult() {
			@Override
			public Status getStatus() {
				return found ? LocalDrive.SUCCESS : LocalDrive.FAILURE;
			}

			@Override
			public DriveId getDriveId() {
				return result;
			}
		});
	}

	/** Empty contents to write a new file into, for DriveFolder.createFile. */
	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
		final DriveContents contents = new DriveContents(new byte[0]);
		return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
			@Override
			public Status getStatus() {
				return LocalDrive.SUCCESS;
			}

			@Override
			public DriveContents getDriveContents() {
				return contents;
			}
		});
	}
}
