// Stands in for Baidu map SDK's com.baidu.mapapi.map.Text (a text overlay; the app only keeps lists of them).
package com.baidu.mapapi.map;

public final class Text extends Overlay {
}
