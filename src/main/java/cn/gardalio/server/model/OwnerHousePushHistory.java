/*
 * Holds one ownerHouseId string, readable only through its getter.
 */
package cn.gardalio.server.model;

public class OwnerHousePushHistory {
	private String ownerHouseId;
	
	public String getOwnerHouseId() {
		return ownerHouseId;
	}
}
