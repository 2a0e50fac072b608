package com.norsanix.interfaces.platform;

public interface INetwork {
	
	/**
	 * The two getters below describe the network used for data.
	 */
	boolean isInternetConnected();
	
	/**
	 * Network type used by data.
	 * @return network type
	 */
	String getNetworkType();
	
	/**
	 * Provider of the network used for data.
	 * @return network provider
	 */
	String getNetworkProvider();
}
