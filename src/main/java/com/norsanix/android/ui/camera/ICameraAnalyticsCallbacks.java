package com.norsanix.android.ui.camera;

/**
 * Analytics events of the camera screen, sent by CameraFragment.
 */
public interface ICameraAnalyticsCallbacks
{
	public void captureImage();
	public void flashTurnedOn();
	public void flashTurnedOff();
	public void acceptedImageClicked();
	public void rejectedImageClicked();
	public void imageSaveFailed();
	public void imageAnnotateClicked();
}
