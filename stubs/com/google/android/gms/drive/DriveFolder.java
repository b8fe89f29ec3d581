// Stand-in for Google Play services' DriveFolder: a directory in the stand-in's local folder;
// its children are the directory's files and subdirectories. See README.md.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DriveFolder {

	public interface DriveFolderResult extends Result {

		DriveFolder getDriveFolder();
	}

	public interface DriveFileResult extends Result {

		DriveFile getDriveFile();
	}

	private final DriveId driveId;

	DriveFolder(DriveId driveId) {
		this.driveId = driveId;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	/** The children, by name, that pass the query's filters; fails when there is no folder. */
	public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client,
			Query query) {
		File dir = LocalDrive.locate(client, driveId);
		File[] children = dir == null ? null : dir.listFiles();
		MetadataBuffer found = null;
		if (children != null) {
			Arrays.sort(children);
			List<Metadata> metadata = new ArrayList<>();
			for (File child : children) {
				Metadata m = new Metadata(LocalDrive.title(child.getName()),
						driveId.child(child.getName()));
				if (query.matches(m)) {
					metadata.add(m);
				}
			}
			found = new MetadataBuffer(metadata);
		}
		final MetadataBuffer buffer = found;
		return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult() {
			@Override
			public Status getStatus() {
				return buffer != null ? LocalDrive.SUCCESS : LocalDrive.FAILURE;
			}

			@Override
			public MetadataBuffer getMetadataBuffer() {
				return buffer;
			}
		});
	}

	/** Makes a subdirectory named by the change set's title; one already there is kept. */
	public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client,
			MetadataChangeSet changeSet) {
		File dir = LocalDrive.locate(client, driveId);
		String name = LocalDrive.fileName(changeSet.getTitle());
		DriveFolder created = null;
		if (dir != null && dir.isDirectory() && name != null) {
			File child = new File(dir, name);
			if (child.isDirectory() || child.mkdir()) {
				created = new DriveFolder(driveId.child(name));
			}
		}
		final DriveFolder folder = created;
		return new PendingResult<DriveFolderResult>(new DriveFolderResult() {
			@Override
			public Status getStatus() {
				return folder != null ? LocalDrive.SUCCESS : LocalDrive.FAILURE;
			}

			@Override
			public DriveFolder getDriveFolder() {
				return folder;
			}
		});
	}

	/**
	 * Writes the bytes written to contents into a file named by the change set's title,
	 * replacing one already there.
	 */
	public PendingResult<DriveFileResult> createFile(GoogleApiClient client,
			MetadataChangeSet changeSet, DriveContents contents) {
		File dir = LocalDrive.locate(client, driveId);
		String name = LocalDrive.fileName(changeSet.getTitle());
		DriveFile created = null;
		if (dir != null && dir.isDirectory() && name != null) {
			try {
				Files.write(new File(dir, name).toPath(), contents.getWrittenBytes());
				created = new DriveFile(driveId.child(name));
			} catch (IOException e) {
				created = null;
			}
		}
		final DriveFile file = created;
		return new PendingResult<DriveFileResult>(new DriveFileResult() {
			@Override
			public Status getStatus() {
				return file != null ? LocalDrive.SUCCESS : LocalDrive.FAILURE;
			}

			@Override
			public DriveFile getDriveFile() {
				return file;
			}
		});
	}
}
