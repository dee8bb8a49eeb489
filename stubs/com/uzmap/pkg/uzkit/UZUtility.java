/*
 * Stand-in for the app engine's utility class (not the engine itself): opens a file by its path.
 */
package com.uzmap.pkg.uzkit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

    public static InputStream guessInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }
}
