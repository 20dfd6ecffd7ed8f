// Stand-in for the Baidu map SDK's MapPoi: a point of interest clicked on the map (the stand-in map reports none).
package com.baidu.mapapi.map;

public class MapPoi {
}
