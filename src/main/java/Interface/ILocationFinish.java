/*
 * Callback that is handed a Baidu BDLocation fix together with its BdLocalItem summary.
 */
package Interface;

import bean.BdLocalItem;

import com.baidu.location.BDLocation;

public interface ILocationFinish {
    public void onReceiveLocation(BDLocation location, BdLocalItem item);
}
