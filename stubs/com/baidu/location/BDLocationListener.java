// Stand-in for the Baidu Location SDK, which no registry serves: told each position report.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
