/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package cn.gardalio.server.model.client;

public class SourceVersion {
	
}
