// Stand-in for the Baidu map SDK's Polyline: a line on the map (the app draws none).
package com.baidu.mapapi.map;

public class Polyline {
}
