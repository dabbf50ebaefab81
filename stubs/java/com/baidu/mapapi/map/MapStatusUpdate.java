// Stand-in for the Baidu map SDK's MapStatusUpdate (not served): a change to the map's status.
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {
	abstract MapStatus applyTo(MapStatus current, int mapWidth, int mapHeight);
}
