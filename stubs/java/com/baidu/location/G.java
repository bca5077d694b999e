// Stand-in for the Baidu location SDK's class G: the address of the location service.
package com.baidu.location;

class G {
	static String for_() {
		return "http://loc.map.baidu.com/sdk.php";
	}
}
