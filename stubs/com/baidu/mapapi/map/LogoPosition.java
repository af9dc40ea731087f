// Stands in for Baidu map SDK's com.baidu.mapapi.map.LogoPosition (the stand-in draws no logo).
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionleftBottom
}
