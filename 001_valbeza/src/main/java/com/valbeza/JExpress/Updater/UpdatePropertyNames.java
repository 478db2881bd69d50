/*
 * Declares shared string constants for the updater: user credentials, host and directory settings,
 * display options, JVM launch options, hook names and panel names. Interface fields are implicitly
 * public, static and final, so other code can read them as UpdatePropertyNames.HostName or by
 * implementing the interface.
 */
package com.valbeza.JExpress.Updater;

public interface UpdatePropertyNames {
	/**
	 * Each constant's value is the literal key text, so renaming a constant leaves anything
	 * already stored under that key unaffected, while changing a value does not.
	 */
	public final String UpdateUserName =		"userName";
	public final String UpdatePassword =		"password";

	public final String HostName =				"hostName";
	public final String UpdateUrl =				"updateUrl";
	public final String UpdateDir =				"updateDir";
	public final String ProgramDir =			"programDir";
	public final String ProgramClass =			"programClass";
	public final String TotalNewFiles =			"totalNewFiles";
	public final String OldManifestFilename =	"oldManifestFilename";
	public final String NewManifestFilename =	"newManifestFilename";
	public final String FullUpdateOk =			"fullUpdateOk";

	public final String UpdateImageFilename =	"updateImageFilename";
	public final String UpdateImagePosition =	"updateImagePosition";
	public final String UpdateButtonsPosition =	"updateButtonsPosition";
	public final String ErrorInPanel =			"errorInPanel";

	public final String JvmParameters =			"jvmParameters";
	public final String UserClasspath =			"userClasspath";
	public final String UseJavaConsole =		"useJavaConsole";
	public final String UseSwing =				"useSwing";

	/**
	 * The five custom values mark points in one update run, from before it starts to after it
	 * ends.
	 */
	public final String CustomBeforeUpdate =			"customBeforeUpdate";
	public final String CustomAfterGetFileList =		"customAfterGetFileList";
	public final String CustomAfterFilesCompared =		"customAfterFilesCompared";
	public final String CustomAfterFilesDownloaded =	"customAfterFilesDownloaded";
	public final String CustomAfterUpdate =				"customAfterUpdate";

	/**
	 * Unlike the camelCase values above, these values are capitalised names ending in Panel.
	 */
	public final String GetFileListPanelName =		"GetFileListPanel";
	public final String CompareFilesPanelName =		"CompareFilesPanel";
	public final String DownloadFilesPanelName =	"DownloadFilesPanel";
	public final String UpdateFilesPanelName =		"UpdateFilesPanel";
	public final String FinalPanelName =			"FinalPanel";
}
