/*
 * Callback that receives download progress packaged as an Android Message.
 */
package Interface;

import android.os.Message;

public interface IDownloadProgress {
    void setProgress(Message msg);
}
