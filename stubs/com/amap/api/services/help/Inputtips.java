// Stands in for AMap search SDK's com.amap.api.services.help.Inputtips: only its listener is used by the app.
package com.amap.api.services.help;

import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
