package com.cybevik.client;

import org.webrtc.MediaStream;

public interface ConferenceListener {

	public enum  ErrorCode
	{
		eNotSupported,					//Unsupported OS version.
		eUserNotValid,					//User is not authorised to join the conference
		eConferenceNotValid,			//Conference ID is not valid
		eLicenseNotAvailable,			//No license available for this user
		eLicenseInvalid,				//License is invalid
		eLicenseExpired,				//License validity is expired
		eConnectionError,				//Connection problem to server
		eLoginRequired	,				//Not logged into the servers yet to start conference
		eConnectionLost,
		eNotSupportedProtocol,
		eConferenceCapacityExceeded
	}

	public enum ConnectionStatus {
		eStatusConnecting,
		eStatusInitiating,
		eStatusDisconnecting,
		eStatusNewCallerIn,
		eStatusConnected,
		eStatusCompleted,
		eStatusChecking,
		eStatusClosed,
		eStatusNew,
		eStatusFailed
	}

	//When connected to the servers
	void onConnected();

	//When the connection status changes.
	void onStatusChanged(ConnectionStatus status);

	//On Error occur
	void onError(ErrorCode error);

	// Local stream is received
	void onLocalStream(MediaStream stream);

	// Remote stream is received
	void onRemoteStream(MediaStream stream, int participant_id);

	void onLoggedIn();

	void onConferenceReady();

	// Participant was closed from the connection
	void onPeerClosed(int participant_id);
}
