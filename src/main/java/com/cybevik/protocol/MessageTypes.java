package com.cybevik.protocol;

/**
 * Types of the messages that are received from the servers, and the default server URL.
 *
 */
public class MessageTypes {
	public static String loginResponseType =  "loginResponse";
	public static String turnCredentialsResponseType = "turnCredentialsResponse";
	public static String videoConfResponseType = "videoConfResponse";
	public static String confMainCandidateType = "confMainCandidate";
	public static String confVideoDisconnectType = "confVideoDisconnect";
	public static String serverUrl = "ws://demo.conflink.example/browser";
}
