// Stand-in for Biscuit (com.seek.biscuit): not served by Maven Central.
package com.seek.biscuit;

public interface OnCompressCompletedListener {
    void onCompressCompleted(CompressResult result);
}
