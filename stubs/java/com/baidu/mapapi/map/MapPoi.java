// Replacement of the Baidu map SDK's MapPoi: a point of interest; the stand-in map has none.
package com.baidu.mapapi.map;

public class MapPoi
{
}
