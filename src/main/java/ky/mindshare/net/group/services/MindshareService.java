package ky.mindshare.net.group.services;

import ky.mindshare.net.group.MindshareGroup;

/**
 * Lifecycle of a group service: start receives the group it serves, and stop releases what start
 * opened.
 */
public interface MindshareService {
	
	/**
	 * Allows a service to perform necessary startup operations.
	 */
	public void start( MindshareGroup group );
	
	/**
	 * Allow a service to perform cleanup operations.
	 */
	public void stop();
	
	/**
	 * Return the human friendly name of the service implementation.
	 * @return - Name of the service
	 */
	public String toString();

}
