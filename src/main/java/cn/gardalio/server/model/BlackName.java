/*
 * Holds a single mobile string, readable through its only getter.
 */
package cn.gardalio.server.model;

public class BlackName {
	private String mobile;
	
	public String getMobile() {
		return mobile;
	}
}
