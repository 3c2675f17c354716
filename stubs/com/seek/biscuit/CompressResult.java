// Stand-in for Biscuit (com.seek.biscuit): not served by Maven Central.
package com.seek.biscuit;

import java.util.ArrayList;

public class CompressResult {
    /** The compressed files, in the order of the sources that compressed. */
    public ArrayList<String> mSuccessPaths = new ArrayList<>();
    /** The sources that could not be read or written. */
    public ArrayList<String> mExceptionPaths = new ArrayList<>();
}
