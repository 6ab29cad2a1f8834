package com.calnera.vplm.poscollaborativespace;

/**
 * Class acting as a factory for collaborative space services
 */
public final class CollaborativeSpaceServicesFactory
{

	private CollaborativeSpaceServicesFactory(){}

	/**
	 * Return a new collaborative space services object.
	 * @return a new CollaborativeSpaceServices instance
	 */
	public static CollaborativeSpaceServices getCollaborativeSpaceServices()
	{
		// Each call returns a fresh instance; nothing is cached or shared.
		return new CollaborativeSpaceServices();
	}
}
