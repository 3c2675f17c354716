// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer): served, but it needs the native pdfium. This stand-in draws no scroll handle.
package com.github.barteksc.pdfviewer.scroll

import android.content.Context

class DefaultScrollHandle(val context: Context)
