/*
 * Callbacks the host activity implements to receive saved images and camera failures.
 */
package com.norsanix.android.ui.camera;

public interface ICameraListener
{
	public void onImageSaved(String imagePath, String imageTitle, long imageSize, boolean shouldAnnotate);
	public void onCameraUnavailable();
}
