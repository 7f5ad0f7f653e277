// Stand-in for the QQ open SDK (not served by any registry): the Qzone share helper; the app only
// keeps a field of this type, the shares go through Tencent.shareToQQ.
package com.tencent.connect.share;

public class QzoneShare {
}
