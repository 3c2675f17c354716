// Stand-in for BGAQRCode's ZBarView (cn.bingoogolapple.qrcode): not served by Maven Central, and zbar is native. See QRCodeView.
package cn.bingoogolapple.qrcode.zbar

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    QRCodeView(context, attrs, defStyle)
