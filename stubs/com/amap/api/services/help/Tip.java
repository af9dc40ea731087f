// Stands in for AMap search SDK's com.amap.api.services.help.Tip: an input tip (the app asks for none).
package com.amap.api.services.help;

public class Tip {
}
